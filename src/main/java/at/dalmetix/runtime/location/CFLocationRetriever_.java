/*
 * Each getInstance_ call builds a new retriever with its context set and init() run.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

public final class CFLocationRetriever_
    extends CFLocationRetriever
{

    private Context context_;

    private CFLocationRetriever_(Context context) {
        context_ = context;
        init_();
    }

    public static CFLocationRetriever_ getInstance_(Context context) {
        return new CFLocationRetriever_(context);
    }

    private void init_() {
        mContext = context_;
        init();
    }

    /**
     * Swaps the context and reruns init(), which replaces the location manager.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
