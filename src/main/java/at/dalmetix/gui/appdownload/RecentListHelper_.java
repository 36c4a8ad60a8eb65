/*
 * Supplies one process-wide instance of the helper, built lazily from the application context.
 * init_ gives that instance its preference wrapper.
 */
package at.dalmetix.gui.appdownload;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentListHelper_
        extends RecentListHelper {

    private Context context_;
    private static RecentListHelper_ instance_;

    private RecentListHelper_(Context context) {
        context_ = context;
    }

    /**
     * The first call creates the instance and runs init_ with the view notifier temporarily
     * cleared, then restores it. Later calls return that same object whatever context they pass.
     * The check is not synchronized.
     */
    public static RecentListHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps the singleton from holding on to the calling
            // activity.
            instance_ = new RecentListHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mRecentList = new RecentList_(context_);
    }

}
