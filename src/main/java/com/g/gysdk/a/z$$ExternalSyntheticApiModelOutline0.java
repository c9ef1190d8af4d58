/*
 * Static wrappers, each making one platform call: setting a preferred colour space on bitmap
 * decode options, building ExifInterface readers from a descriptor or a stream, starting a
 * keystore key spec builder, and asking a UtilsTransActivity to request permissions or whether to
 * show a rationale. Two no-argument methods have empty bodies.
 */
package com.g.gysdk.a;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class z$$ExternalSyntheticApiModelOutline0 {
    public static void m() {
    }

    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        // Affects only decodes that use these same options afterwards.
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * An IOException from the constructor reaches the caller unchanged.
     */
    public static ExifInterface m(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    public static ExifInterface m(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    /**
     * purposes is a bit mask of KeyProperties purpose flags, and the builder needs build() before
     * the spec can be used.
     */
    public static KeyGenParameterSpec.Builder m(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    /**
     * Needs API 23. The result arrives later in onRequestPermissionsResult with the same
     * requestCode.
     */
    public static void m(UtilsTransActivity utilsTransActivity, String[] permissions, int requestCode) {
        utilsTransActivity.requestPermissions(permissions, requestCode);
    }

    public static boolean m(UtilsTransActivity utilsTransActivity, String permission) {
        return utilsTransActivity.shouldShowRequestPermissionRationale(permission);
    }

    public static void m$1() {
    }
}
