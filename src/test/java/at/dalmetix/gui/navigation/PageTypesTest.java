/*
 * Drives the sample app through its page types by starting the root screen, calling the page's
 * CFNavigation bridge to navigate, and launching the started intent as a new screen above it.
 * Assertions read the toolbar's title spans, background color and menu, the tab layout and pager,
 * the drawer's two frames, and the javascript each WebView last received. The last test recreates
 * tab hosts and checks that page fragments nested at any depth come back attached and still
 * receive permission results routed through the host activity.
 */
package at.dalmetix.gui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.navdrawer.NavigationBadgeDrawable;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.gui.widgets.CFCustomToggle;
import at.eldanex.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The sample app's four page types, each opened from the root page as its button does. */
public class PageTypesTest extends AppTest {

    /**
     * Starts a fresh root screen each time; the navigate call leaves a started intent on the root,
     * which nextStarted takes and launchAbove brings up, so the returned activity is the opened
     * page and not the root.
     */
    private static Activity open(String pageId) throws Exception {
        Activity home = startApp();
        call(webView(home), "CFNavigation", "navigate", pageId, null);
        return launchAbove(nextStarted(home));
    }

    /**
     * Casts to NavigationActivity; a screen of another class fails here with ClassCastException.
     */
    private static Toolbar bar(Activity screen) {
        return ((NavigationActivity) screen).getToolbar();
    }

