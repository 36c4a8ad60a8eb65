/*
 * Checks push registration at app start. A background task fills the pushToken preference and logs
 * its register call under the GoogleCloudMessaging tag, and a page reads the same token through
 * the CFPushNotifications bridge. Restarting with an unchanged stored app version keeps the token,
 * and a lowered stored version brings a new one. A subclass of the application that reads the
 * PushNotificationsAreActive flag as false shows that a start then empties the stored token.
 */
package at.dalmetix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.eldanex.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class CFApplicationTest extends AppTest {

    /** The stored token once the background registration has replaced the given one. */
    private static String awaitTokenOtherThan(String earlier, AppPreferences_ prefs) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so it gives up after about five seconds. It then
        // returns whatever is stored, and a timeout shows up as the unchanged value failing the
        // caller's assertion.
        for (int i = 0; i < 100 && prefs.pushToken().get().equals(earlier); i++) {
            Thread.sleep(50);
        }
        return prefs.pushToken().get();
    }

    @Test
    public void theStartRegistersOnceForTheAppVersionAndPagesGetTheToken() throws Exception {
        CFApplication app = (CFApplication) RuntimeEnvironment.getApplication();
        AppPreferences_ prefs = new AppPreferences_(app);
        // Waiting for anything other than "" catches the first registration after the start.
        String token = awaitTokenOtherThan("", prefs);
        assertNotEquals("", token);
        // Only the first entry logged under the tag is checked, so it must be this start's
        // register call.
        assertEquals("register: [123456789012]", ShadowLog.getLogsForTag("GoogleCloudMessaging").get(0).msg);
        WebView page = webView(startApp());
        // call runs the bridge method from the page's side; the answer must equal the stored
        // token.
        assertEquals(token, call(page, "CFPushNotifications", "getToken"));

        // The next start of the same version keeps the token; a new version registers again.
        ShadowLog.clear();
        app.onCreate();
        // A fixed wait gives any registration this restart might start time to replace the token
        // before the check.
        Thread.sleep(200);
        assertEquals(token, prefs.pushToken().get());
        // Subtracting one from whatever is stored makes the stored version differ from the built
        // one, whatever its value.
        prefs.appVersion().put(prefs.appVersion().get() - 1);
        app.onCreate();
        assertNotEquals(token, awaitTokenOtherThan(token, prefs));
    }

    /** The app as built with PushNotificationsAreActive false. */
    public static class PushOff extends CFApplication {
        @Override
        public void onCreate() {
            // The preferences object is assigned before super.onCreate runs, so the start code
            // finds it already set.
            appPreferences = new AppPreferences_(this);
            super.onCreate();
        }

        @Override
        public Resources getResources() {
            Resources built = super.getResources();
            // The new Resources shares the built assets, metrics and configuration, so only
            // getBoolean differs.
            return new Resources(built.getAssets(), built.getDisplayMetrics(), built.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // The flag's id always reads false, and every other id returns its real value.
                    return id != R.bool.PushNotificationsAreActive && super.getBoolean(id);
                }
            };
        }
    }

    @Test
    @Config(application = PushOff.class)
    public void withPushOffTheStartClearsTheStoredToken() throws Exception {
        CFApplication app = (CFApplication) RuntimeEnvironment.getApplication();
        AppPreferences_ prefs = new AppPreferences_(app);
        // Seeding a non-empty token shows that the start cleared it rather than never setting it.
        prefs.pushToken().put("earlier");
        // The application's first onCreate ran before the seed, so it is run again to act on it.
        app.onCreate();
        assertEquals("", prefs.pushToken().get());
    }
}
