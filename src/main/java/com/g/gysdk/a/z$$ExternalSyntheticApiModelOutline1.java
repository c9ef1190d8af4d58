/*
 * Static wrappers, each forwarding one call: a permission request on a PermissionFragment, setting
 * an insertion action-mode callback on a DCEditText, and opening a ZipFile from a File or a path
 * with a given charset. Two no-argument methods do nothing.
 */
package com.g.gysdk.a;

import android.view.ActionMode;

import com.hjq.permissions.PermissionFragment;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

public final class z$$ExternalSyntheticApiModelOutline1 {
    public static void m() {
    }

    public static void m(PermissionFragment permissionFragment, String[] permissions, int requestCode) {
        permissionFragment.requestPermissions(permissions, requestCode);
    }

    public static void m(DCEditText editText, ActionMode.Callback callback) {
        editText.setCustomInsertionActionModeCallback(callback);
    }

    /**
     * The charset decodes entry names and comments, and an IOException from opening propagates.
     */
    public static ZipFile m(File file, Charset charset) throws IOException {
        return new ZipFile(file, charset);
    }

    public static ZipFile m(String name, Charset charset) throws IOException {
        return new ZipFile(name, charset);
    }

    public static void m$1() {
    }
}
