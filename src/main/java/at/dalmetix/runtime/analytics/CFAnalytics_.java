/*
 * Subclass of CFAnalytics that stores a context; getInstance_ returns a new instance on each call,
 * and rebind swaps the stored context and reruns the empty init_.
 */
package at.dalmetix.runtime.analytics;

import android.content.Context;

public final class CFAnalytics_
        extends CFAnalytics
{

    private Context context_;

    private CFAnalytics_(Context context) {
        context_ = context;
        init_();
    }

    public static CFAnalytics_
            getInstance_(Context context) {
        return new CFAnalytics_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
