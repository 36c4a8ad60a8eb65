/*
 * Base for fragments that show a runtime page. It holds the page definition and a typed page built
 * from it, reaches navigation state through the hosting RuntimeActivity, and styles the action bar
 * from the page header. Fragments can be chained through a parent link, and page lookups and
 * appearance refreshes walk up that chain to the outermost fragment. Right header buttons captured
 * while styling the bar become menu items on the next options menu build, and clicks go to
 * overridable callbacks.
 */
package at.dalmetix.gui.base;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFPage.CFHeaderButton;
import at.dalmetix.runtime.CFRuntime;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.exceptions.ResourceException;
import at.dalmetix.runtime.facebook.FacebookFragment;
import at.dalmetix.runtime.facebook.FacebookFragment_;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.dalmetix.runtime.interfaces.INavigation;
import at.dalmetix.runtime.utils.RuntimeResources;
import at.eldanex.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public abstract class BaseFragment extends Fragment {
    /**
     * initTypedPage reads this page's id, so the argument must be set before injection completes.
     */
    @FragmentArg
    protected CFPage mPage;
    @FragmentArg
    protected Serializable mNavigationContext;

    @Bean(CFRuntime.class)
    protected ICFRuntime mRuntime;

    @Pref
    protected AppPreferences_ mPrefs;

    /**
     * Kept in saved instance state, so a recreated fragment gets the typed page back instead of
     * rebuilding it from XML.
     */
    @InstanceState
    protected TypedPage mTypedPage;

    protected CFSlidingTabFragment slidingTabsFragment;

    protected FacebookFragment mFacebookFragment;

    private BaseFragment mParentFragment;

    /**
     * Filled in applyNavigationBarProperties and turned into menu items in onCreateOptionsMenu.
     */
    protected ArrayList<CFHeaderButton> mHeaderButtonList;

    /**
     * Static and shared by every fragment; it ends up holding the last button added in the most
     * recent menu build.
     */
    public static CFHeaderButton lastRightButton;

    /**
     * Falls back to the activity's context only when no argument was given. It returns null when
     * the host is not a RuntimeActivity, as do the other activity-backed getters below.
     */
    protected Serializable getNavigationContext() {
        if (mNavigationContext != null) {
            return mNavigationContext;
        } else if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity)getActivity()).getNavigationContext();
        } else {
            return null;
        }
    }

    protected Serializable getNavigationResult() {
        if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity)getActivity()).getNavigationResult();
        } else {
            return null;
        }
    }

    protected INavigation getMenuNavigation() {
        if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity)getActivity()).getMenuNavigation();
        } else {
            return null;
        }
    }

    protected void setMenuNavigation(INavigation navigation) {
        if (getActivity() instanceof RuntimeActivity) {
            ((RuntimeActivity)getActivity()).setMenuNavigation(navigation);
        }
    }

    protected INavigation getNavigation() {
        if (getActivity() instanceof RuntimeActivity) {
            return ((RuntimeActivity)getActivity()).getNavigation();
        } else {
            return null;
        }
    }

    public void setParentBaseFragment(BaseFragment f) {
        mParentFragment = f;
    }

    public BaseFragment getParentBaseFragment() {
        return mParentFragment;
    }

    public TypedPage getTypedPage() {
        return mTypedPage;
    }

    /**
     * Targets the fragment in the parent chain whose page id matches, and does nothing if none
     * matches. With a given typed page it adopts that page's definition. Otherwise it loads the
     * page from the runtime, stamps the transition on it, and builds a fresh typed page with the
     * target fragment's createTypedPage.
     */
    protected void setTypedPage(String pageId, TypedPage typedPage, String transition) {
        BaseFragment fragment = findFragment(pageId);
        if (fragment != null) {
            if (typedPage != null) {
                fragment.mPage = typedPage.getPage();
            } else {
                fragment.mPage = mRuntime.getPage(pageId);
                fragment.mPage.setTransition(transition);
                typedPage = fragment.createTypedPage();
            }
            fragment.mTypedPage = typedPage;
        }
    }

    /**
     * Checks this fragment first, then recurses through the parents. It returns null when no page
     * id along the chain equals pageId; a fragment with no page is skipped.
     */
    private BaseFragment findFragment(String pageId) {
        BaseFragment fragment = null;
        if (mPage != null && mPage.getId().equals(pageId)) {
            fragment = this;
        } else {
            BaseFragment parent = getParentBaseFragment();
            if (parent != null) {
                fragment = parent.findFragment(pageId);
            }
        }

        return fragment;
    }

    /**
     * Only the fragment without a parent applies the action bar, so the bar reflects the outermost
     * page.
     */
    protected void refreshStack() {
        if (getParentBaseFragment() != null) {
            getParentBaseFragment().refreshStack();
        } else {
            updateAppearance();
        }
    }

    /**
     * With REUSE the method runs immediately when already on the UI thread, and otherwise is
     * posted to it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateAppearance() {
        // The cast requires the host to be a BaseActivity.
        applyNavigationBarProperties((BaseActivity)getActivity(), mPage);
    }

    protected abstract TypedPage createTypedPage();

    protected TypedPage findPageInHierarchy(String pageId) {
        BaseFragment fragment = findFragment(pageId);

        return fragment != null ? fragment.mTypedPage : null;
    }

    /**
     * When header buttons exist, the menu is cleared, right_button is inflated, and one item is
     * added per button with its text and an optional asset icon. A failed icon load is logged and
     * the item keeps its text only. With a null or empty list, the menu from super stays
     * unchanged.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mHeaderButtonList != null && mHeaderButtonList.size() > 0){
            menu.clear();
            inflater.inflate(R.menu.right_button, menu);
            for (int i = 0; i < mHeaderButtonList.size(); i++) {
                final CFHeaderButton rightButton = mHeaderButtonList.get(i);
                lastRightButton = rightButton;
                MenuItem item = menu.add(rightButton.getText());
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setTitle(rightButton.getText());
                if (!TextUtils.isEmpty(rightButton.getIcon())) {
                    try {
                        item.setIcon(RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), rightButton.getIcon()));
                    } catch (ResourceException exc) {
                        Log.e(this.getClass().getName(), "Could not set right button image", exc);
                    }
                }
                // Each listener captures its own button, so a click passes that button's function
                // string to onRightButtonClicked.
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        BaseFragment.this.onRightButtonClicked(rightButton.getFunction());
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Returns false by default; subclasses override it to handle header button functions.
     */
    public boolean onRightButtonClicked(String function) {
        return false;
    }

    public boolean onLeftButtonClicked(String function) {
        return false;
    }

    public void onHomeButtonClicked() {}

    @AfterInject
    protected void restoreTypedPage() {
        if (mTypedPage != null && mTypedPage.getRuntime() == null) {
            mTypedPage.setRuntime(mRuntime);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu before super runs. A headless Facebook fragment is added under
        // the tag "facebook", unless the manager already holds one (restored with the page), and
        // its commit runs asynchronously.
        setHasOptionsMenu(true);
        FragmentManager fm = this.getFragmentManager();
        mFacebookFragment = (FacebookFragment) fm.findFragmentByTag("facebook");
        if (mFacebookFragment == null) {
            mFacebookFragment = new FacebookFragment_();
            fm.beginTransaction().add(mFacebookFragment, "facebook").commit();
        }
        super.onCreate(savedInstanceState);
    }

    @AfterInject
    protected void initTypedPage() {
        // When nothing was restored or set, the page is built through createTypedPage; the log
        // lines require mPage to be non-null on both branches.
        if (mTypedPage == null) {
            Log.i(this.getClass().getName(), "Loading Page " + mPage.getId() + " from XML");
            mTypedPage = createTypedPage();
        } else {
            Log.i(this.getClass().getName(), "Page " + mPage.getId() + " is already set externally");
            if (mTypedPage.getRuntime() == null) {
                mTypedPage.setRuntime(mRuntime);
            }
        }
    }

    /**
     * Logs and returns early when the action bar or page is missing. Header styling is skipped for
     * a page with id "nav" (any case) or without a header, but the activity title is still set at
     * the end. A background image takes precedence over a background colour, and a colour of 0
     * counts as unset.
     */
    public void applyNavigationBarProperties(BaseActivity actionBarActivity, CFPage page) {
        ActionBar actionBar = actionBarActivity.getSupportActionBar();

        if (actionBar == null || page == null) {
            Log.e(this.getClass().getName(), "Could not retrieve action bar");
            return;
        }

        if (page.getPageHeader() != null && !page.getId().equalsIgnoreCase("nav")) {
            if (!TextUtils.isEmpty(page.getPageHeader().getBackgroundImage())) {
                try {
                    actionBar.setBackgroundDrawable(RuntimeResources.loadBitmapDrawableFromAssets(actionBarActivity, page.getPageHeader().getBackgroundImage()));
                } catch (ResourceException e) {
                    Log.e(BaseFragment.this.getClass().getName(), "Could not apply page background image", e);
                }
            } else if (page.getPageHeader().getBackgroundColor() != 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(page.getPageHeader().getBackgroundColor()));
            }

            // A title image replaces the text title. If loading it fails, the error is logged and
            // the earlier logo and title flags stay as they were.
            if (!TextUtils.isEmpty(page.getPageHeader().getTitleImage())) {
                try {
                    actionBar.setLogo(RuntimeResources.loadBitmapDrawableFromAssets(actionBarActivity, page.getPageHeader().getTitleImage()));
                    actionBar.setDisplayUseLogoEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(false);
                } catch (ResourceException e) {
                    Log.e(BaseFragment.this.getClass().getName(), "Could not apply page title image", e);
                }
            } else {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // The colour span covers the whole title, from index 0 to its length.
            if (page.getPageHeader().getTitleColor() != 0) {
                Spannable text = new SpannableString(page.getTitle());
                text.setSpan(new ForegroundColorSpan(page.getPageHeader().getTitleColor()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(text);
            }

            // The list is stored before invalidating the menu, because the rebuild in
            // onCreateOptionsMenu reads it.
            mHeaderButtonList = page.getPageHeader().getRightButtonList();
            actionBarActivity.supportInvalidateOptionsMenu();

            CFHeaderButton leftButton = page.getPageHeader().getLeftButton();
            if (leftButton != null) {
                // getIcon must be non-null here; an empty string leaves the up indicator as it is.
                if(!(leftButton.getIcon().equalsIgnoreCase(""))) {
                    try {
                        actionBar.setHomeAsUpIndicator(RuntimeResources.loadBitmapDrawableFromAssets(actionBarActivity, leftButton.getIcon()));
                    } catch (ResourceException e) {
                        e.printStackTrace();
                    }
                }
                // Tints whatever navigation icon the toolbar currently shows, which can be the
                // icon just set above, and sets it again as the up indicator. This applies only
                // for a non-zero colour and a NavigationActivity host.
                if (leftButton.getTextColor() != 0 && getActivity() instanceof NavigationActivity) {
                    Drawable arrow = ((NavigationActivity)getActivity()).getToolbar().getNavigationIcon();
                    if (arrow != null) {
                        arrow.setColorFilter(leftButton.getTextColor(), PorterDuff.Mode.SRC_ATOP);
                        actionBar.setHomeAsUpIndicator(arrow);
                    }
                }
            }
        }

        actionBarActivity.setTitle(page.getTitle());
    }
}
