/*
 * Calls each static method of z$$ExternalSyntheticApiModelOutline0 and
 * z$$ExternalSyntheticApiModelOutline1 under Robolectric with made-up input. It then prints state
 * that it reads back itself: options, Exif tags, key spec fields, permission requests recorded by
 * Robolectric shadows, an edit text's callback and zip entry names. Files go into the
 * application's cache directory, and the activities and the fragment are set up only as far as
 * each call needs. The last step passes a file that is not a zip and prints the IOException it
 * gets.
 */
package com.g.gysdk.a;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.hjq.permissions.PermissionFragment;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Calls each API outline with made-up input and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class OutlinesExample {
    /** The test's small JPEG, holding only an Exif block with Make "ACM". */
    private static final byte[] JPEG = OutlinesTest.JPEG;

    @Test
    public void run() throws Exception {
        z$$ExternalSyntheticApiModelOutline0.m();
        z$$ExternalSyntheticApiModelOutline0.m$1();
        z$$ExternalSyntheticApiModelOutline1.m();
        z$$ExternalSyntheticApiModelOutline1.m$1();
        System.out.println("m() and m$1(): returned, doing nothing");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The options object is read back after the call, so the print shows whatever colour space
        // it holds at that point.
        z$$ExternalSyntheticApiModelOutline0.m(options, ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        System.out.println("colour space on the options: " + options.inPreferredColorSpace.getName());

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File jpeg = new File(dir, "photo.jpg");
        // The bytes are written to a real file so that a FileDescriptor can be taken from it.
        // try-with-resources keeps the stream, and so the descriptor, open only while it is read.
        Files.write(jpeg.toPath(), JPEG);
        try (FileInputStream in = new FileInputStream(jpeg)) {
            System.out.println("Exif from a file descriptor: Make " + z$$ExternalSyntheticApiModelOutline0.m(in.getFD()).getAttribute(ExifInterface.TAG_MAKE));
        }
        // The same bytes go through an in-memory stream this time, so both prints read the same
        // Exif block.
        System.out.println("Exif from a stream: Make " + z$$ExternalSyntheticApiModelOutline0.m(new ByteArrayInputStream(JPEG)).getAttribute(ExifInterface.TAG_MAKE));

        // The purposes are OR-ed flags: PURPOSE_SIGN 4 | PURPOSE_VERIFY 8 gives 12, the value
        // getPurposes prints if it is carried through. The returned object is a builder, so
        // build() is called on it here.
        KeyGenParameterSpec spec = z$$ExternalSyntheticApiModelOutline0.m("signing-key", KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).build();
        System.out.println("key spec: alias " + spec.getKeystoreAlias() + ", purposes " + spec.getPurposes());

        // buildActivity(...).get() creates the activity without running its lifecycle, yet the
        // activity's shadow still records the permission request that the next lines read.
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class).get();
        z$$ExternalSyntheticApiModelOutline0.m(trans, new String[]{Manifest.permission.CAMERA}, 11);
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        System.out.println("UtilsTransActivity asked for " + Arrays.toString(request.requestedPermissions) + " with code " + request.requestCode
                + "; show rationale: " + z$$ExternalSyntheticApiModelOutline0.m(trans, Manifest.permission.CAMERA));

        Activity host = Robolectric.setupActivity(Activity.class);
        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment synchronously, so it has a host activity before the call
        // below is made with it.
        host.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        z$$ExternalSyntheticApiModelOutline1.m(fragment, new String[]{Manifest.permission.RECORD_AUDIO}, 12);
        // The request is read from the host's next activity started for result, where the
        // permission names sit under the REQUEST_PERMISSIONS_NAMES extra.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("PermissionFragment asked for " + Arrays.toString(asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                + " with code " + asked.requestCode);

        DCEditText editText = new DCEditText(host);
        // Every method returns false or does nothing. Only the object's identity matters, and it
        // is compared with == after the call.
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        z$$ExternalSyntheticApiModelOutline1.m(editText, callback);
        System.out.println("insertion callback on the DCEditText: " + (editText.getCustomInsertionActionModeCallback() == callback));

        Charset gbk = Charset.forName("GBK");
        File zip = new File(dir, "archive.zip");
        // The entry name is non-ASCII and written in GBK, so it reads back unchanged only when the
        // archive is opened with the same charset.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), gbk)) {
            out.putNextEntry(new ZipEntry("报告.txt"));
            out.write("hello".getBytes());
        }
        try (ZipFile file = z$$ExternalSyntheticApiModelOutline1.m(zip, gbk)) {
            System.out.println("zip by File, GBK: entry " + file.entries().nextElement().getName());
        }
        try (ZipFile file = z$$ExternalSyntheticApiModelOutline1.m(zip.getPath(), gbk)) {
            System.out.println("zip by name, GBK: entry " + file.entries().nextElement().getName());
        }

        System.out.println("A mistake the outline passes on: a file that is not a zip");
        // The JPEG is not a zip archive, so opening it throws ZipException, a kind of IOException.
        // That exception is caught and printed rather than ending the run.
        try (ZipFile file = z$$ExternalSyntheticApiModelOutline1.m(jpeg, gbk)) {
            System.out.println("opened " + file.getName());
        } catch (IOException e) {
            System.out.println("  " + e);
        }
    }
}
