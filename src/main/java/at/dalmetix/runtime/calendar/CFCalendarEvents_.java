/*
 * Builds CFCalendarEvents around a given context. init_ copies the context into mContext before
 * calling initHandler, which reads it to get the content resolver for a new async query handler.
 * rebind repeats both steps for another context.
 */
package at.dalmetix.runtime.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class CFCalendarEvents_
        extends CFCalendarEvents
{

    private Context context_;

    private CFCalendarEvents_(Context context) {
        context_ = context;
        init_();
    }

    public static CFCalendarEvents_
            getInstance_(Context context) {
        return new CFCalendarEvents_(context);
    }

    private void init_() {
        mContext = context_;
        initHandler();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
