package at.dalmetix.gui.webview;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import at.dalmetix.AppTest;

import org.junit.Before;
import org.junit.Test;

/** The page's SmartLink bridge, with no Wi-Fi module in reach. */
public class SmartLinkTest extends AppTest {

    private WebView page;

    @Before
    public void openThePage() throws Exception {
        page = webView(startApp());
    }

    /** Waits at most the given time for native code to call the page's onTimeOut, and gives how long it took. */
    private long timeOut(long started, long within) throws InterruptedException {
        while (!"javascript:onTimeOut();".equals(lastJavascript(page)) && System.nanoTime() / 1000000 - started < within) {
            Thread.sleep(20);
            idle();
        }
        return "javascript:onTimeOut();".equals(lastJavascript(page)) ? System.nanoTime() / 1000000 - started : -1;
    }

    @Test
    public void startTimesOutAndThenStartsAgain() throws Exception {
        for (int round = 0; round < 2; round++) {
            page.loadUrl("about:blank");
            long started = System.nanoTime() / 1000000;
            call(page, "SmartLink", "start", "HomeWifi", "secret", 300);
            long took = timeOut(started, 5000);
            assertTrue("onTimeOut after the 300 ms timeout, round " + round, took >= 300);
        }
    }

    @Test
    public void startWhileOneRunsIsIgnored() throws Exception {
        page.loadUrl("about:blank");
        long started = System.nanoTime() / 1000000;
        call(page, "SmartLink", "start", "HomeWifi", "secret", 300);
        // Taken, this start would begin a pairing that waits a minute.
        call(page, "SmartLink", "start", "OtherWifi", "other", 60000);
        assertTrue(timeOut(started, 5000) >= 300);
    }
}
