/*
 * Builds the fragment that shows a page, chosen by the page's type string. "html" gives a web view
 * fragment and also passes on the nav-drawer flag. "tab", "navdrawer" and "slidingtab" each give
 * their own fragment with only the page set. Any other type returns null. Each fragment is made
 * through its generated builder, and the factory is a singleton bean.
 */
package at.dalmetix.runtime;

import android.support.v4.app.Fragment;

import at.dalmetix.gui.navdrawer.NavDrawerFragment_;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment_;
import at.dalmetix.gui.tabs.SlidingTabFragment_;
import at.dalmetix.gui.webview.WebViewFragment_;
import at.dalmetix.runtime.interfaces.ICFFragmentFactory;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CFFragmentFactory implements ICFFragmentFactory {


    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getPageFragment(CFPage page, boolean isNavDrawerPage) {

        // The comparisons are exact and case-sensitive, so "HTML" falls through to null. A null
        // type throws NullPointerException, because equals is called on it. isNavDrawerPage is
        // used only in the html branch.
        return page.getType().equals("html") ?
                WebViewFragment_
                        .builder()
                        .mPage(page)
                        .mIsNavDrawerPage(isNavDrawerPage)
                        .build()
                : page.getType().equals("tab") ?
                SlidingTabFragment_
                        .builder()
                        .mPage(page)
                        .build() :
                page.getType().equals("navdrawer") ?
                        NavDrawerFragment_
                                .builder()
                                .mPage(page)
                                .build() :
                        page.getType().equals("slidingtab") ?
                                CFSlidingTabFragment_
                                        .builder()
                                        .mPage(page)
                                        .build() :
                                null;
    }
}
