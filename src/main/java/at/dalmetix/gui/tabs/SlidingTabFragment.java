/*
 * Displays a CFTabPage as a TabLayout bound to a ViewPager, with one child page fragment per tab
 * item. initView must run first because it sets mTabItems and mTabAdapter, which the other methods
 * read. TabPagerAdapter creates each child through the runtime's fragment factory and keeps a weak
 * reference to it by position. This lets navigation-bar settings and left/right button clicks be
 * forwarded to the selected tab's fragment. updateAppearance keeps the existing item objects,
 * copying refreshed titles and icons into them before redrawing the tabs.
 */
package at.dalmetix.gui.tabs;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.exceptions.ResourceException;
import at.dalmetix.runtime.utils.RuntimeResources;
import at.eldanex.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tabs)
public class SlidingTabFragment extends BaseFragment {
    @ViewById(R.id.pager)
    ViewPager mViewPager;
    @ViewById(R.id.newTabs)
    TabLayout tabLayout;

    private TabPagerAdapter mTabAdapter;
    /**
     * This is the same list object the typed page returned in initView; updateAppearance edits its
     * items in place, and the adapter and tabs read from it.
     */
    private List<CFTabItem> mTabItems;

    @Override
    public void applyNavigationBarProperties(BaseActivity actionBarActivity, CFPage page) {
        if (mTabItems != null) {
            Fragment selectedFragment = mTabAdapter.getCurrentTabFragment();
            if (selectedFragment != null) {
                BaseFragment contentFragment = (BaseFragment) selectedFragment;
                // Retrieve associated page
                CFPage tabContentPage = contentFragment.getTypedPage() != null ?
                        contentFragment.getTypedPage().getPage() :
                        mTabAdapter.getCurrentTabItem().getContentPage();
                contentFragment.applyNavigationBarProperties((BaseActivity) getActivity(), tabContentPage);
            }
        }
    }

    /**
     * Called from the adapter's first getItem. Because it is posted to the UI thread, it runs
     * after getItem has stored that fragment's reference, so the forward in
     * applyNavigationBarProperties can find it.
     */
    @UiThread
    void dispatchFirstNavBarSettings() {
        final CFPage contentPage = mTabAdapter.getCurrentTabItem().getContentPage();
        applyNavigationBarProperties((BaseActivity) getActivity(), contentPage);
    }

    @Override
    public boolean onRightButtonClicked(String target) {
        Fragment currentPage = mTabAdapter.getCurrentTabFragment();
        if(currentPage instanceof BaseFragment)
            return ((BaseFragment) currentPage).onRightButtonClicked(target);
        else return false;
    }

    @Override
    public boolean onLeftButtonClicked(String target) {
        Fragment currentPage = mTabAdapter.getCurrentTabFragment();
        if(currentPage instanceof BaseFragment)
            return ((BaseFragment) currentPage).onLeftButtonClicked(target);
        else return false;
    }

    @Override
    protected TypedPage createTypedPage() {
        return new CFTabPage(mPage, mRuntime);
    }

    @Override
    protected void updateAppearance() {
        CFTabPage tabPage = (CFTabPage)getTypedPage();
        List<CFTabItem> newItems = tabPage.getItems();
        // Set icon/title to new values where possible
        for (int i = 0; i < mTabItems.size(); i++) {
            CFTabItem oldItem = mTabItems.get(i);
            if(newItems.size() > i) {
                CFTabItem newItem = newItems.get(i);
                oldItem.setIcon(newItem.getIcon());
                oldItem.setTitle(newItem.getTitle());
            }
        }
        updateTabs();
        super.updateAppearance();
    }

    private void updateTabs() {
        // Update tab item icons/label
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(mTabAdapter.getPageTitle(i));
            try {
                Drawable icon = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                // 4 dp is converted to pixels for the icon's right inset; for example, at a
                // display density of 2.0 this is 8 px.
                int buffer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                InsetDrawable insetDrawable = new InsetDrawable(icon, 0, 0, buffer, 0);  // based on how much buffer you need
                tab.setIcon(insetDrawable);
            } catch (ResourceException e) {
                Log.e(getClass().getName(), "Failed to assign icon to tab item, Resource could not be loaded", e);
            }
        }
    }

    private void createTabs() {
        // Registered before the tabs are added, so the selection TabLayout makes when the first
        // tab is added also passes through it. Selecting a tab moves the pager and re-applies
        // navigation-bar settings through applyNavigationBarProperties.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                final CFPage contentPage = mTabItems.get(tab.getPosition()).getContentPage();
                applyNavigationBarProperties((BaseActivity) getActivity(), contentPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager has already filled the layout from the adapter; those tabs are
        // cleared and rebuilt here so each can carry its icon.
        tabLayout.removeAllTabs();
        for(int i = 0; i < mTabAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab().setText(mTabAdapter.getPageTitle(i));
            // Tabs with no icon name get text only; a failed load is logged and leaves the tab
            // without an icon.
            if(!TextUtils.isEmpty(mTabItems.get(i).getIcon())) {
                try {
                    Drawable icon = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                    int buffer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                    InsetDrawable insetDrawable = new InsetDrawable(icon, 0, 0, buffer, 0);  // based on how much buffer you need
                    tab.setIcon(insetDrawable);
                } catch (ResourceException e) {
                    Log.e(getClass().getName(), "Failed to assign icon to tab item, Resource could not be loaded", e);
                }
            }
            tabLayout.addTab(tab);
        }
    }

    @AfterViews
    void initView() {
        CFTabPage tabPage = (CFTabPage)getTypedPage();
        mTabItems = tabPage.getItems();
        mTabAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mTabAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        createTabs();
    }

    @Override
    public void onDestroyView() {
        tabLayout.removeAllTabs();
        super.onDestroyView();
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Created lazily on the first getItem call, so null means no child fragment has been built
         * yet. Entries are weak, so a collected fragment reads as null.
         */
        private Map<Integer, WeakReference<Fragment>> mFragmentReferences = null;


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            CFTabItem tabItem = mTabItems.get(pos);
            CFPage tabPage = tabItem.getContentPage();
            Fragment pageFragmentInstance = mRuntime.getFragmentFactory().getPageFragment(tabPage, false);
            if (pageFragmentInstance instanceof BaseFragment) {
                ((BaseFragment) pageFragmentInstance).setParentBaseFragment(SlidingTabFragment.this);
            }
            WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(pageFragmentInstance);
            // Creating the map marks the first getItem call for this adapter, so the first tab's
            // navigation-bar settings are dispatched once per adapter.
            if (mFragmentReferences == null) {
                mFragmentReferences = new HashMap<>();
                dispatchFirstNavBarSettings();
            }
            mFragmentReferences.put(pos, fragmentWeakReference);
            return pageFragmentInstance;
        }

        public CFTabItem getCurrentTabItem() {
            final int currentTabIndex = tabLayout.getSelectedTabPosition();
            return mTabItems.get(currentTabIndex);
        }

        public Fragment getCurrentTabFragment() {
            final int currentTabIndex = tabLayout.getSelectedTabPosition();
            WeakReference<Fragment> ref = mFragmentReferences != null ? mFragmentReferences.get(currentTabIndex) : null;
            return ref != null ? ref.get() : null;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            CFTabItem tabItem = mTabItems.get(pos);
            return tabItem.getTitle();
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }
    }
}
