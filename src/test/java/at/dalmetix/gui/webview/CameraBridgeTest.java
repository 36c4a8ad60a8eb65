/*
 * Exercises the CFPictureChooser_ bridge end to end: the page asks for a picture from camera or
 * album, the test answers the started intent with a file it writes, and the page's callback gets a
 * file URI or base64 JPEG data. Setup registers a camera activity for the capture action and a
 * SQL-backed media store provider, and clears FileProvider's per-process root cache so each test
 * resolves paths afresh. Pictures in the app's pictures directory are then listed, read and
 * deleted through the same bridge, and calls without granted permissions must start nothing.
 */
package at.dalmetix.gui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.SqlProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The page's CFPictureChooser_ bridge. The test plays the camera app (it writes a JPEG where the
 * output URI points) and the gallery (it answers with a media store row that names a file).
 */
public class CameraBridgeTest extends AppTest {

    /**
     * The application each test writes files into and answers intents for; set before each test.
     */
    private Application mApp;

    @Before
    public void cameraAndGallery() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test is a fresh one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so access is opened before get(null) reads it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        mApp = RuntimeEnvironment.getApplication();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity with a default-category filter for the capture action lets intent resolution
        // find a camera app.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Backs the media store authority with SqlProvider so the gallery answer can insert a row
        // that the bridge later resolves to a file.
        Robolectric.setupContentProvider(SqlProvider.class, MediaStore.AUTHORITY);
    }

    private static File jpeg(File file) throws Exception {
        // Creates missing folders first, since the output path may point into a pictures directory
        // that does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A 4 by 3 bitmap compressed at quality 90 yields a small but real JPEG file.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static boolean isJpeg(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Checks the JPEG start marker 0xFF 0xD8 in the first two decoded bytes; masking with 0xff
        // turns the signed byte -1 into 255 for the comparison, and three bytes or fewer never
        // count.
        return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    /** The camera app takes a picture into the output URI, or is cancelled. */
    private File takePicture(Activity screen, int resultCode) throws Exception {
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a FileProvider URI under its pictures path; its last segment names
        // the file written into the external pictures directory, which the result must then point
        // at.
        assertEquals("com.example.shop.provider pictures", output.getAuthority() + " " + output.getPathSegments().get(0));
        File file = jpeg(new File(mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // The result carries no data, so the bridge must rely on the output file; idle() lets its
        // result handling run.
        shadowOf(screen).receiveResult(capture, resultCode, null);
        idle();
        return file;
    }

    /** The gallery answers with the media store row of a picture. */
    private File pickPicture(Activity screen) throws Exception {
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Action and data are compared as one string so a failure shows both.
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getAction() + " " + pick.getData());
        File file = jpeg(new File(mApp.getCacheDir(), "holiday.jpg"));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // The inserted row's URI is the gallery's answer; the bridge must resolve it through the
        // DATA column to the written file.
        Uri image = mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        return file;
    }

    @Test
    public void pictureBridge() throws Exception {
        // Camera and storage permissions are granted first; without them the bridge starts
        // nothing, as the last test shows.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = startApp();
        WebView webView = webView(screen);
        call(webView, "CFPictureChooser_", "capturePicture", "PHOTO", "URI", 1);
        File photo = takePicture(screen, Activity.RESULT_OK);
        // Callback 1 receives the photo's file URI as the first element of its result array.
        assertEquals(Uri.fromFile(photo).toString(), resultFor(webView, 1).getString(0));
        call(webView, "CFPictureChooser_", "capturePicture", "ALBUM", "URI", 2);
        File picked = pickPicture(screen);
        assertEquals(Uri.fromFile(picked).toString(), resultFor(webView, 2).getString(0));

        // Two JPEGs written into the internal pictures directory must be listed as exactly two
        // quoted URIs; their order is not checked.
        File pictures = new File(mApp.getFilesDir(), "pictures");
        String a = Uri.fromFile(jpeg(new File(pictures, "a.jpg"))).toString();
        String b = Uri.fromFile(jpeg(new File(pictures, "b.jpg"))).toString();
        String all = (String) call(webView, "CFPictureChooser_", "getCapturedPictures");
        assertTrue(all, new JSONArray(all).length() == 2 && all.contains("\"" + a + "\"") && all.contains("\"" + b + "\""));
        assertTrue(isJpeg((String) call(webView, "CFPictureChooser_", "getPictureData", a)));
        // Deleting a leaves only b, and deleteAllPictures empties the list to [].
        call(webView, "CFPictureChooser_", "deletePicture", a);
        assertEquals("[\"" + b + "\"]", call(webView, "CFPictureChooser_", "getCapturedPictures"));
        call(webView, "CFPictureChooser_", "deleteAllPictures");
        assertEquals("[]", call(webView, "CFPictureChooser_", "getCapturedPictures"));
    }

    @Test
    public void dataAnswersBase64JpegAndACancelledCameraNothing() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = startApp();
        WebView webView = webView(screen);
        call(webView, "CFPictureChooser_", "capturePicture", "PHOTO", "DATA", 1);
        takePicture(screen, Activity.RESULT_OK);
        // With DATA the result is the picture's bytes in base64, checked by its JPEG marker rather
        // than by exact content.
        assertTrue(isJpeg(resultFor(webView, 1).getString(0)));
        call(webView, "CFPictureChooser_", "capturePicture", "ALBUM", "DATA", 2);
        pickPicture(screen);
        assertTrue(isJpeg(resultFor(webView, 2).getString(0)));
        call(webView, "CFPictureChooser_", "capturePicture", "PHOTO", "URI", 3);
        takePicture(screen, Activity.RESULT_CANCELED);
        // A cancelled capture leaves callback 3 without any result.
        assertNull(resultFor(webView, 3));
    }

    @Test
    public void withoutPermissionNothingStartsAndAnErrorIsLogged() throws Exception {
        Activity screen = startApp();
        WebView webView = webView(screen);
        call(webView, "CFPictureChooser_", "capturePicture", "PHOTO", "URI", 1);
        call(webView, "CFPictureChooser_", "capturePicture", "ALBUM", "URI", 2);
        // Neither request starts an activity, and the list call answers null rather than an empty
        // array.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(call(webView, "CFPictureChooser_", "getCapturedPictures"));
        // Each source logs its own error: the camera capture names camera permissions, the album
        // pick storage permissions.
        assertTrue(loggedError("Camera permissions required!"));
        assertTrue(loggedError("Storage permissions required!"));
    }
}
