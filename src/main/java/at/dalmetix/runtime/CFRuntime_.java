package at.dalmetix.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFRuntime_
    extends CFRuntime
{

    private Context context_;
    private static CFRuntime_ instance_;

    private CFRuntime_(Context context) {
        context_ = context;
    }

    /**
     * Builds the shared instance once, bound to the application context, so the loaded app lives
     * as long as the process.
     */
    public static CFRuntime_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CFRuntime_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        init();
    }

}
