// Stand-in for Google Play services' GeofencingEvent: reads back the intent that GeofencingApi
// fires for a transition or an error.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";

    private final int mErrorCode;
    private final int mTransition;
    private final List<String> mRequestIds;

    private GeofencingEvent(int errorCode, int transition, List<String> requestIds) {
        mErrorCode = errorCode;
        mTransition = transition;
        mRequestIds = requestIds;
    }

    /**
     * A null intent throws here in this stub, while Play services' fromIntent returns null for it.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                requestIds != null ? requestIds : new ArrayList<String>());
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    /**
     * The fences carry only their request ids.
     */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (String requestId : mRequestIds) {
            geofences.add(new Geofence.Builder().setRequestId(requestId).build());
        }
        return geofences;
    }
}
