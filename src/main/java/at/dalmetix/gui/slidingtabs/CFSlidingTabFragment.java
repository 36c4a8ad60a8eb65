/*
 * Shows a page as a row of tabs over a ViewPager whose pages are child fragments built from each
 * tab item's content page. After the views bind, initView reads the items from CFSlidingTabPage,
 * wires adapter, pager and TabLayout, rebuilds the tabs with icons and moves to the starting tab.
 * Navigation-bar setup and left/right button clicks are forwarded to the fragment of the selected
 * tab. Static fields carry the selected position and its content page across view re-creation, and
 * CFSlidingTabPage reads them back when it picks the starting tab and builds its items.
 */
package at.dalmetix.gui.slidingtabs;

import android.content.Context;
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

@EFragment(R.layout.fragment_slidingtabs)
public class CFSlidingTabFragment extends BaseFragment {

    @ViewById(R.id.slidingTabs)
    TabLayout tabLayout;

    @ViewById(R.id.pager)
    ViewPager mViewPager;
    private List<CFSlidingTabItem> mTabItems;
    private TabPagerAdapter mTabAdapter;

    /**
     * Static, so it reflects the latest initView (true) or onDestroyView (false) of any instance.
     */
    public static boolean isSlidingTabs;
    /**
     * Selected index as last recorded by getCurrentTabFragment; onDestroyView copies it into
     * currentSlidingTabPosition.
     */
    private static int currentTabPosition;
    /**
     * Same index, read by CFSlidingTabPage.readItems to pick the item that gets
     * currentSlidingTabContent.
     */
    public static int tabPosition;
    /**
     * Set true by CFSlidingTabPage.getSelectedTabIndex once it finds a tabview element; from then
     * on the saved position and content replace the page definition.
     */
    public static boolean isSlidingPosition = false;
    public static String slidingTabPageId = "";
    public static CFPage slidingTabPage;
    public static CFPage currentSlidingTabContent;
    public static Context context;
    /**
     * Returned as the starting tab by getSelectedTabIndex while isSlidingPosition is set.
     */
    public static int currentSlidingTabPosition;


    public void setIsSlidingTabs(boolean b){
        isSlidingTabs = b;
    }

    public void setCurrentTabPosition(int tabPos){
        currentTabPosition = tabPos;
    }

    public static int getCurrentTabPosition(){
        return currentTabPosition;
    }

    public static void setCurrentSlidingTabContent(CFPage content){
        currentSlidingTabContent = content;
    }

    public static CFPage getCurrentSlidingTabContent(){
        return currentSlidingTabContent;
    }


    //region update navigation bar
    @Override
    public void applyNavigationBarProperties(final BaseActivity actionBarActivity, final CFPage page) {
        final Fragment selectedFragment;
        // Only a page of type slidingtab is remembered here; beyond this check the argument is
        // unused, since the content page comes from the selected child fragment.
        if(page.getType().equals("slidingtab")) {
            slidingTabPageId = page.getId();
            slidingTabPage = page;

        }
        // mTabItems stays null until initView runs, so earlier calls do nothing more.
        if (mTabItems != null){
            selectedFragment = mTabAdapter.getCurrentTabFragment();
            // Null when the adapter hasn't built the selected page yet or its fragment was
            // collected.
            if (selectedFragment != null) {
                BaseFragment contentFragment;
                contentFragment = (BaseFragment) selectedFragment;
                CFPage contentPage;

                if(contentFragment.getTypedPage() != null) {
                    //Hier immer der der selektierte tab page angesprochen wird....
                    contentPage = contentFragment.getTypedPage().getPage();
                }else{
                    // Used when the child fragment has no typed page yet.
                    contentPage = mTabAdapter.getCurrentTabItem().getContentPage();
                }
                // Stored statically so readItems can put this page back on the selected tab after
                // the view is rebuilt.
                setCurrentSlidingTabContent(contentPage);
                contentFragment.applyNavigationBarProperties((BaseActivity) getActivity(), contentPage);
            }
        }
    }
    /**
     * Runs on the UI thread through AndroidAnnotations; getItem calls it once per adapter, when
     * the first page is built, so the bar matches the starting tab.
     */
    @UiThread
    void dispatchFirstNavBarSettings(){
        CFPage contentPage = mTabAdapter.getCurrentTabItem().getContentPage();
        applyNavigationBarProperties((BaseActivity) getActivity(), contentPage);
    }

    /**
     * Forwarded to the selected tab's fragment; false when that fragment doesn't exist yet or
     * isn't a BaseFragment.
     */
    @Override
    public boolean onRightButtonClicked(String functionName) {
        Fragment currentPage = mTabAdapter.getCurrentTabFragment();
        if( currentPage instanceof BaseFragment ) {
            return ((BaseFragment)currentPage).onRightButtonClicked(functionName);
        }
        return false;
    }

    @Override
    public boolean onLeftButtonClicked(String functionName) {
        Fragment currentPage = mTabAdapter.getCurrentTabFragment();
        if( currentPage instanceof BaseFragment ) {
            return ((BaseFragment)currentPage).onLeftButtonClicked(functionName);
        }
        return false;
    }
    //endregion

    @Override
    protected TypedPage createTypedPage() {
        return new CFSlidingTabPage(mPage, mRuntime);
    }

