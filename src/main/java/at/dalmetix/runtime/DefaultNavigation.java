package at.dalmetix.runtime;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.interfaces.INavigation;

import java.io.Serializable;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Navigation between screens: each page opens in its own NavigationActivity, and going back
 * finishes the current one with a result.
 */
@EBean
public class DefaultNavigation implements INavigation {

    @RootContext
    Activity mActivity;

    /**
     * Runs at once on the UI thread and is posted to it from any other thread. With a source
     * fragment the new screen is started for its result (WebViewFragment.REQUEST_CODE_NAVIGATION).
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void navigate(CFPage page, Serializable navigationContext, Fragment source, int flags) {
        if (source != null) {
            NavigationActivity_.intent(source).mPage(page).mNavigationContext(navigationContext).flags(flags)
                    .startForResult(WebViewFragment.REQUEST_CODE_NAVIGATION);
        } else {
            NavigationActivity_.intent(mActivity).mPage(page).mNavigationContext(navigationContext).flags(flags)
                    .start();
        }
    }

    /**
     * The result reaches the previous screen under "navigationResult", where
     * RuntimeActivity.onActivityResult reads it.
     */
    @Override
    public void navigateBack(Serializable navigationResult) {
        mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("navigationResult", navigationResult));
        mActivity.finish();
    }
}
