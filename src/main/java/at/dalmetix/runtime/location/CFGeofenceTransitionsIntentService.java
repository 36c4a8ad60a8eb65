/*
 * Handles the intents Location Services fires through the PendingIntent that CFGeofenceManager
 * registers. Each intent is parsed into a GeofencingEvent on the IntentService worker thread.
 * Errors are logged, and enter or exit transitions are rebroadcast inside this app with the
 * triggering IDs and the transition type for CFGeofenceBroadcastReceiver. sendNotification builds
 * a notification that opens SplashActivity_.
 */
package at.dalmetix.runtime.location;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import at.dalmetix.gui.splash.SplashActivity_;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class CFGeofenceTransitionsIntentService extends IntentService {


    public CFGeofenceTransitionsIntentService() {
        super(CFGeofenceTransitionsIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An event with an error has no usable transition, so it is logged through CFGeofenceUtils
        // and dropped.
        if (geofencingEvent.hasError()) {
            Log.e(getClass().getName(), CFGeofenceUtils.getErrorString(geofencingEvent.getErrorCode()));

            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Only entry and exit are forwarded, matching the transition types CFGeofenceManager
        // registers; any other value is logged.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // IDs travel as an ArrayList of strings because the receiver reads them back with
            // getStringArrayList.
            ArrayList<String> triggeringGeofenceIds = new ArrayList<>();
            for (Geofence geofence : triggeringGeofences) {
                triggeringGeofenceIds.add(geofence.getRequestId());
            }
            Intent broadcastIntent = createBroadcastIntent(CFGeofenceUtils.ACTION_GEOFENCE_TRANSITION);
            broadcastIntent.putExtra(CFGeofenceUtils.EXTRA_GEOFENCE_ID, triggeringGeofenceIds);
            broadcastIntent.putExtra(CFGeofenceUtils.EXTRA_GEOFENCE_TRANSITION_TYPE, geofenceTransition);
            sendBroadcast(broadcastIntent);
        } else {
            Log.e(getClass().getName(), "geofence::invalid transition type");
        }
    }

    private Intent createBroadcastIntent(String action_type) {
        Intent broadcastIntent = new Intent();
        // The broadcast goes only to this app's receiver, whose filter must match both this
        // category and the action.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(CFGeofenceUtils.CATEGORY_LOCATION_SERVICES);
        broadcastIntent.setAction(action_type);
        return broadcastIntent;
    }

    private void sendNotification(String notificationDetails) {
        // Builds a back stack from SplashActivity_'s declared parents, so a tap on the
        // notification opens it with normal back navigation; the fixed id 0 makes each
        // notification replace the previous one.
        Intent notificationIntent = new Intent(this, SplashActivity_.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(SplashActivity_.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Title is the platform's OK string and the icon is the platform alert icon; the
        // notification clears itself when tapped and uses the default sound, vibration and lights.
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(getString(android.R.string.ok))
                .setContentText(notificationDetails)
                .setContentIntent(notificationPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }

}
