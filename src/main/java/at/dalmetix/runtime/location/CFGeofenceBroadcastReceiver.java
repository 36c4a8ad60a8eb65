/*
 * Receives the transition broadcast sent by CFGeofenceTransitionsIntentService and hands the
 * triggering geofence IDs and the transition type to the injected CFLocationFencer.
 */
package at.dalmetix.runtime.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class CFGeofenceBroadcastReceiver extends BroadcastReceiver {

    @Bean
    CFLocationFencer mLocationFencer;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // An intent without extras is ignored; the service always adds both the ID list and the
        // transition type.
        if (extras != null) {
            ArrayList<String> triggeringGeofencesIdsList = extras.getStringArrayList(CFGeofenceUtils.EXTRA_GEOFENCE_ID);
            // getInt yields 0 when the key is absent.
            int geofenceTransition = extras.getInt(CFGeofenceUtils.EXTRA_GEOFENCE_TRANSITION_TYPE);

            Log.d(this.getClass().getName(), "onReceive: " + geofenceTransition + " :: " + triggeringGeofencesIdsList.toString());

            mLocationFencer.onGeofenceTransition(geofenceTransition, triggeringGeofencesIdsList);
        }
    }
}
