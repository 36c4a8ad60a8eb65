/*
 * Hosts a DrawerLayout with a content frame and a drawer frame, filled from the page's drawer
 * definition once the views are bound. Later navigations replace only the content frame. They
 * arrive through the inner INavigation, which is registered after injection and forwards to
 * navigateOnUiThread. That method swaps the content fragment, locks the drawer for sliding-tab
 * pages, refreshes the badged toolbar icon and closes the drawer. Toolbar button clicks and
 * navigation bar properties are passed on to the current content fragment. The menu navigation is
 * unregistered on destroy unless the activity reported landscape at injection time.
 */
package at.dalmetix.gui.navdrawer;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.appbadge.AppBadgeManager;
import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.INavigation;
import at.dalmetix.runtime.utils.LocalFileAccess;
import at.eldanex.R;

import java.io.Serializable;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(value = R.layout.fragment_navdrawer)
public class NavDrawerFragment extends BaseFragment {
    // Fields
    private Fragment mMainContentFrame = null;
    /**
     * Holds the page most recently navigated to. While sliding tabs are shown it keeps the
     * requested page even though the sliding-tab page is what gets displayed, so the icon colour
     * still follows the requested page.
     */
    private CFPage mMainContentPage = null;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawer_frame)
    ViewGroup mDrawerFrame;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @Pref
    AppPreferences_ mAppPrefs;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created once per fragment instance and registered in initNavigation, so every menu
     * navigation is routed to this fragment.
     */
    private final INavigation mMenuNavigation = new NavDrawerNavigation();
    /**
     * Only set when the host is a RuntimeActivity; for any other activity it stays false, and
     * onDestroy then always clears the menu navigation.
     */
    private boolean isOrientationLandscape = false;

    // Inits
    @AfterInject
    void initNavigation() {
        // handle orientation
        if (this.getActivity() instanceof RuntimeActivity) {
            this.isOrientationLandscape = ((RuntimeActivity) this.getActivity()).isOrientationLandscape();
        }
        this.setMenuNavigation(this.mMenuNavigation);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Drawable getDrawableAndSetBadges(CFPage newPage) {
        int textColor = Color.BLACK; // default
        // The icon takes the text colour of the page header's left button and falls back to black
        // when the page has no header or no left button.
        if (newPage.getPageHeader() != null &&
                newPage.getPageHeader().getLeftButton() != null) {
            textColor = newPage.getPageHeader().getLeftButton().getTextColor();
        }
        Drawable drawerArrow = LocalFileAccess.getDrawableById(this.getActivity(), R.drawable.ic_navigation_drawer_badged);
        drawerArrow.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        // Set badges
        LayerDrawable layerBadged = (LayerDrawable) drawerArrow;
        // The same stored count feeds both the drawer badge and AppBadgeManager below.
        int newCount = this.mPrefs.badgeCount().get();
        if (layerBadged != null) {
            // Gives this layer drawable its own state before its badge layer is swapped.
            layerBadged.mutate();

            Drawable toReuse = layerBadged.findDrawableByLayerId(R.id.ic_badge);
            NavigationBadgeDrawable badge;

            // An existing NavigationBadgeDrawable in the ic_badge layer is reused. Otherwise a new
            // one is created. In both cases it receives the current count and is put back into
            // that layer.
            if (toReuse != null && toReuse instanceof NavigationBadgeDrawable){
                badge = (NavigationBadgeDrawable) toReuse;
            } else {
                badge = new NavigationBadgeDrawable(this.getActivity());
            }

            badge.updateCount(newCount);
            layerBadged.setDrawableByLayerId(R.id.ic_badge, badge);
        }

        AppBadgeManager.updateCount(this.getActivity(), newCount);

        return drawerArrow;
    }

    @UiThread
    void navigateOnUiThread(CFPage newPage, Serializable navigationContext, Fragment fragmentSourceFrame, int resultRequestCode) {
        if (newPage != null) {
            // Keep track of the actual background Page
            this.mMainContentPage = newPage;

            // Enable/disable virtual navigation drawer depending if this is a slidingtab or not
            if (newPage.getType().equals("slidingtab")) {
                // Lock drawer if it is a slidingtab
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                // Any non-sliding-tab page unlocks the drawer again, undoing a lock left by an
                // earlier sliding-tab page.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            // If sliding tabs are shown, set the new page as tab content and show the sliding tab page instead
            if (CFSlidingTabFragment.isSlidingTabs) {
                // For example, navigating to page X while tabs are shown puts X into the current
                // tab and shows a fresh fragment for the sliding-tab page in the content frame.
                // mMainContentPage still refers to X.
                CFSlidingTabFragment.setCurrentSlidingTabContent(this.mMainContentPage);
                newPage = CFSlidingTabFragment.slidingTabPage;
            }

            // Replace the content fragment
            this.mMainContentFrame = this.mRuntime.getFragmentFactory().getPageFragment(newPage, false);
            // The context reaches the new fragment under the "mNavigationContext" argument key,
            // and a Bundle is created first if the fragment has no arguments yet.
            if (navigationContext != null) {
                Bundle args = this.mMainContentFrame.getArguments();
                if (args == null) {
                    args = new Bundle();
                    this.mMainContentFrame.setArguments(args);
                }
                args.putSerializable("mNavigationContext", navigationContext);
            }
            ((BaseFragment) this.mMainContentFrame).setParentBaseFragment(this);
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, this.mMainContentFrame);
            // The replacement stays off the back stack, so Back does not return to the previous
            // content page.
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();

            // Update toggle button
            Drawable drawerArrow = getDrawableAndSetBadges(this.mMainContentPage);
            // The icon is rebuilt for every navigation, so both its colour and the badge count
            // follow the new page.
            this.mDrawerToggle.setHomeAsUpIndicator(drawerArrow);

            // Update navigation bar properties
            if (this.mMainContentFrame instanceof BaseFragment) {
                // The page passed here is ignored by this class's override, which uses the content
                // fragment's own page instead.
                this.applyNavigationBarProperties((BaseActivity) this.getActivity(), this.mPage);
            }

            // Close the drawer
            mDrawer.closeDrawer(mDrawerFrame);
        }
    }

    // Overrides
    @Override
    protected TypedPage createTypedPage(){
        // Ties the typed page to this fragment's page and runtime, which initViews needs in order
        // to resolve the main and drawer pages.
        return new CFNavDrawerPage(this.mPage, this.mRuntime);
    }

    @AfterViews
    void initViews() {
        // Set ActionBar
        ((AppCompatActivity) this.getActivity()).setSupportActionBar(this.mToolbar);

        // Get pageObject from TypedPage
        CFNavDrawerPage navDrawerPage = (CFNavDrawerPage) this.getTypedPage();
        Log.d("CFLOG", "-------navDrawerPage ------ ");

        // Add fragments to respective division
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();

        // mainPage
        this.mMainContentPage = navDrawerPage.getMainPage();
        // The main page comes from the "mainpage" attribute of the drawer definition. The drawer
        // page, created next with the flag set to true, comes from "drawerpage".
        this.mMainContentFrame = this.mRuntime.getFragmentFactory().getPageFragment(this.mMainContentPage, false);

        // drawerPage
        Fragment drawerFragment = this.mRuntime.getFragmentFactory().getPageFragment(navDrawerPage.getDrawerPage(), true);
        ((BaseFragment)drawerFragment).setParentBaseFragment(this);

        ((BaseFragment) this.mMainContentFrame).setParentBaseFragment(this);
        // Both frames are filled in a single transaction without a back stack entry.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, this.mMainContentFrame);
        fragmentTransaction.replace(R.id.drawer_frame, drawerFragment);
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();

        // Register DrawerToggle
        this.mDrawerToggle = new ActionBarDrawerToggle(this.getActivity(), this.mDrawer, 0, 0) {
            // The drawer fragment is marked inactive when the drawer closes and active when it
            // opens, so it only counts as active while visible.
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                v.invalidate();
                ((WebViewFragment) drawerFragment).setIsActive(false);
            }

            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
                v.invalidate();
                // Hiding and reshowing the drawer frame forces it to be laid out and drawn again
                // each time the drawer opens.
                mDrawerFrame.setVisibility(View.GONE);
                mDrawerFrame.setVisibility(View.VISIBLE);
                ((WebViewFragment) drawerFragment).setIsActive(true);
            }
        };

        // With the drawer indicator disabled in onResume, the toggle sends navigation icon taps to
        // this listener, which opens or closes the start drawer.
        this.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDrawer.isDrawerVisible(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // The toggle must be registered as a listener for its open and close callbacks to run.
        this.mDrawer.addDrawerListener(this.mDrawerToggle);

        // Apply navigation bar properties of the main page
        if (this.mMainContentFrame instanceof BaseFragment) {
            ((BaseFragment) this.mMainContentFrame).applyNavigationBarProperties((BaseActivity) this.getActivity(), this.mMainContentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity)this.getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        // Update navigation Icon
        Drawable drawerArrow = getDrawableAndSetBadges(this.mMainContentPage);
        // Rebuilding the icon on every resume picks up badge count changes made while the fragment
        // was paused.
        this.mDrawerToggle.setHomeAsUpIndicator(drawerArrow);

        // Disabling the built-in indicator keeps the custom badged icon set above in place of the
        // default hamburger arrow.
        this.mDrawerToggle.setDrawerIndicatorEnabled(false);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        this.mDrawerToggle.syncState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // handle orientation
        if (!this.isOrientationLandscape) {
            // In landscape the menu navigation stays registered after destroy.
            this.setMenuNavigation(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The home item toggles the drawer and always reports itself as handled. Every other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawer.isDrawerOpen(mDrawerFrame)) {
                mDrawer.closeDrawer(mDrawerFrame);
            } else {
                mDrawer.openDrawer(mDrawerFrame);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onRightButtonClicked(String fnName) {
        // Button clicks go to whichever content fragment is currently shown. The result is false
        // when that fragment is not a BaseFragment.
        if (this.mMainContentFrame instanceof BaseFragment) {
            return ((BaseFragment)this.mMainContentFrame).onRightButtonClicked(fnName);
        } else {
            return false;
        }
    }

    @Override
    public boolean onLeftButtonClicked(String fnName) {
        // Same forwarding as for the right button.
        if (this.mMainContentFrame instanceof BaseFragment) {
            return ((BaseFragment)this.mMainContentFrame).onLeftButtonClicked(fnName);
        } else {
            return false;
        }
    }

    @Override
    public void applyNavigationBarProperties(BaseActivity a, CFPage p) {
        // Pass the main content's page on to the main content fragment
        CFPage contentPage;
        // Does nothing before a content fragment exists. Otherwise the content fragment's own
        // typed page is preferred, and mMainContentPage is used when it has none.
        if (this.mMainContentFrame != null) {
            if (((BaseFragment) this.mMainContentFrame).getTypedPage() != null) {
                contentPage = ((BaseFragment) this.mMainContentFrame).getTypedPage().getPage();
            } else {
                contentPage = this.mMainContentPage;
            }
            ((BaseFragment) this.mMainContentFrame).applyNavigationBarProperties((BaseActivity) this.getActivity(), contentPage);
        }
    }

    public Toolbar getToolbar() {
        return this.mToolbar;
    }

    /**
     * Supports forward navigation only. navigateBack just logs a warning and leaves the current
     * content in place.
     */
    private class NavDrawerNavigation implements INavigation {
        @Override
        public void navigate(CFPage newPage, Serializable navigationContext, Fragment fragmentSourceFrame, int resultRequestCode) {
            NavDrawerFragment.this.navigateOnUiThread(newPage, navigationContext, fragmentSourceFrame, resultRequestCode);
        }

        @Override
        public void navigateBack(Serializable navigationResult) {
            Log.w(getClass().getName(), "Tried to navigate backwards using Menu Navigation. This is not supported");
        }
    }
}
