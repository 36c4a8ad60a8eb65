package at.dalmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.dalmetix.gui.appdownload.RecentListHelper_;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.runtime.CFFragmentFactory_;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DataPool_;
import at.dalmetix.runtime.location.CFBackgroundLocationRetriever_;
import at.dalmetix.runtime.location.CFLocationFencer_;

import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of running the app under Robolectric: a fresh process for each test (the app's
 * singletons are process state), the manifest's content providers, building each activity that
 * the app starts, and calling a page's bridges as its JavaScript would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final Class<?>[] SINGLETONS = {CFRuntime_.class, DataPool_.class, CFFragmentFactory_.class,
            CFNavigationManager_.class, CFBackgroundLocationRetriever_.class, CFLocationFencer_.class, RecentListHelper_.class};

    @Before
    public void newProcess() throws Exception {
        for (Class<?> singleton : SINGLETONS) {
            Field instance = singleton.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Android creates the manifest's content providers when the app starts; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "at.eldanex.FacebookInitProvider");
    }

    /** Taps the launcher icon and follows the app to the screen that it settles on. */
    protected static Activity startApp() throws Exception {
        return follow(launch(new Intent(Intent.ACTION_MAIN).setClassName("at.eldanex", codePush.class.getName())));
    }

    /** Builds each activity that the screen starts, in turn, and returns the last one. */
    protected static Activity follow(Activity screen) throws Exception {
        Intent next;
        while ((next = nextStarted(screen)) != null) {
            screen = launch(next);
        }
        return screen;
    }

    /** Builds the activity that the intent names, as Android would. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    protected static Intent nextStarted(Activity screen) {
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment fragment(Activity screen, int containerId) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(containerId);
    }

    protected static WebView webView(Activity screen) {
        return findWebView(screen.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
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

    /** Calls a method of the bridge object that the page's WebView registered under name. */
    protected static Object call(WebView webView, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name + "." + method);
    }

    protected static String lastJavascript(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Builds the activity that the intent names above a screen that stays open, so it is not its task's root. */
    protected static Activity launchAbove(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(screen.get()).setIsTaskRoot(false);
        screen.setup();
        idle();
        return screen.get();
    }

    /** The sliding tab page's static flags are process state too. */
    @Before
    public void newSlidingTabState() {
        CFSlidingTabFragment.isSlidingTabs = false;
        CFSlidingTabFragment.isSlidingPosition = false;
    }

    /** The arguments that native code last handed to the page's callback, or null when the page got none. */
    protected static JSONArray resultFor(WebView webView, int callbackId) throws JSONException {
        String js = lastJavascript(webView);
        String head = "javascript:NativeBridge.resultForCallback(" + callbackId + ", ";
        return js != null && js.startsWith(head) ? new JSONArray(js.substring(head.length(), js.length() - 2)) : null;
    }

    /** Runs what the worker loopers (a service's, a query handler's) have queued, then what they posted to the main one. */
    protected static void idleAll() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        idle();
    }

    protected static boolean loggedError(String message) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.ERROR && message.equals(item.msg));
    }
}
