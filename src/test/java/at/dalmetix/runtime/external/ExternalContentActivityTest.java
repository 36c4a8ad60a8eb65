/*
 * Checks that the page's CFExternal_ bridge starts ExternalContentActivity_ with a title and URL,
 * and that the launched screen loads the URL, titles its toolbar and shows a progress dialog while
 * the page loads. It also checks that the share item offers the URL, that back navigates inside
 * the WebView and that the exit item finishes the screen.
 */
package at.dalmetix.runtime.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.dalmetix.AppTest;
import at.eldanex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ExternalContentActivityTest extends AppTest {

    /**
     * Used both as the address to load and as the text the share item should send.
     */
    private static final String URL = "http://localhost/docs.html";

    @Test
    public void showsTheUrlWithItsTitleAShareItemExitBackAndTheWaitingAnimation() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFExternal_", "showExternalContent", "Docs", URL);
        // The bridge only starts an intent; the test launches the screen from it itself.
        Intent intent = nextStarted(home);
        assertEquals(ExternalContentActivity_.class.getName(), intent.getComponent().getClassName());
        Activity screen = launch(intent);
        WebView web = screen.findViewById(R.id.activity_external_content_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("Docs", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebViewClient's callbacks are called directly, as the WebView would call them: page
        // start shows the ProgressDialog and page finish dismisses it.
        client.onPageStarted(web, URL, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        client.onPageFinished(web, URL);
        assertFalse(waiting.isShowing());

        // The share item's provider offers a text/plain send of the URL.
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share_item).isVisible());
        // Reads, through reflection, the chooser model that the support library keeps under the
        // history name "shareHistory"; its intent is what sharing would send.
        Object shareModel = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, screen), ClassParameter.from(String.class, "shareHistory"));
        Intent share = ReflectionHelpers.callInstanceMethod(shareModel, "getIntent");
        assertEquals(Intent.ACTION_SEND + " text/plain " + URL, share.getAction() + " " + share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));

        // Once the WebView reports history, back goes one page back instead of finishing the
        // screen.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // The exit menu item is the part that finishes the screen.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.exit));
        assertTrue(screen.isFinishing());
    }
}
