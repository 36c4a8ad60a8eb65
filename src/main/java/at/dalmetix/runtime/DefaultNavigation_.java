/*
 * Gives DefaultNavigation its activity and keeps navigate on the main thread. Each getInstance_
 * call creates a separate instance; init_ sets mActivity only when the context is an Activity and
 * otherwise just logs a warning, so navigateBack and navigate without a source then have no
 * activity to work with.
 */
package at.dalmetix.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.Serializable;

public final class DefaultNavigation_
    extends DefaultNavigation
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private DefaultNavigation_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new instance on every call, bound to the given activity.
     */
    public static DefaultNavigation_ getInstance_(Context context) {
        return new DefaultNavigation_(context);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            mActivity = ((Activity) context_);
        } else {
            // The warning is all that happens here, and mActivity keeps its previous value, or
            // null on a new instance.
            Log.w("DefaultNavigation_", "Due to Context class " + context_.getClass().getSimpleName()
                    + ", the @RootContext DefaultNavigation won't be populated");
        }
    }

    /**
     * Lets a kept instance follow a new context; a non-Activity context still leaves the earlier
     * mActivity in place.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void navigate(final CFPage page, final Serializable navigationContext, final Fragment source, final int flags) {
        // From a background thread the start is posted, so navigate returns before the new screen
        // opens, and the arguments are captured as finals for the runnable.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.navigate(page, navigationContext, source, flags);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    DefaultNavigation_.super.navigate(page, navigationContext, source, flags);
                }
            });
        }
    }

}
