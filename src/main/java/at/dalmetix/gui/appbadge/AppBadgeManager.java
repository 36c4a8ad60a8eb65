package at.dalmetix.gui.appbadge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the count shown on the launcher icon through the BADGE_COUNT_UPDATE broadcast that
 * launchers take. A count of 0 clears the badge.
 */
public class AppBadgeManager {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void updateCount(Context context, int count) {
        // The badge belongs to the launch activity, so without one there is no icon to badge.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
