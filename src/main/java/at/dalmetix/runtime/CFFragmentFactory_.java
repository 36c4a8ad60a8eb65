/*
 * Lazily creates one process-wide CFFragmentFactory_ bound to the application context.
 */
package at.dalmetix.runtime;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFFragmentFactory_
    extends CFFragmentFactory
{

    private Context context_;
    private static CFFragmentFactory_ instance_;

    private CFFragmentFactory_(Context context) {
        context_ = context;
    }

    /**
     * Builds the shared instance once, bound to the application context.
     */
    public static CFFragmentFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            // No view notifier is current during construction, so the new instance cannot register
            // with a screen's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so that the singleton never holds on to an activity.
            instance_ = new CFFragmentFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
