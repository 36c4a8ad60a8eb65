/*
 * Exercises several small page bridges on the first screen and checks that WebView debugging stays
 * off. The first test drives the identity, share, Wi-Fi settings and back calls one after another
 * on the same page. It checks each by the JavaScript sent back, the next started intent or the
 * activity's state. The second test installs a WebView shadow that records the value passed to the
 * debugging switch.
 */
package at.dalmetix.gui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewFragmentTest extends AppTest {

    @Test
    public void identityShareWirelessSettingsAndBackBridges() throws Exception {
        Activity home = startApp();
        WebView page = webView(home);
        // The secure ANDROID_ID is set before the call, so the answer for callback 3 carries a
        // known identifier.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        call(page, "CFIdentity_", "getDeviceIdentifier", 3);
        assertEquals("javascript:NativeBridge.resultForCallback(3, [\"a1b2c3\"]);", lastJavascript(page));

        call(page, "CFShare_", "shareString", "{\"text\":\"Hi there\"}");
        // The share bridge wraps an ACTION_SEND intent of type text/plain in a chooser, and the
        // inner intent is read back from EXTRA_INTENT.
        Intent chooser = nextStarted(home);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain Hi there",
                chooser.getAction() + " " + send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // A plain string instead of a JSON object with a text field is expected to start nothing.
        call(page, "CFShare_", "shareString", "Hi there");
        assertNull(nextStarted(home));

        call(page, "CFNative", "wirelessSettings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(home).getAction());
        call(page, "CFNative", "backButtonPressed");
        assertTrue(home.isFinishing());
        // Back finishes the activity directly and shows no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(shadows = DebuggingSwitch.class)
    public void pagesOfABuildThatIsNotDebuggableCannotBeInspected() throws Exception {
        startApp();
        // Stays false whether the app never touches the switch or sets it to false.
        assertFalse(DebuggingSwitch.enabled);
    }

    /** Where WebView keeps the switch for remote debugging of every page in the process. */
    @Implements(WebView.class)
    public static class DebuggingSwitch extends ShadowWebView {
        /**
         * Holds the last value the app passed, and is static because the shadowed method is
         * static.
         */
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }
}
