// Stand-in for Google Play services' GeofencingRequest: the fences to add and which transitions
// a fence's first known state reports.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    public static final class Builder {

        private final List<Geofence> mGeofences = new ArrayList<>();
        private int mInitialTrigger;

        /**
         * A mask of Geofence transitions: GEOFENCE_TRANSITION_ENTER reports a fence that the device
         * is found inside at first, GEOFENCE_TRANSITION_EXIT one it is found outside of. 0 reports
         * neither.
         */
        public Builder setInitialTrigger(int initialTrigger) {
            mInitialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(new ArrayList<>(mGeofences), mInitialTrigger);
        }
    }

    private final List<Geofence> mGeofences;
    private final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        mGeofences = geofences;
        mInitialTrigger = initialTrigger;
    }

    List<Geofence> getGeofences() {
        return mGeofences;
    }

    int getInitialTrigger() {
        return mInitialTrigger;
    }
}
