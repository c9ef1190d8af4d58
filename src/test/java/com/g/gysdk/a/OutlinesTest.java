/*
 * Calls each static method of z$$ExternalSyntheticApiModelOutline0 and
 * z$$ExternalSyntheticApiModelOutline1 on real platform objects under Robolectric. Each call is
 * then checked through something the platform exposes afterwards: options fields, Exif attributes,
 * a built key spec, recorded permission requests, an edit text's callback and the entries of a zip
 * file.
 */
package com.g.gysdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.ActionMode;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.hjq.permissions.PermissionFragment;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OutlinesTest {
    /** A JPEG holding only an Exif block with Make "ACM". */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x0F, 0, 2, 0, 0, 0, 4, 'A', 'C', 'M', 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void eachOutlineForwardsItsCall() throws Exception {
        // These four calls are checked only by returning without an exception.
        z$$ExternalSyntheticApiModelOutline0.m();
        z$$ExternalSyntheticApiModelOutline0.m$1();
        z$$ExternalSyntheticApiModelOutline1.m();
        z$$ExternalSyntheticApiModelOutline1.m$1();

        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        z$$ExternalSyntheticApiModelOutline0.m(options, srgb);
        assertSame(srgb, options.inPreferredColorSpace);

        // Files go in the app's cache directory, which Robolectric provides for each test.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File jpeg = new File(dir, "exif.jpg");
        Files.write(jpeg.toPath(), JPEG);
        // The same bytes are read once through a file descriptor and once through a stream; both
        // must yield the Make attribute.
        try (FileInputStream in = new FileInputStream(jpeg)) {
            assertEquals("ACM", z$$ExternalSyntheticApiModelOutline0.m(in.getFD()).getAttribute(ExifInterface.TAG_MAKE));
        }
        assertEquals("ACM", z$$ExternalSyntheticApiModelOutline0.m(new ByteArrayInputStream(JPEG)).getAttribute(ExifInterface.TAG_MAKE));

        KeyGenParameterSpec spec = z$$ExternalSyntheticApiModelOutline0.m("alias", KeyProperties.PURPOSE_SIGN).build();
        assertEquals("alias", spec.getKeystoreAlias());
        assertEquals(KeyProperties.PURPOSE_SIGN, spec.getPurposes());

        // get() returns the activity without running its lifecycle, which is enough for the
        // permission request to be recorded.
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class).get();
        z$$ExternalSyntheticApiModelOutline0.m(trans, new String[]{Manifest.permission.CAMERA}, 7);
        assertEquals(7, shadowOf(trans).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(trans).getLastRequestedPermission().requestedPermissions[0]);
        // CAMERA has not been granted in this environment, so false is expected.
        assertFalse(z$$ExternalSyntheticApiModelOutline0.m(trans, Manifest.permission.CAMERA));

        Activity host = Robolectric.setupActivity(Activity.class);
        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment at once, so its permission request is started from the
        // host activity and shows up there as an activity-for-result intent.
        host.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        z$$ExternalSyntheticApiModelOutline1.m(fragment, new String[]{Manifest.permission.RECORD_AUDIO}, 8);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(8, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        DCEditText editText = new DCEditText(host);
        // The proxy answers false to every callback method; only the identity of the callback is
        // checked.
        ActionMode.Callback callback = (ActionMode.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActionMode.Callback.class}, (proxy, method, args) -> false);
        z$$ExternalSyntheticApiModelOutline1.m(editText, callback);
        assertSame(callback, editText.getCustomInsertionActionModeCallback());

        Charset gbk = Charset.forName("GBK");
        File zip = new File(dir, "names.zip");
        // The entry name is written in GBK, so it matches on reading only if the zip is opened
        // with that same charset, here through both the File and the path form.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), gbk)) {
            out.putNextEntry(new ZipEntry("文件.txt"));
            out.write('x');
        }
        try (ZipFile file = z$$ExternalSyntheticApiModelOutline1.m(zip, gbk)) {
            assertEquals("文件.txt", file.entries().nextElement().getName());
        }
        try (ZipFile file = z$$ExternalSyntheticApiModelOutline1.m(zip.getPath(), gbk)) {
            assertNotNull(file.getEntry("文件.txt"));
        }
    }
}