    /**
     * Assumes a plain color background, so after a header image is applied (a BitmapDrawable) this
     * cast throws; the color is ARGB, so header color #336699 reads as 0xFF336699.
     */
    private static int barColor(Toolbar bar) {
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    @Test
    public void htmlPageShowsItsHeaderRightButtonsAndToggle() throws Exception {
        Activity home = startApp();
        Toolbar bar = bar(home);
        assertTrue(((AppCompatActivity) home).getSupportActionBar().isShowing());
        assertEquals(0xFF336699, barColor(bar));
        Spanned title = (Spanned) bar.getTitle();
        assertEquals("Home", title.toString());
        // The title is a Spanned whose foreground span covers the four characters of "Home";
        // querying spans over 0..4 finds it, and its color must be white.
        assertEquals(0xFFFFFFFF, title.getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());

        MenuBuilder menu = (MenuBuilder) bar.getMenu();
        assertEquals("Add", menu.getItem(0).getTitle());
        assertNotNull(menu.getItem(0).getIcon());
        // Performing the first menu item must call the page function bound to the right button,
        // seen as the javascript URL last sent to the WebView.
        menu.performItemAction(menu.getItem(0), 0);
        assertEquals("javascript:onAdd()", lastJavascript(webView(home)));

        // The second page's header color differs from the root's, so the color check proves the
        // new page's header was applied rather than carried over.
        call(webView(home), "CFNavigation", "navigate", "second", null);
        Activity second = launchAbove(nextStarted(home));
        assertEquals(0xFF2E7D32, barColor(bar(second)));
        CFCustomToggle toggle = (CFCustomToggle) bar(second).findViewWithTag("contentview");
        // Each click flips the toggle: the first shows the down arrow and passes true to
        // toggleClicked, the second the up arrow and false; the image check reads the resource id
        // the drawable was created from.
        toggle.performClick();
        assertEquals(R.drawable.toggle_arrow_down, shadowOf(toggle.getImageView().getDrawable()).getCreatedFromResId());
        assertEquals("javascript:toggleClicked(true);", lastJavascript(webView(second)));
        toggle.performClick();
        assertEquals(R.drawable.toggle_arrow_up, shadowOf(toggle.getImageView().getDrawable()).getCreatedFromResId());
        assertEquals("javascript:toggleClicked(false);", lastJavascript(webView(second)));
    }

    @Test
    public void tabPageShowsOneTabPerItemAndTheSelectedTabsPageAndHeader() throws Exception {
        Activity tabs = open("tabs");
        TabLayout tabLayout = tabs.findViewById(R.id.newTabs);
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("One", tabLayout.getTabAt(0).getText());
        assertNotNull(tabLayout.getTabAt(0).getIcon());
        assertEquals("Second", tabLayout.getTabAt(1).getText());
        assertEquals("Home", bar(tabs).getTitle().toString());
        assertEquals(0xFF336699, barColor(bar(tabs)));

        // Selecting a tab only posts the page change, so idle() runs the main looper before pager
        // and toolbar are checked.
        tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The second pager child is the second tab's WebView; its last load is the page file
        // itself, not a script.
        assertEquals("file:///android_asset/www/second.html", lastJavascript((WebView) pager.getChildAt(1)));
        // After the switch the toolbar shows the selected tab page's title and color, not the host
        // page's.
        assertEquals("Second", bar(tabs).getTitle().toString());
        assertEquals(0xFF2E7D32, barColor(bar(tabs)));
    }

    @Test
    public void slidingTabPageStartsAtItsSelectedTab() throws Exception {
        Activity slides = open("slides");
        TabLayout tabLayout = slides.findViewById(R.id.slidingTabs);
        ViewPager pager = slides.findViewById(R.id.pager);
        assertEquals("One", tabLayout.getTabAt(0).getText());
        assertEquals("Two", tabLayout.getTabAt(1).getText());
        // With no selection by the test, the sliding tab page opens on index 1, and tab strip,
        // pager and toolbar title all agree on it.
        assertEquals(1, tabLayout.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Second", bar(slides).getTitle().toString());

        tabLayout.getTabAt(0).select();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Home", bar(slides).getTitle().toString());
        assertEquals(0xFF336699, barColor(bar(slides)));
    }

    @Test
    public void navDrawerPageShowsMainAndMenuPagesAndMenuNavigationReplacesTheContent() throws Exception {
        Activity screen = open("drawer");
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        Toolbar bar = drawer.findViewById(R.id.toolbar);
        // The drawer screen hides the activity's own toolbar and shows the one inside the drawer
        // layout, so later checks use the drawer's toolbar.
        assertFalse(bar(screen).isShown());
        assertTrue(bar.isShown());
        // drawer_frame holds the menu page and content_frame the main page, which starts on
        // index.html.
        assertEquals("menu", ((BaseFragment) fragment(screen, R.id.drawer_frame)).getTypedPage().getPage().getId());
        WebView menu = webViewIn(screen, R.id.drawer_frame);
        assertEquals("file:///android_asset/www/index.html", lastJavascript(webViewIn(screen, R.id.content_frame)));

        // The user swipes the drawer open (on a screen above the root, the icon is the up button).
        drawer.openDrawer(GravityCompat.START);
        // openDrawer only starts the slide; settle steps it until the drawer reports open.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Setting the badge to 3 both layers a badge drawable into the navigation icon and
        // broadcasts the count, read from the last broadcast's badge_count extra.
        call(menu, "CFBadge_", "update", "3");
        LayerDrawable icon = (LayerDrawable) bar.getNavigationIcon();
        assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof NavigationBadgeDrawable);
        List<Intent> launcherBadge = shadowOf(screen.getApplication()).getBroadcastIntents();
        assertEquals(3, launcherBadge.get(launcherBadge.size() - 1).getIntExtra("badge_count", -1));

        // Navigating from the menu closes the drawer and replaces the content fragment with the
        // second page, passing "from menu" as its navigation context; the badge layer survives the
        // swap.
        call(menu, "CFMenuNavigation", "navigate", "second", "from menu");
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        WebView content = webViewIn(screen, R.id.content_frame);
        assertEquals("file:///android_asset/www/second.html", lastJavascript(content));
        assertEquals("from menu", call(content, "CFNavigation", "getNavigationContext"));
        assertEquals("Second", bar.getTitle().toString());
        assertTrue(((LayerDrawable) bar.getNavigationIcon()).findDrawableByLayerId(R.id.ic_badge) instanceof NavigationBadgeDrawable);
    }

    @Test
    public void tabPagesComeBackWithTheirTabsAndGetPermissionResults() throws Exception {
        Activity home = startApp();
        for (String pageId : new String[]{"tabs", "slides"}) {
            call(webView(home), "CFNavigation", "navigate", pageId, null);
            // Each page type's activity is built from its intent and set up, then recreate()
            // destroys and rebuilds it, so the fragments seen after idle() are the restored ones.
            ActivityController<NavigationActivity_> host = Robolectric.buildActivity(NavigationActivity_.class, nextStarted(home)).setup();
            host.recreate();
            idle();
            List<Fragment> pages = pages(host.get().getSupportFragmentManager());
            // Two pages, one per tab, found through the nested child managers.
            assertEquals(2, pages.size());
            for (Fragment page : pages) {
                assertTrue(page.getView().isAttachedToWindow());
            }

            WebView page = pages.get(1).getView().findViewById(R.id.webview);
            // Request code 5 ties the permission request to callback 5; the grant is fed back
            // through the host activity's onRequestPermissionsResult and must reach the nested
            // page as [true].
            call(page, "CFPrivacy_", "requestPermission", 5, "camera");
            PermissionsRequest request = shadowOf(host.get()).getLastRequestedPermission();
            host.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            assertEquals("[true]", resultFor(page, 5).toString());
        }
    }

    /** The page fragments below a manager, at any depth. */
    private static List<Fragment> pages(FragmentManager manager) {
        // Walks depth-first: a page fragment is added before the pages in its own child manager,
        // and fragments that are not pages are still searched below.
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof WebViewFragment) {
                pages.add(fragment);
            }
            pages.addAll(pages(fragment.getChildFragmentManager()));
        }
        return pages;
    }

    private static WebView webViewIn(Activity screen, int containerId) {
        // Finds the WebView by id inside the fragment in the given container; throws if that
        // fragment has no view yet.
        return (WebView) fragment(screen, containerId).getView().findViewById(R.id.webview);
    }

    /** Robolectric draws no frames: the drawer slides as each frame computes its scroll. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give the drawer about 960 ms of simulated time, each frame advancing
        // the slide with computeScroll before the looper clock moves on.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
