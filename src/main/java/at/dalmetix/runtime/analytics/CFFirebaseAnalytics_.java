/*
 * Subclass of CFFirebaseAnalytics holding a context: each getInstance_ call builds a new instance,
 * and rebind replaces that context and calls init_, which sets nothing.
 */
package at.dalmetix.runtime.analytics;

import android.content.Context;

public final class CFFirebaseAnalytics_
        extends CFFirebaseAnalytics
{

    private Context context_;

    private CFFirebaseAnalytics_(Context context) {
        context_ = context;
        init_();
    }

    public static CFFirebaseAnalytics_
            getInstance_(Context context) {
        return new CFFirebaseAnalytics_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
