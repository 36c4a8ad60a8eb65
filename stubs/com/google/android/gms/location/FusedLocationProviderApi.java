// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's
// LocationManager for the last fix and for updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Here FusedLocationProviderApi is a final class created in its own package, whereas in Play
 * services it is an interface.
 */
public final class FusedLocationProviderApi {

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the enabled providers' last fixes, or null when none has one.
     */
    static Location getLastLocation(LocationManager locationManager) {
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public Location getLastLocation(GoogleApiClient client) {
        return getLastLocation(getLocationManager(client));
    }

    /**
     * Fixes arrive on the main thread. A listener registered again keeps only its new request.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = getLocationManager(client);
        List<String> providers = locationManager.getAllProviders();
        Forwarder forwarder = new Forwarder(client, listener, request.getFastestInterval());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            boolean wanted = provider.equals(LocationManager.NETWORK_PROVIDER)
                    || request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            if (wanted && providers.contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder,
                        Looper.getMainLooper());
            }
        }
        mForwarders.put(listener, forwarder);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
    }

    /**
     * Hands fixes on while the client is connected, no closer together than the fastest interval.
     */
    private static final class Forwarder implements android.location.LocationListener {

        private final GoogleApiClient mClient;
        private final LocationListener mListener;
        private final long mFastestInterval;
        private Location mLastForwarded;

        Forwarder(GoogleApiClient client, LocationListener listener, long fastestIntervalMillis) {
            mClient = client;
            mListener = listener;
            mFastestInterval = fastestIntervalMillis;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!mClient.isConnected() || (mLastForwarded != null
                    && location.getTime() - mLastForwarded.getTime() < mFastestInterval)) {
                return;
            }
            mLastForwarded = location;
            mListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
