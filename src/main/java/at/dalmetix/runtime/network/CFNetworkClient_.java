/*
 * Creates a CFNetworkClient bound to a Context through getInstance_. Because init_ is empty, both
 * the constructor and rebind only store the context.
 */
package at.dalmetix.runtime.network;

import android.content.Context;

public final class CFNetworkClient_
        extends CFNetworkClient
{


    private Context context_;

    private CFNetworkClient_(Context context) {
        context_ = context;
        init_();
    }

    public static CFNetworkClient_ getInstance_(Context context) {
        return new CFNetworkClient_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
