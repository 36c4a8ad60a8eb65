/*
 * Checks that a barcode scan started from the page through CFScanner_ answers the page's callback.
 * Each test calls scanBarCode with a callback id and confirms that the next started activity is
 * the capture screen. It then hands that screen's result back to the activity and reads what the
 * page received for that id. A successful result passes on its SCAN_RESULT text, and a cancelled
 * one gives an empty argument list.
 */
package at.dalmetix.gui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;

/** The page's CFScanner_ bridge; the test plays the scan that CaptureActivity makes with the camera. */
public class ScannerBridgeTest extends AppTest {

    /**
     * Takes the started intent off the queue and fails unless it targets CaptureActivity. The same
     * intent goes to receiveResult, so the result matches the request.
     */
    private static Intent scan(Activity screen) {
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    @Test
    public void scanResultReachesThePage() throws Exception {
        Activity screen = startApp();
        WebView webView = webView(screen);
        call(webView, "CFScanner_", "scanBarCode", 4);
        shadowOf(screen).receiveResult(scan(screen), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        // Lets the posted answer reach the page before it is read.
        idle();
        assertEquals("[\"4006381333931\"]", resultFor(webView, 4).toString());
    }

    @Test
    public void aCancelledScanAnswersNothing() throws Exception {
        Activity screen = startApp();
        WebView webView = webView(screen);
        call(webView, "CFScanner_", "scanBarCode", 5);
        shadowOf(screen).receiveResult(scan(screen), Activity.RESULT_CANCELED, new Intent());
        idle();
        assertEquals("[]", resultFor(webView, 5).toString());
    }
}
