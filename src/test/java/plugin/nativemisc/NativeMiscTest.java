/*
 * Calls plugin.nativemisc from Lua to read device facts, keep advertising and device ids stable,
 * save images to the gallery behind the storage permission, and open the share chooser for text or
 * an image. The saved function logs each callback's ok and message. Shadows set the memory, the
 * permission answers and the file contents, and the tests check what reaches Lua, MediaStore and
 * the started intents.
 */
package plugin.nativemisc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import br.com.draderex.love.Game;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class NativeMiscTest extends Game {
    private static final String MISC = "misc = require 'plugin.nativemisc'\n"
            + "function saved(ok, message) rec(ok, message) end\n";

    @Test
    public void deviceFacts() throws Exception {
        start(MISC);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A fixed total lets getDeviceMemoryTotal be compared exactly.
        memory.totalMem = 3000000000L;
        shadowOf((ActivityManager) love.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // hasAppInstalled is true for the app's own package and false for an unknown one.
        assertEquals(Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Locale.getDefault().getLanguage() + ",3000000000,true,false",
                lua("table.concat({misc.getDeviceModel(), misc.getAndroidApiLevel(), misc.getDeviceLanguage(), "
                        + "misc.getDeviceMemoryTotal(), tostring(misc.hasAppInstalled('br.com.draderex.love')), "
                        + "tostring(misc.hasAppInstalled('no.such.app'))}, ',')"));
    }

    @Test
    public void advertisingAndDeviceIdsStayTheSame() throws Exception {
        start(MISC);
        String advertisingId = lua("misc.getAdvertisingId()");
        // The advertising id is 36 characters long, stays the same between calls and differs from
        // the device id, which is also stable.
        assertEquals(36, advertisingId.length());
        assertEquals(advertisingId, lua("misc.getAdvertisingId()"));
        assertEquals(lua("misc.getDeviceId()"), lua("misc.getDeviceId()"));
        assertNotEquals(advertisingId, lua("misc.getDeviceId()"));
        // With limit_ad_tracking set in the advertising preferences, getAdvertisingId returns nil.
        love.get().getSharedPreferences("advertising", Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", true).commit();
        assertEquals("nil", lua("misc.getAdvertisingId()"));
    }

    @Test
    public void saveToGalleryAsksForThePermission() throws Exception {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String results = "";
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // Each answer gets a fresh game; on the first pass love is still null, so end only
            // clears the Firebase instances.
            end();
            start(MISC);
            // The Lua escapes are decimal, so the string holds bytes 137, P, N, G, 0 and 255; the
            // save waits for the permission request before writing.
            lua("misc.saveToGallery('\\137PNG\\0\\255', saved)");
            ShadowActivity.PermissionsRequest request = shadowOf(love.get()).getLastRequestedPermission();
            assertArrayEquals(permission, request.requestedPermissions);
            love.get().onRequestPermissionsResult(request.requestCode, permission, new int[]{result});
            frames(2);
            results += lua("log[1]") + "|";
        }
        // Denied reports false with "Permission denied."; granted reports true, nil.
        assertEquals("false,Permission denied.|true,nil|", results);
        ContentResolver resolver = love.get().getContentResolver();
        Cursor images = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Exactly one image is in MediaStore, so the denied attempt saved nothing.
        assertTrue(images.moveToFirst() && images.getCount() == 1);
        assertEquals("image/png", images.getString(images.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
        InputStream image = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0)));
        assertArrayEquals(new byte[]{(byte) 137, 'P', 'N', 'G', 0, (byte) 255}, image.readAllBytes());

        // With the permission already granted, the save goes ahead without a request; a callback
        // that is not a function is a Lua error.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        lua("misc.saveToGallery('x', saved)");
        frames(2);
        assertEquals("true,nil", lua("log[2]"));
        assertTrue(lua("select(2, pcall(misc.saveToGallery, 'x', 5))").contains("function expected"));
    }

    @Test
    public void activityPopupSharesTextOrAnImage() throws Exception {
        start(MISC);
        lua("misc.showActivityPopup{message = 'Look', url = 'https://example.com'}");
        Intent send = shadowOf(love.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a text/plain send intent whose subject is the message and whose text
        // is the url.
        assertEquals("text/plain Look https://example.com", send.getType() + " "
                + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        lua("misc.showActivityPopup{imagePath = '" + image.getPath() + "'}");
        send = shadowOf(love.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image is copied to the cache as sharedImage.png and shared through the fileprovider
        // content URI; a missing file raises a Lua error.
        assertEquals("image/png content://br.com.draderex.love.fileprovider/cache/sharedImage.png",
                send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(love.get().getCacheDir(), "sharedImage.png").toPath()));
        assertTrue(lua("select(2, pcall(misc.showActivityPopup, {imagePath = '/no/such.png'}))").contains("Unable to execute copy file"));
    }
}
