package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.runtime.CFPage;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher does when the user taps its icon: builds the launcher activity,
 * then each activity that the app starts in turn, and prints each screen, the page it shows and
 * the URL its WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        installProviders();
        Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClassName("at.eldanex", codePush.class.getName()));
        Intent next;
        while ((next = nextStarted(screen)) != null) {
            screen = launch(next);
        }
        assertEquals(NavigationActivity_.class, screen.getClass());
    }

    /** Android creates the manifest's content providers when the app starts; Robolectric leaves that to the host. */
    static void installProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "at.eldanex.FacebookInitProvider");
    }

    /** Builds the activity that the intent names, as Android would, and prints what it shows. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println("screen: " + type.getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getTypedPage() != null) {
                    CFPage page = ((BaseFragment) fragment).getTypedPage().getPage();
                    System.out.println("  page: " + page.getId() + " (" + page.getType() + ") \"" + page.getTitle() + "\"");
                }
            }
        }
        WebView webView = findWebView(screen.getWindow().getDecorView());
        if (webView != null) {
            System.out.println("  loads: " + shadowOf(webView).getLastLoadedUrl());
        }
        return screen;
    }

    static Intent nextStarted(Activity screen) {
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
