/*
 * Checks the CFNavigation bridge from the page side: plain navigation with a context string and a
 * result back, back-stack navigation mirrored in the navigation manager's stack, returning from a
 * pushed page to a drawer root, and the close prompt on the task root. Results travel between
 * screens only through returnResult, as the test drives each screen itself.
 */
package at.dalmetix.gui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFPage;
import at.eldanex.R;

import java.util.Deque;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The CFNavigation bridge, called as the sample's pages call it. */
public class NavigationBridgeTest extends AppTest {

    private static String pageOf(Intent intent) {
        // Reads the page id from the CFPage parcelable stored under M_PAGE_EXTRA.
        return ((CFPage) intent.getParcelableExtra(NavigationActivity_.M_PAGE_EXTRA)).getId();
    }

    private static Deque<String> backStack() {
        // Reads the stack from the application's navigation manager; toString lists the most
        // recently added id first, e.g. [second, home].
        return CFNavigationManager_.getInstance_(RuntimeEnvironment.getApplication()).getBackStack();
    }

    /** Hands the finished screen's result to the screen that started it, as Android does. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        // Passes the finishing screen's result code and intent, then idles so the receiving screen
        // handles them.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void navigateOpensThePageWithItsContextAndNavigateBackReturnsTheResult() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigate", "second", "from home");
        Intent started = nextStarted(home);
        assertEquals("second", pageOf(started));

        Activity second = launchAbove(started);
        assertEquals("from home", call(webView(second), "CFNavigation", "getNavigationContext"));
        call(webView(second), "CFNavigation", "navigateBack", "from second");
        // navigateBack finishes the screen, with the given string as its result.
        assertTrue(second.isFinishing());

        returnResult(second, home, started);
        // The result reaches the home page as a call to onNavigationResult with the string quoted.
        assertEquals("javascript:onNavigationResult('from second')", lastJavascript(webView(home)));
    }

    @Test
    public void backStackNavigationFollowsTheNavigationManagersStack() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigateAndAddToBackStack", "second", "one");
        Intent started = nextStarted(home);
        // Back-stack navigation sets exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        Activity second = launchAbove(started);
        assertEquals("one", call(webView(second), "CFNavigation", "getNavigationContext"));
        call(webView(second), "CFNavigation", "navigateAndAddToBackStack", "menu", "two");
        // Each navigateAndAddToBackStack pushes the page being left: first home, then second.
        assertEquals("[second, home]", backStack().toString());
        Activity menu = launchAbove(nextStarted(second));

        // The home button goes back to the page on top of the stack.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        // The home button pops second and opens it with CLEAR_TOP, leaving only home on the stack.
        started = nextStarted(menu);
        assertEquals("second " + Intent.FLAG_ACTIVITY_CLEAR_TOP, pageOf(started) + " " + started.getFlags());
        assertEquals("[home]", backStack().toString());

        WebView page = webView(menu);
        call(page, "CFNavigation", "navigateBackFromStack", "tabs", "three");
        // tabs is not on the stack, so going back to it starts nothing; home is, so it opens and
        // the stack empties.
        assertNull(nextStarted(menu));
        call(page, "CFNavigation", "navigateBackFromStack", "home", "three");
        assertEquals("home", pageOf(nextStarted(menu)));
        assertEquals(0, backStack().size());

        // With the stack empty, the home button finishes the screen.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void navigateToRootFinishesAndTheDrawerShowsTheRootPage() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigate", "drawer", null);
        Activity drawer = launchAbove(nextStarted(home));
        WebView content = (WebView) fragment(drawer, R.id.content_frame).getView().findViewById(R.id.webview);
        call(content, "CFNavigation", "navigateAndAddToBackStack", "second", null);
        Intent started = nextStarted(drawer);
        // Navigating from the drawer's content page pushes nothing; the stack stays empty.
        assertEquals(0, backStack().size());

        Activity second = launchAbove(started);
        // navigateToRoot finishes this screen; once its result is handed back, the drawer shows
        // second in its content frame.
        call(webView(second), "CFNavigation", "navigateToRoot", "second", null);
        assertTrue(second.isFinishing());
        returnResult(second, drawer, started);
        idle();
        assertEquals("second", ((BaseFragment) fragment(drawer, R.id.content_frame)).getTypedPage().getPage().getId());
    }

    @Test
    public void backAtTheTaskRootAsksBeforeClosing() throws Exception {
        Activity home = startApp();
        // Back on the root screen opens a confirmation instead of finishing; only the positive
        // button finishes it.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Closing Application", shadowOf(dialog).getTitle());
        assertFalse(home.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }
}
