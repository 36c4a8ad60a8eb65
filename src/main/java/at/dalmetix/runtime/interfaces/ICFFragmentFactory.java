package at.dalmetix.runtime.interfaces;

import android.support.v4.app.Fragment;

import at.dalmetix.runtime.CFPage;

public interface ICFFragmentFactory {

    /**
     * The fragment that shows the page, chosen by its type.
     */
    Fragment getPageFragment(CFPage page, boolean isNavDrawerPage);
}
