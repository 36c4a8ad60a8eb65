package at.dalmetix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.runtime.CFPage;

import org.junit.Test;

/**
 * Starts the app as a launcher does when the user taps its icon: builds the launcher activity,
 * then each activity that the app starts in turn, and prints each screen, the page it shows and
 * the URL its WebView loads.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = show(launch(new Intent(Intent.ACTION_MAIN).setClassName("at.eldanex", codePush.class.getName())));
        Intent next;
        while ((next = nextStarted(screen)) != null) {
            screen = show(launch(next));
        }
        assertEquals(NavigationActivity_.class, screen.getClass());
    }

    private static Activity show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getTypedPage() != null) {
                    CFPage page = ((BaseFragment) fragment).getTypedPage().getPage();
                    System.out.println("  page: " + page.getId() + " (" + page.getType() + ") \"" + page.getTitle() + "\"");
                }
            }
        }
        WebView webView = webView(screen);
        if (webView != null) {
            System.out.println("  loads: " + lastJavascript(webView));
        }
        return screen;
    }
}
