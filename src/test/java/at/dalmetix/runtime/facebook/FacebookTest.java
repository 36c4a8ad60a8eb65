/*
 * Tests the page's CFFacebook_ bridge: login starts FacebookActivity for a result, and the test
 * answers it with a LoginClient.Result built by the SDK's own factory methods, then checks the
 * script sent to the page and the current AccessToken. openThePage clears the process-wide current
 * token before each test, so one test's login can't reach the next. login, request, answer and
 * result all work on the IntentForResult captured from the screen, so an answer must be built from
 * the same started intent, whose request it wraps. Further tests cover a fragment restored during
 * login, a recreated host, cancel and error answers, and an invite that can't show.
 */
package at.dalmetix.runtime.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The page's CFFacebook_ bridge; FacebookActivity's answers are played as the SDK's activity gives them. */
public class FacebookTest extends AppTest {

    private Activity screen;
    private WebView page;

    @Before
    public void openThePage() throws Exception {
        // AccessToken's current token is static and outlives the activity, so it is reset before
        // the app starts.
        AccessToken.setCurrentAccessToken(null);
        screen = startApp();
        page = webView(screen);
    }

    /** Starts a login from the page and returns the login request that FacebookActivity was started with. */
    private IntentForResult login(String permissions, int callbackId, String... expected) throws Exception {
        call(page, "CFFacebook_", "login", permissions, callbackId);
        // Takes the next start-for-result off the shadow's queue, so each call of login consumes
        // one start.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Object request = request(started);
        // getPermissions is not public, so it is called by reflection; comparing as sets ignores
        // order, and "email , user_friends" must arrive trimmed as {email, user_friends}.
        Method permissionsOf = request.getClass().getDeclaredMethod("getPermissions");
        permissionsOf.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList(expected)), permissionsOf.invoke(request));
        return started;
    }

    private static Object request(IntentForResult started) {
        // The request sits in the bundle that the SDK's LoginFragment uses, under the key
        // "request".
        return started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }

    /** FacebookActivity settles the request with LoginClient.Result's factory and returns it as the activity's result. */
    private void answer(IntentForResult started, int resultCode, String factory, Object... args) throws Exception {
        // receiveResult hands the result to the activity as if FacebookActivity had finished; idle
        // then runs the queued work that writes the page's script.
        shadowOf(screen).receiveResult(started.intent, resultCode, result(started, factory, args));
        idle();
    }

    private static Intent result(IntentForResult started, String factory, Object... args) throws Exception {
        // Every factory takes the request first, so it is prepended: createCancelResult with one
        // message argument gets an array of length 2.
        Object[] all = new Object[args.length + 1];
        all[0] = request(started);
        System.arraycopy(args, 0, all, 1, args.length);
        for (Method m : Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethods()) {
            // Factories are matched by name and parameter count only, and the first match is used.
            if (m.getName().equals(factory) && m.getParameterTypes().length == all.length) {
                m.setAccessible(true);
                Bundle extras = new Bundle();
                // The factory is static, so it is invoked without a receiver.
                extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) m.invoke(null, all));
                return new Intent().putExtras(extras);
            }
        }
        throw new NoSuchMethodException(factory);
    }

    @Test
    public void loginGivesTheTokenThatIsLoggedInUntilLogout() throws Exception {
        IntentForResult started = login("email , user_friends", 3, "email", "user_friends");
        // The token, an application id and a user id are set, along with the granted permissions;
        // the remaining fields stay null.
        answer(started, Activity.RESULT_OK, "createTokenResult", new AccessToken("TOKEN", "1234567890123456", "42",
                Arrays.asList("email", "user_friends"), null, null, null, null, null));
        assertEquals("javascript:NativeBridge.resultForCallback(3, [{\"status\":\"success\",\"token\":\"TOKEN\"}]);", lastJavascript(page));

        call(page, "CFFacebook_", "isLoggedIn", 4);
        assertEquals("javascript:NativeBridge.resultForCallback(4, [true]);", lastJavascript(page));
        call(page, "CFFacebook_", "getToken", 5);
        assertEquals("javascript:NativeBridge.resultForCallback(5, [\"TOKEN\"]);", lastJavascript(page));

        call(page, "CFFacebook_", "logout");
        assertNull(AccessToken.getCurrentAccessToken());
        call(page, "CFFacebook_", "isLoggedIn", 6);
        assertEquals("javascript:NativeBridge.resultForCallback(6, [false]);", lastJavascript(page));
        call(page, "CFFacebook_", "getToken", 7);
        // After logout getToken answers an empty string, not null.
        assertEquals("javascript:NativeBridge.resultForCallback(7, [\"\"]);", lastJavascript(page));
    }

    @Test
    public void aFragmentRestoredDuringTheLoginTakesItsResultWithoutACallback() throws Exception {
        // An empty permission string makes the login ask for public_profile.
        IntentForResult started = login("", 10, "public_profile");
        // Android recreated the host during the login; its restored fragment gets the result.
        FacebookFragment restored = new FacebookFragment_();
        ((FragmentActivity) screen).getSupportFragmentManager().beginTransaction().add(restored, "facebook").commitNow();
        // A fragment's request code is packed into the host's upper 16 bits, so the mask gives the
        // code the fragment itself sees.
        restored.onActivityResult(started.requestCode & 0xffff, Activity.RESULT_OK, result(started, "createTokenResult",
                new AccessToken("TOKEN", "1234567890123456", "42", Arrays.asList("public_profile"), null, null, null, null, null)));
        // No page callback exists for this login, so success shows only as the stored current
        // token.
        assertEquals("TOKEN", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void aRecreatedPageKeepsOneFacebookFragmentAndLogsInThroughIt() throws Exception {
        // A separate host built from the same class and intent is set up and then recreated, as
        // Android does on a configuration change.
        ActivityController<? extends Activity> host = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup();
        host.recreate();
        idle();
        screen = host.get();
        page = webView(screen);
        // Recreation must not add a second FacebookFragment next to the restored one.
        assertEquals(1, ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FacebookFragment).count());
        answer(login("", 11, "public_profile"), Activity.RESULT_OK, "createTokenResult", new AccessToken("TOKEN",
                "1234567890123456", "42", Arrays.asList("public_profile"), null, null, null, null, null));
        assertEquals("javascript:NativeBridge.resultForCallback(11, [{\"status\":\"success\",\"token\":\"TOKEN\"}]);", lastJavascript(page));
    }

    @Test
    public void cancelAndErrorAnswerTheirStatusAndNoPermissionsAskForThePublicProfile() throws Exception {
        answer(login("", 8, "public_profile"), Activity.RESULT_CANCELED, "createCancelResult", "User canceled log in.");
        assertEquals("javascript:NativeBridge.resultForCallback(8, [{\"status\":\"cancel\"}]);", lastJavascript(page));

        // The error factory's first argument becomes the message the page receives; the failed
        // login leaves no token.
        answer(login("", 9, "public_profile"), Activity.RESULT_OK, "createErrorResult", "Login denied", null);
        assertEquals("javascript:NativeBridge.resultForCallback(9, [{\"status\":\"error\",\"message\":\"Login denied\"}]);", lastJavascript(page));
        assertNull(AccessToken.getCurrentAccessToken());

        // No Facebook app and no dialog settings from Facebook's servers: the invite dialog can't show.
        shadowOf(screen).clearNextStartedActivities();
        call(page, "CFFacebook_", "appInvites", "https://example.com/app", "https://example.com/app.png");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
