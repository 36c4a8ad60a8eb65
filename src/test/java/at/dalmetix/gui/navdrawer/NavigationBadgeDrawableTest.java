/*
 * Checks the CFBadge_ bridge. On a page inside the drawer, update stores the count, redraws the
 * NavigationBadgeDrawable layer of the drawer toolbar's icon as a red circle with the number, and
 * broadcasts BADGE_COUNT_UPDATE with the count. get answers through the page's callback with the
 * stored count as a string. A count of 0 leaves nothing drawn and broadcasts 0. On a page outside
 * a drawer, the count is only stored.
 */
package at.dalmetix.gui.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.eldanex.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NavigationBadgeDrawableTest extends AppTest {

    /** Draws the badge layer of the drawer's toolbar icon. */
    private static Canvas drawBadge(Activity drawer) {
        // The drawer's fragment must be a NavDrawerFragment whose navigation icon is a
        // LayerDrawable holding the badge layer.
        Drawable icon = ((NavDrawerFragment) fragment(drawer, R.id.fragment_container)).getToolbar().getNavigationIcon();
        Drawable badge = ((LayerDrawable) icon).findDrawableByLayerId(R.id.ic_badge);
        assertEquals(NavigationBadgeDrawable.class, badge.getClass());
        // A new Canvas for each draw keeps the drawing history limited to this draw.
        Canvas canvas = new Canvas();
        // Bounds are set before drawing.
        badge.setBounds(0, 0, 40, 40);
        badge.draw(canvas);
        return canvas;
    }

    @Test
    public void updateStoresTheCountBadgesTheDrawerIconAndTheLauncherIcon() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigate", "drawer", null);
        // Navigating to "drawer" starts a new activity, and follow builds it.
        Activity drawer = follow(home);
        // The page inside the drawer sits in content_frame, separate from the drawer's own
        // container.
        WebView page = fragment(drawer, R.id.content_frame).getView().findViewById(R.id.webview);

        // The count reaches the bridge as the string "5".
        call(page, "CFBadge_", "update", "5");
        Canvas canvas = drawBadge(drawer);
        assertEquals(Color.RED, shadowOf(canvas).getDrawnCircle(0).paint.getColor());
        assertEquals("5", shadowOf(canvas).getDrawnTextEvent(0).text);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast is the one this update sent.
        Intent launcher = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", launcher.getAction());
        assertEquals(5, launcher.getIntExtra("badge_count", -1));

        call(page, "CFBadge_", "get", 2);
        // The callback id 2 comes back with the count as a one-element string array.
        assertEquals("javascript:NativeBridge.resultForCallback(2, [\"5\"]);", lastJavascript(page));

        // 0 clears both badges.
        call(page, "CFBadge_", "update", "0");
        canvas = drawBadge(drawer);
        // Neither text nor a circle was drawn for a count of 0.
        assertEquals(0, shadowOf(canvas).getTextHistoryCount() + shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));

        // A page outside a drawer only stores the count.
        call(webView(home), "CFBadge_", "update", "2");
        // The count read here is "2", which replaced the 0 stored from the drawer page.
        call(webView(home), "CFBadge_", "get", 3);
        assertEquals("javascript:NativeBridge.resultForCallback(3, [\"2\"]);", lastJavascript(webView(home)));
    }
}
