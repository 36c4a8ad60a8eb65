/*
 * Checks that a page's header bridge drives the custom toggle that sits in the toolbar under the
 * tag contentview. The test navigates to the page whose content view is a toggle. It sets the
 * header text, then updates the toggle with the flag true, and finally calls it with false, after
 * which the view is gone from the toolbar.
 */
package at.dalmetix.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.gui.navigation.NavigationActivity;

import org.junit.Test;

public class CFCustomToggleTest extends AppTest {

    @Test
    public void theHeaderBridgeChangesOrRemovesTheToolbarsContentView() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigate", "second", null);
        Activity second = follow(home);
        WebView page = webView(second);
        Toolbar bar = ((NavigationActivity) second).getToolbar();
        // Looked up before the updates, so the text checks read this same view instance.
        CFCustomToggle toggle = (CFCustomToggle) bar.findViewWithTag("contentview");

        call(page, "CFHeader_", "updateHeader", "June");
        assertEquals("June", toggle.getTextView().getText().toString());
        call(page, "CFHeader_", "updateToggle", "May", true);
        assertEquals("May", toggle.getTextView().getText().toString());
        call(page, "CFHeader_", "updateToggle", "May", false);
        assertNull(bar.findViewWithTag("contentview"));
    }
}
