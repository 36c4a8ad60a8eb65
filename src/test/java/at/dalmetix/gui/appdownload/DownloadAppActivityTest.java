/*
 * Drives DownloadAppActivity_ with the intent the splash uses. OK with a URL finishes the screen
 * with RESULT_OK and the URL as result data, stores the URL at the front of RecentListHelper_'s
 * list, and prefills the field on the next open. An empty field is ignored. The list keeps at most
 * ten entries and moves a repeated URL to the front. The select menu opens the recent list for a
 * result, and scan opens the QR scanner only once the camera permission is granted. open, field
 * and submit are package-visible so other tests in the package can share them.
 */
package at.dalmetix.gui.appdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import at.dalmetix.AppTest;
import at.eldanex.R;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The download screen as a remote player's splash opens it, and the recent list that it opens. */
public class DownloadAppActivityTest extends AppTest {

    @Before
    public void noReloadPending() {
        // The flag is static and outlives a test. When set, the screen submits the last URL and
        // finishes as it opens, as NavigationActivityDebugTest shows, so it is cleared before each
        // test.
        DownloadAppActivity.isReloadAppClicked = false;
    }

    /** Opens the download screen with the intent that SplashActivity starts it with. */
    static Activity open() throws Exception {
        // The generated builder's get() gives the bare intent, with no URL or extras.
        return launch(DownloadAppActivity_.intent(RuntimeEnvironment.getApplication()).get());
    }

    static TextView field(Activity screen) {
        return (TextView) screen.findViewById(R.id.txt_url);
    }

    static Activity submit(String url) throws Exception {
        Activity screen = open();
        field(screen).setText(url);
        // The field is filled before the click, as typing would do, so OK reads the new text.
        screen.findViewById(R.id.btn_ok).performClick();
        return screen;
    }

    private static RecentListHelper recent() {
        // All calls reach the same helper instance for the application, so the list persists
        // across opens within one test.
        return RecentListHelper_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void okReturnsTheTypedUrlAndTheFieldOpensWithIt() throws Exception {
        Activity screen = submit("http://localhost:8080/app/");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result data is exactly the typed URL, with its trailing slash kept.
        assertEquals("http://localhost:8080/app/", shadowOf(screen).getResultIntent().getDataString());

        Activity again = open();
        // A new screen prefills the field with the most recently submitted URL.
        assertEquals("http://localhost:8080/app/", field(again).getText().toString());
        assertEquals("1.0", ((TextView) again.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void okOnAnEmptyFieldDoesNothing() throws Exception {
        Activity screen = submit("");
        assertFalse(screen.isFinishing());
        // The screen stays open with no result set.
        assertNull(shadowOf(screen).getResultIntent());
        // An empty submit is not stored either.
        assertTrue(recent().getRecentList().isEmpty());
    }

    @Test
    public void aRepeatedUrlMovesToTheFrontAndTenAreKept() throws Exception {
        recent().setRecentList(Arrays.asList("u0", "u1", "u2", "u3", "u4", "u5", "u6", "u7", "u8", "u9"));
        submit("u5");
        // u5 leaves its slot at index 5 and is inserted first, so the others keep their order and
        // the size stays ten.
        assertEquals(Arrays.asList("u5", "u0", "u1", "u2", "u3", "u4", "u6", "u7", "u8", "u9"), recent().getRecentList());
        submit("new");
        // A new URL at the front of a full list pushes out the oldest entry, u9.
        assertEquals(Arrays.asList("new", "u5", "u0", "u1", "u2", "u3", "u4", "u6", "u7", "u8"), recent().getRecentList());
    }

    @Test
    public void selectListsRecentUrlsNewestFirstAndATapFillsTheField() throws Exception {
        submit("http://localhost/a/");
        submit("http://localhost/b/");
        Activity screen = open();

        // clickMenuItem returns true only when the screen handles the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_select));
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity list = launch(request.intent);
        ListView entries = (ListView) list.findViewById(R.id.lst_recent);
        assertEquals("http://localhost/b/", entries.getAdapter().getItem(0));
        assertEquals("http://localhost/a/", entries.getAdapter().getItem(1));
        entries.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between activities on its own, so the list's code and
        // data are handed back here as onActivityResult would receive them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("http://localhost/a/", field(screen).getText().toString());

        // Up leaves the list with no answer, and the field stays as it was.
        shadowOf(screen).clickMenuItem(R.id.action_select);
        request = shadowOf(screen).getNextStartedActivityForResult();
        list = launch(request.intent);
        // android.R.id.home is the toolbar's Up button.
        assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals("http://localhost/a/", field(screen).getText().toString());
    }

    @Test
    public void scanAsksForTheCameraThenOpensTheQrScannerWhoseAnswerFillsTheField() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera denied, the screen must ask for the permission before it can scan.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity screen = open();
        screen.findViewById(R.id.btn_scan).performClick();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        // Android's permission dialog opens instead of the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(screen).getAction());
        // Only the permission request was started, and no scanner.
        assertNull(nextStarted(screen));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btn_scan).performClick();
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scan intent targets zxing's CaptureActivity in QR mode.
        assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));

        // The scanner's answer, as CaptureActivity returns it.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://localhost/scanned/"));
        assertEquals("http://localhost/scanned/", field(screen).getText().toString());
        // The scanned URL only fills the field; it is not submitted, and the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
