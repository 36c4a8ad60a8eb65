/*
 * Checks the analytics bridge by reading the log lines that the app's tracker writes under the tag
 * Tracker, one per hit, and the session lines under GoogleAnalytics. Tests clear the log after
 * start-up, so only entries from their own calls are compared. In the first test, every hit after
 * registerPage carries that page as its screen name. Calls with an invalid argument log no hit,
 * and empty optional fields are left out of the hit.
 */
package at.dalmetix.runtime.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityThread;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class CFAnalyticsTest extends AppTest {

    /** What the application's tracker (the analytics stand-in) logged for each hit since the last call. */
    private static List<String> hits(String tag) {
        // Collects the message of each entry for the tag, then clears the whole log, so the next
        // call sees only newer entries.
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            hits.add(item.msg);
        }
        ShadowLog.clear();
        return hits;
    }

    @Test
    public void pageEventProductAndTransactionHitsCarryTheirFields() throws Exception {
        WebView page = webView(startApp());
        // Drops the start-up entries, so only the four calls below are compared.
        ShadowLog.clear();
        call(page, "CFAnalytics_", "registerPage", "Home");
        call(page, "CFAnalytics_", "sendEvent", "shop", "buy", "shoes", "3");
        call(page, "CFAnalytics_", "sendProduct", "T1", "Shoe", "shoes", "12", "2", "EUR", "S-1");
        // Price, revenue, tax and shipping come back as decimals, for example 24 as 24.0, while
        // quantity and the event value stay as given. The empty last argument does not appear in
        // the hit.
        call(page, "CFAnalytics_", "sendTransaction", "T1", "Store", "24", "4", "5", "");
        assertEquals("[app_tracker hit: {hitType=screenview, screenName=Home}, "
                + "app_tracker hit: {hitType=event, category=shop, action=buy, label=shoes, value=3, screenName=Home}, "
                + "app_tracker hit: {hitType=item, transactionId=T1, name=Shoe, category=shoes, price=12.0, quantity=2, sku=S-1, currencyCode=EUR, screenName=Home}, "
                + "app_tracker hit: {hitType=transaction, transactionId=T1, affiliation=Store, revenue=24.0, tax=4.0, shipping=5.0, screenName=Home}]",
                hits("Tracker").toString());
    }

    @Test
    public void invalidArgumentsSendNoHitAndOptionalOnesAreLeftOut() throws Exception {
        WebView page = webView(startApp());
        ShadowLog.clear();
        // Each call here has one bad argument: an empty page name, an empty action, the price
        // 12.50 where 12 was accepted, an empty sku, and a negative tax.
        call(page, "CFAnalytics_", "registerPage", "");
        call(page, "CFAnalytics_", "sendEvent", "shop", "", "shoes", "3");
        call(page, "CFAnalytics_", "sendProduct", "T1", "Shoe", "shoes", "12.50", "2", "EUR", "S-1");
        call(page, "CFAnalytics_", "sendProduct", "T1", "Shoe", "shoes", "12", "2", "EUR", "");
        call(page, "CFAnalytics_", "sendTransaction", "T1", "Store", "24", "-4", "5", "EUR");
        assertEquals("[]", hits("Tracker").toString());
        // With the label empty and the value null, the event holds only category and action. It
        // has no screen name, as none was registered in this test.
        call(page, "CFAnalytics_", "sendEvent", "shop", "buy", "", null);
        assertEquals("[app_tracker hit: {hitType=event, category=shop, action=buy}]", hits("Tracker").toString());
    }

    @Test
    public void eachScreenReportsItsStartAndStopToTheSession() throws Exception {
        ShadowLog.clear();
        Activity screen = startApp();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnStop(screen);
        // The splash logs a start but no stop, and the navigation screen's stop comes from the
        // call above.
        assertEquals("[activity start: at.dalmetix.gui.splash.SplashActivity_, activity start: at.dalmetix.gui.navigation.NavigationActivity_, "
                + "activity stop: at.dalmetix.gui.navigation.NavigationActivity_]", hits("GoogleAnalytics").toString());
    }
}
