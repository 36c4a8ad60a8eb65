/*
 * Covers the CFRuntime_ bridge: finding the current page or a page by id, whose JSON definition
 * comes back through NativeBridge.resultForCallback, and updatePage, which rewrites a definition
 * and reapplies it at once to the toolbar or tab layout. It also checks that orientation and
 * layout direction requests change the activity and its window, that a chosen orientation carries
 * over to pages opened after it, and that log writes to the JSLog tag.
 */
package at.dalmetix.gui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.eldanex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The CFRuntime_ bridge, called as the sample's pages call it. */
public class RuntimeBridgeTest extends AppTest {

    /** The JSON object that native code handed to the page's callback. */
    private static JSONObject result(WebView page) throws Exception {
        String js = lastJavascript(page);
        // Cuts from the first [ to the last ] inclusive, parses that as an array and takes element
        // 0, so resultForCallback(2, [{...}]) gives the object.
        return new JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1)).getJSONObject(0);
    }

    private static Activity open(String pageId) throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigate", pageId, null);
        return launchAbove(nextStarted(home));
    }

    @Test
    public void findPageGivesThePageAndUpdatePageChangesItsBar() throws Exception {
        Activity home = startApp();
        WebView page = webView(home);
        Toolbar bar = ((NavigationActivity) home).getToolbar();
        call(page, "CFRuntime_", "findCurrentPage", 1);
        // The current page's id comes back as the only array element for callback 1.
        assertEquals("javascript:NativeBridge.resultForCallback(1, [\"home\"]);", lastJavascript(page));

        call(page, "CFRuntime_", "findPage", "home", 2);
        JSONObject found = result(page);
        JSONObject header = found.getJSONObject("pageHeader");
        // The header's backgroundColor is a #RRGGBB string, and the right button names the page
        // function it calls.
        assertEquals("home html Home #336699 onAdd", found.getString("uniqueId") + " " + found.getString("type") + " "
                + found.getString("title") + " " + header.getString("backgroundColor") + " "
                + header.getJSONArray("rightButton").getJSONObject(0).getString("function"));

        found.put("title", "Changed");
        header.put("backgroundColor", "#AA0000");
        // Editing the found JSON and passing it back updates the toolbar right away; #AA0000 shows
        // as opaque 0xFFAA0000.
        call(page, "CFRuntime_", "updatePage", "home", found.toString());
        assertEquals("Changed", bar.getTitle().toString());
        assertEquals(0xFFAA0000, ((ColorDrawable) bar.getBackground()).getColor());
        call(page, "CFRuntime_", "findPage", "home", 3);
        // A later findPage returns the changed title, so the update is stored and not only drawn.
        assertEquals("Changed", result(page).getString("title"));
    }

    @Test
    public void updatePageAppliesHeaderImagesLeftButtonAndTabTitles() throws Exception {
        Activity second = open("second");
        Toolbar bar = ((NavigationActivity) second).getToolbar();
        call(webView(second), "CFRuntime_", "updatePage", "second", "{\"uniqueId\":\"second\",\"type\":\"html\","
                + "\"title\":\"Second\",\"pageHeader\":{\"backgroundImage\":\"one.png\",\"titleImage\":\"two.png\","
                + "\"leftButton\":{\"icon\":\"back.png\",\"textColor\":\"#AA0000\"}}}");
        // Image names become bitmap drawables for background and logo, and the left button's
        // textColor tints the navigation icon with SRC_ATOP.
        assertTrue(bar.getBackground() instanceof BitmapDrawable);
        assertTrue(bar.getLogo() instanceof BitmapDrawable);
        assertEquals(new PorterDuffColorFilter(0xFFAA0000, PorterDuff.Mode.SRC_ATOP), bar.getNavigationIcon().getColorFilter());

        Activity tabs = open("tabs");
        // The first pager child is the first tab's WebView; it can read and update its host tabs
        // page.
        WebView tabPage = (WebView) ((ViewPager) tabs.findViewById(R.id.pager)).getChildAt(0);
        call(tabPage, "CFRuntime_", "findPage", "tabs", 1);
        assertEquals("Second", result(tabPage).getJSONArray("tabItems").getJSONObject(1).getString("title"));
        call(tabPage, "CFRuntime_", "updatePage", "tabs",
                "{\"uniqueId\":\"tabs\",\"type\":\"tab\",\"title\":\"Tabs\",\"tabItems\":[{\"title\":\"A\"},{\"title\":\"B\"}]}");
        TabLayout tabLayout = tabs.findViewById(R.id.newTabs);
        // Updating tabItems renames the existing tabs in order.
        assertEquals("A B", tabLayout.getTabAt(0).getText() + " " + tabLayout.getTabAt(1).getText());
    }

    @Test
    public void orientationAndLayoutDirectionFollowThePageAndLogLogs() throws Exception {
        Activity home = startApp();
        WebView page = webView(home);
        call(page, "CFRuntime_", "setOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        call(page, "CFNavigation", "navigate", "second", null);
        // A screen opened after landscape was set also starts in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launchAbove(nextStarted(home)).getRequestedOrientation());
        call(page, "CFRuntime_", "setOrientation", "all");
        // all maps to unspecified, while unsetOrientation returns to portrait rather than
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, home.getRequestedOrientation());
        call(page, "CFRuntime_", "unsetOrientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        View window = home.getWindow().getDecorView();
        call(page, "CFRuntime_", "rightToLeftLayout", "right");
        // right sets right-to-left on the decor view, and left sets it back to left-to-right.
        assertEquals(View.LAYOUT_DIRECTION_RTL, window.getLayoutDirection());
        call(page, "CFRuntime_", "rightToLeftLayout", "left");
        assertEquals(View.LAYOUT_DIRECTION_LTR, window.getLayoutDirection());

        call(page, "CFRuntime_", "log", "hello", 7);
        assertFalse(ShadowLog.getLogsForTag("JSLog").isEmpty());
        // The message is logged under the JSLog tag exactly as the page passed it.
        assertEquals("hello", ShadowLog.getLogsForTag("JSLog").get(0).msg);
    }
}
