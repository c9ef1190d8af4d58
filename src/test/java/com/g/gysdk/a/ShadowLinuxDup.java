package com.g.gysdk.a;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Robolectric leaves Os.dup a native call that gives null; as on a device, a duplicate reads the
 * same file, so the descriptor itself serves.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowLinuxDup extends ShadowLinux {
    /**
     * Callers get back their own descriptor, so closing the result also closes theirs.
     */
    @Implementation
    protected FileDescriptor dup(FileDescriptor fd) {
        return fd;
    }
}
