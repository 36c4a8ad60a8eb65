/*
 * Lazily creates one process-wide CFNavigationManager_ bound to the application context.
 */
package at.dalmetix.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFNavigationManager_
    extends CFNavigationManager
{

    private Context context_;
    private static CFNavigationManager_ instance_;

    private CFNavigationManager_(Context context) {
        context_ = context;
    }

    /**
     * Builds the shared instance once, bound to the application context.
     */
    public static CFNavigationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // No view notifier is current during construction, so the shared instance cannot
            // register with a screen that happens to be creating its views.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so that the long-lived instance does not keep an
            // activity alive.
            instance_ = new CFNavigationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