    @Override
    protected void updateAppearance() {
        // Copies by index: with 3 old and 2 new items, items 0 and 1 take the new title and icon,
        // item 2 keeps its own, and new items past the old count are ignored.
        final CFSlidingTabPage tabPage = (CFSlidingTabPage)getTypedPage();
        List<CFSlidingTabItem> newItems = tabPage.getItems();
        CFSlidingTabItem oldItem;
        for(int i = 0; i < mTabItems.size(); i ++){
            oldItem = mTabItems.get(i);
            if(newItems.size() > i){
                CFSlidingTabItem newItem = newItems.get(i);
                oldItem.setIcon(newItem.getIcon());
                oldItem.setTitle(newItem.getTitle());
            }

        }
        updateTabs();
        super.updateAppearance();
    }

    /**
     * Rewrites title and icon of each existing tab in place; tab count and order stay as
     * createTabs made them. A failed icon load only logs, leaving that tab's earlier icon.
     */
    private void updateTabs(){
        for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(mTabAdapter.getPageTitle(i));
            try {
                Drawable icon = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                // 4 dp in truncated whole pixels, e.g. 8 px at density 2.0, 6 px at 1.5; the inset
                // pads only the icon's right side.
                int buffer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
                InsetDrawable insetDrawable = new InsetDrawable(icon, 0, 0, buffer, 0);

                tab.setIcon(insetDrawable);
            }catch(ResourceException e){
                Log.e(getClass().getName(),"Failed to assign icon to tab item, Resource could not be loaded",e);
            }
        }
    }

    /**
     * Runs after setupWithViewPager and replaces the title-only tabs that call created with tabs
     * that can also carry icons.
     */
    private void createTabs(){
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the tab, then applies the nav bar for that tab's
                // content page.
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
        tabLayout.removeAllTabs();
        for( int i = 0; i < mTabAdapter.getCount(); i++ ){
            TabLayout.Tab tab = tabLayout.newTab().setText(mTabAdapter.getPageTitle(i));
            // No load is tried for an empty icon name, and a failed load only logs, so the tab is
            // still added with its title.
            if( !TextUtils.isEmpty(mTabItems.get(i).getIcon())) {
                try {
                    Drawable icon = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                    int buffer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
                    InsetDrawable insetDrawable = new InsetDrawable(icon, 0, 0, buffer, 0);

                    tab.setIcon(insetDrawable);
                }catch(ResourceException e){
                    Log.e(getClass().getName(),"Failed to assign icon to tab item, Resource could not be loaded",e);
                }
            }
            tabLayout.addTab(tab);
        }
    }

    @AfterViews
    void initView() {
        setIsSlidingTabs(true);
        // The cast holds because createTypedPage builds a CFSlidingTabPage.
        CFSlidingTabPage tabPage = (CFSlidingTabPage) getTypedPage();
        mTabItems = tabPage.getItems();
        // The pages are this fragment's children, so they leave and come back with it.
        mTabAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mTabAdapter);

        // This also adds one tab per adapter page, which createTabs then rebuilds.
        tabLayout.setupWithViewPager(mViewPager);

        createTabs();

        // Comes from the page definition the first time and from the saved position afterwards;
        // see getSelectedTabIndex.
        mViewPager.setCurrentItem(tabPage.getSelectedTabIndex());

    }

    @Override
    public void onDestroyView() {
        setIsSlidingTabs(false);
        // Saves the tab last recorded by getCurrentTabFragment so the next getSelectedTabIndex can
        // restore it.
        currentSlidingTabPosition = getCurrentTabPosition();
        tabLayout.removeAllTabs();

        super.onDestroyView();
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages; weak references let the map find
     * live page fragments without keeping them alive.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer,WeakReference<Fragment>> mFragmentReferences = null;

        public TabPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            CFSlidingTabItem tabItem = mTabItems.get(pos);
            final CFPage tabPage = tabItem.getContentPage();
            Fragment fragment = mRuntime.getFragmentFactory().getPageFragment(tabPage, false );
            WeakReference<Fragment> r = new WeakReference<Fragment>(fragment);
            // The map is created on the first page built, which also schedules the initial nav-bar
            // update exactly once per adapter.
            if( mFragmentReferences == null ) {
                mFragmentReferences = new HashMap<Integer,WeakReference<Fragment>>();
                dispatchFirstNavBarSettings();
            }
            mFragmentReferences.put(pos, r);
            return fragment;
        }

        public CFSlidingTabItem getCurrentTabItem(){
            // Expects a selected tab; the index goes straight into mTabItems.
            final int currentTabIndex = CFSlidingTabFragment.this.tabLayout.getSelectedTabPosition();
            return mTabItems.get(currentTabIndex);
        }

        public Fragment getCurrentTabFragment(){
            final int currentTabIndex = CFSlidingTabFragment.this.tabLayout.getSelectedTabPosition();
            // Besides finding the fragment, records the selected index in both static position
            // fields.
            setCurrentTabPosition(CFSlidingTabFragment.this.tabLayout.getSelectedTabPosition());
            tabPosition = CFSlidingTabFragment.this.tabLayout.getSelectedTabPosition();

            // Null when no fragment was made for this index, its reference was cleared, or no tab
            // is selected (index -1).
            WeakReference<Fragment> r = mFragmentReferences != null ? mFragmentReferences.get(currentTabIndex) : null;
            return r != null ? r.get() : null;
        }

        /**
         * For items built by readItems, an empty title has already been replaced by the content
         * page's title.
         */
        @Override
        public CharSequence getPageTitle(int pos) {
            CFSlidingTabItem tabItem = mTabItems.get(pos);
            return tabItem.getTitle();
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }
    }
}
