/*
 * Drives the page's CFNotification_ bridge through AppTest's call helper and reads which callback
 * ids native code reported from the log lines it writes for each post. The first test adds
 * observers, posts, removes one name and adds it again. It then pauses and resumes the activity to
 * show that the page's observers are dropped while the page's own receivers come back. The second
 * test uses the manager directly across a rebind, and the third checks that CFLoaded reaches the
 * page as onIsActive.
 */
package at.dalmetix.runtime.notification;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class CFNotificationManagerTest extends AppTest {

    private static final String NOTIFICATION = "CFNotification_";

    /** Posts the notification as a page would and gives the callback ids that native code called back. */
    private static List<String> post(WebView page, String name) throws Exception {
        // Clearing first means only this post's log lines are parsed; without it, ids from earlier
        // posts would be counted again.
        ShadowLog.clear();
        call(page, NOTIFICATION, "postNotificationWithName", name);
        List<String> ids = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The space after the name keeps "Saved" from also matching a longer name that starts
            // with it.
            if (item.msg.startsWith("receive notification: " + name + " ")) {
                // The id is the text after the last space, so "receive notification: Saved 4"
                // gives "4"; ids come out in log order.
                ids.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        return ids;
    }

    @Test
    public void postingANameCallsBackItsObserversUntilTheyAreRemovedOrThePagePauses() throws Exception {
        Activity screen = startApp();
        WebView page = webView(screen);
        call(page, NOTIFICATION, "addObserverForName", "Saved", 4);
        call(page, NOTIFICATION, "addObserverForName", "Saved", 5);
        call(page, NOTIFICATION, "addObserverForName", "Other", 6);
        assertEquals("[4, 5]", post(page, "Saved").toString());
        // The page's last script answered id 5, the observer added later, with an empty argument
        // array, so both observers ran in the order they were added.
        assertEquals("javascript:NativeBridge.resultForCallback(5, []);", lastJavascript(page));

        // Removing a name drops both of its observers (4 and 5) but leaves observer 6 for "Other".
        call(page, NOTIFICATION, "removeObserverForName", "Saved");
        assertEquals("[]", post(page, "Saved").toString());
        assertEquals("[6]", post(page, "Other").toString());
        call(page, NOTIFICATION, "addObserverForName", "Saved", 7);
        assertEquals("[7]", post(page, "Saved").toString());

        // A paused page loses its observers and may add them again.
        Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Pausing and resuming through Instrumentation takes the same lifecycle path the system
        // would.
        host.callActivityOnPause(screen);
        host.callActivityOnResume(screen);
        assertEquals("[]", post(page, "Other").toString());
        call(page, NOTIFICATION, "addObserverForName", "Other", 8);
        assertEquals("[8]", post(page, "Other").toString());
        // The page's own receivers listen again.
        post(page, "OnBackButtonPressed");
        assertEquals("javascript:onBackPressed()", lastJavascript(page));
    }

    @Test
    public void observersStayAfterARebind() {
        List<Integer> called = new ArrayList<>();
        CFNotificationManager_ manager = CFNotificationManager_.getInstance_(RuntimeEnvironment.getApplication());
        // The test works on the manager without a page, so the callback records ids directly
        // instead of reading the log.
        manager.setNotificationCallback((name, callbackId) -> called.add(callbackId));
        manager.addObserverForName("Saved", 4);
        manager.rebind(RuntimeEnvironment.getApplication());
        manager.postNotificationWithName("Saved");
        // The check comes after idle(), so the test does not count on the callback having run
        // inside postNotificationWithName.
        idle();
        assertEquals("[4]", called.toString());
    }

    @Test
    public void postingCFLoadedMakesThePageActive() throws Exception {
        WebView page = webView(startApp());
        call(page, NOTIFICATION, "postNotificationWithName", "CFLoaded");
        assertEquals("javascript:if(typeof onIsActive=='function'){onIsActive();}", lastJavascript(page));
    }
}
