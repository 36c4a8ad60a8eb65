/*
 * Holds the intent action, category and extra keys shared by the transition service and the
 * broadcast receiver, and turns geofence status codes into log messages.
 */
package at.dalmetix.runtime.location;

import com.google.android.gms.location.GeofenceStatusCodes;

public class CFGeofenceUtils {

    public static final String ACTION_GEOFENCE_TRANSITION = "at.dalmetix.runtime.location.ACTION_GEOFENCE_TRANSITION";
    public static final String CATEGORY_LOCATION_SERVICES = "at.dalmetix.runtime.location.CATEGORY_LOCATION_SERVICES";
    /**
     * The geofence extra for a list of geofence IDs that were fenced
     */
    public static final String EXTRA_GEOFENCE_ID = "EXTRA_GEOFENCE_ID";
    /**
     * Key for the int transition type; the receiver reads it with getInt.
     */
    public static final String EXTRA_GEOFENCE_TRANSITION_TYPE = "EXTRA_GEOFENCE_TRANSITION_TYPE";


    /**
     * Three GeofenceStatusCodes get their own message; for example, GEOFENCE_TOO_MANY_GEOFENCES
     * gives "geofence::too many geofences". Any other code falls to "geofence::unknown error".
     */
    public static String getErrorString(int errorCode) {
        String message;
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                message = "geofence::not available";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                message = "geofence::too many geofences";
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                message = "geofence::too many pending intents";
                break;
            default:
                message = "geofence::unknown error";
        }
        return message;
    }
}
