package at.dalmetix.runtime.notification;

import android.content.Context;

public final class CFNotificationManager_
        extends CFNotificationManager
{


    private Context context_;

    private CFNotificationManager_(Context context) {
        context_ = context;
        init_();
    }

    public static CFNotificationManager_ getInstance_(Context context) {
        return new CFNotificationManager_(context);
    }

    /**
     * The context is assigned before init(). Calling rebind runs both again, which keeps the
     * callback id map.
     */
    private void init_() {
        mContext = context_;
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
