/*
 * Gives CFLocationFencer one shared instance and fills its injected fields before its init() runs.
 * getInstance_ builds it from the application context, and init_ sets preferences, geofence
 * manager, network client and context, then calls init(), which loads the stored regions and
 * restarts monitoring. processNetworkRequestAsync is overridden to run the parent's request on a
 * background executor.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFNetworkClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFLocationFencer_
    extends CFLocationFencer
{

    private Context context_;

    private CFLocationFencer_(Context context) {
        context_ = context;
    }

    public static CFLocationFencer_ getInstance_(Context context) {
        // Only the first call builds the instance; later calls return it, whatever context they
        // pass.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CFLocationFencer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static CFLocationFencer_ instance_;

    private void init_() {
        mAppPreferences = new AppPreferences_(context_);
        mGeofenceManager = CFGeofenceManager_.getInstance_(context_);
        mNetworkClient = CFNetworkClient_.getInstance_(context_);
        mContext = context_;
        // init() comes last because it reads mAppPreferences and mGeofenceManager, which are
        // assigned just above.
        init();
    }

    @Override
    public void processNetworkRequestAsync(final CFHttpRequest request) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    CFLocationFencer_.super.processNetworkRequestAsync(request);
                } catch (Throwable e) {
                    // Any throwable from the request goes to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
