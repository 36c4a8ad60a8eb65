// Stand-in for Google Play services' GeofencingApi: watches the fixes of Android's LocationManager
// and fires a fence's PendingIntent when the device enters or leaves the fence.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

    private Watcher mWatcher;

    GeofencingApi() {
    }

    /**
     * Fences belong to the application they were added from; a client of another application
     * starts afresh.
     */
    private synchronized Watcher getWatcher(GoogleApiClient client) {
        if (mWatcher == null || mWatcher.mContext != client.getContext()) {
            if (mWatcher != null) {
                mWatcher.stop();
            }
            mWatcher = new Watcher(client.getContext(), FusedLocationProviderApi.getLocationManager(client));
        }
        return mWatcher;
    }

    /**
     * Like Play services, the API needs a connected client.
     */
    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /**
     * A fence whose request id is registered already replaces the old one. The last known fix, if
     * any, gives each new fence its first state. Fails with GEOFENCE_NOT_AVAILABLE while no
     * location provider is enabled.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        checkConnected(client);
        return new PendingResult<>(new Status(getWatcher(client).add(request, pendingIntent)));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        checkConnected(client);
        getWatcher(client).remove(requestIds);
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    private static final class Fence {

        final Geofence mGeofence;
        final PendingIntent mPendingIntent;
        final int mInitialTrigger;
        Boolean mInside;

        Fence(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            mGeofence = geofence;
            mPendingIntent = pendingIntent;
            mInitialTrigger = initialTrigger;
        }

        /**
         * Records the new state and gives the transition to report, or 0.
         */
        int update(Location location) {
            boolean inside = mGeofence.contains(location.getLatitude(), location.getLongitude());
            Boolean wasInside = mInside;
            mInside = inside;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (wasInside == null ? (mInitialTrigger & transition) == 0 : wasInside == inside) {
                return 0;
            }
            return mGeofence.reports(transition) ? transition : 0;
        }
    }

    private static final class Watcher implements android.location.LocationListener {

        final Context mContext;
        private final LocationManager mLocationManager;
        private final Map<String, Fence> mFences = new LinkedHashMap<>();
        private boolean mWatching;

        Watcher(Context context, LocationManager locationManager) {
            mContext = context;
            mLocationManager = locationManager;
        }

        private boolean isLocationAvailable() {
            for (String provider : mLocationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * No limits are kept here: this method never returns GEOFENCE_TOO_MANY_GEOFENCES or
         * GEOFENCE_TOO_MANY_PENDING_INTENTS, unlike Play services, which refuses an app more than
         * 100 fences or more than 5 PendingIntents.
         */
        int add(GeofencingRequest request, PendingIntent pendingIntent) {
            Events events = new Events();
            synchronized (this) {
                if (!isLocationAvailable()) {
                    return GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE;
                }
                Location last = FusedLocationProviderApi.getLastLocation(mLocationManager);
                for (Geofence geofence : request.getGeofences()) {
                    Fence fence = new Fence(geofence, pendingIntent, request.getInitialTrigger());
                    Fence old = mFences.put(geofence.getRequestId(), fence);
                    if (old != null && old.mGeofence.hasSameRegion(geofence)) {
                        fence.mInside = old.mInside;
                    } else if (last != null) {
                        events.add(fence, fence.update(last));
                    }
                }
                if (!mWatching) {
                    for (String provider : mLocationManager.getAllProviders()) {
                        mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    }
                    mWatching = true;
                }
            }
            events.send();
            return GeofenceStatusCodes.SUCCESS;
        }

        synchronized void remove(List<String> requestIds) {
            mFences.keySet().removeAll(requestIds);
            if (mFences.isEmpty()) {
                stop();
            }
        }

        synchronized void stop() {
            if (mWatching) {
                mLocationManager.removeUpdates(this);
                mWatching = false;
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            Events events = new Events();
            synchronized (this) {
                for (Iterator<Fence> it = mFences.values().iterator(); it.hasNext(); ) {
                    Fence fence = it.next();
                    if (fence.mGeofence.isExpired()) {
                        it.remove();
                    } else {
                        events.add(fence, fence.update(location));
                    }
                }
                if (mFences.isEmpty()) {
                    stop();
                }
            }
            events.send();
        }

        /**
         * Once no provider but the passive one is left, each fence's PendingIntent gets a
         * GEOFENCE_NOT_AVAILABLE error.
         */
        @Override
        public void onProviderDisabled(String provider) {
            List<PendingIntent> pendingIntents = new ArrayList<>();
            synchronized (this) {
                if (isLocationAvailable()) {
                    return;
                }
                // The fences are kept after this error and are watched again once a provider comes
                // back; Play services instead removes all registered geofences when location is
                // turned off.
                for (Fence fence : mFences.values()) {
                    if (!pendingIntents.contains(fence.mPendingIntent)) {
                        pendingIntents.add(fence.mPendingIntent);
                    }
                }
            }
            for (PendingIntent pendingIntent : pendingIntents) {
                send(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE,
                        GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * A cancelled PendingIntent takes its fences with it.
         */
        private void send(PendingIntent pendingIntent, Intent fillIn) {
            try {
                pendingIntent.send(mContext, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.w(GeofencingApi.class.getSimpleName(), "PendingIntent cancelled, its geofences are removed", e);
                synchronized (this) {
                    for (Iterator<Fence> it = mFences.values().iterator(); it.hasNext(); ) {
                        if (it.next().mPendingIntent.equals(pendingIntent)) {
                            it.remove();
                        }
                    }
                }
            }
        }

        /**
         * The transitions of one fix or request: the request ids of each PendingIntent and
         * transition, sent after the fences are unlocked.
         */
        private final class Events {

            private final Map<PendingIntent, ArrayList<String>> mEntered = new LinkedHashMap<>();
            private final Map<PendingIntent, ArrayList<String>> mExited = new LinkedHashMap<>();

            void add(Fence fence, int transition) {
                if (transition == 0) {
                    return;
                }
                Map<PendingIntent, ArrayList<String>> byIntent =
                        transition == Geofence.GEOFENCE_TRANSITION_ENTER ? mEntered : mExited;
                ArrayList<String> requestIds = byIntent.get(fence.mPendingIntent);
                if (requestIds == null) {
                    requestIds = new ArrayList<>();
                    byIntent.put(fence.mPendingIntent, requestIds);
                }
                requestIds.add(fence.mGeofence.getRequestId());
            }

            void send() {
                send(mEntered, Geofence.GEOFENCE_TRANSITION_ENTER);
                send(mExited, Geofence.GEOFENCE_TRANSITION_EXIT);
            }

            private void send(Map<PendingIntent, ArrayList<String>> byIntent, int transition) {
                for (Map.Entry<PendingIntent, ArrayList<String>> entry : byIntent.entrySet()) {
                    Watcher.this.send(entry.getKey(), new Intent()
                            .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                            .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entry.getValue()));
                }
            }
        }
    }
}
