package at.dalmetix.runtime.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * This class is responsible for invoking location updates on the application.
 *
 */
public abstract class CFLocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final Context mContext;
    private final boolean mIsTracking;

    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    /**
     * This is mutable and is read only when a client is created, so a change affects only requests
     * created later.
     */
    public static int PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;

    /**
     * 1000 * 5 = 5000 ms.
     */
    public static final long INTERVAL = 1000 * 5;

    /**
     * 2500 ms: updates are never delivered more often than this, even if other requests ask for
     * faster ones.
     */
    public static final long FASTEST_INTERVAL = 2500L;


    /**
     * Non-tracking mode reports one last-known location per refresh.
     */
    public CFLocationManager(Context context) {
        this(context, false);
    }

    public CFLocationManager(Context context, boolean isTracking) {
        mContext = context;
        mIsTracking = isTracking;
        // The client is built here but not connected. refresh() or connect() starts it.
        createLocationClient();
    }

    /**
     * Refresh the current location of this device.
     */
    public void refresh() {
        // When connected, this fetches right away. Otherwise onConnected() starts the fetch once
        // the connection is up.
        if (mGoogleApiClient == null) {
            createLocationClient();
        }

        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
    }

    public void connect() {
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        // Removing updates needs a connected client, so updates are stopped before disconnecting.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }

    /**
     * This method creates a new {@link com.google.android.gms.common.api.GoogleApiClient} for the location services and the matching {@link com.google.android.gms.location.LocationRequest}.
     */
    private void createLocationClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);         // Update location every 5 second
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(PRIORITY);

    }

    /**
     * Request last best effort known location and invoke callback.
     */
    private void getLastKnownLocation() {
        Location location = null;
        try {
            // A SecurityException (missing permission) leaves location null and is reported as
            // noGpsFound().
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            Log.e(this.getClass().getName(), e.toString());
        }
        if (location != null) {
            gpsFound(location);
        } else {
            noGpsFound();
        }
    }

    /**
     * Start location update service.
     */
    private void startLocationUpdates() {
        // Non-tracking mode reads the last fix once. Tracking mode streams updates to
        // onLocationChanged() until disconnect().
        if (mIsTracking == false) {
            getLastKnownLocation();
        } else {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException e) {
                // A missing permission is only logged here. No callback fires.
                Log.e(this.getClass().getName(), e.toString());
            }
        }
    }

    /**
     * Stop location update service.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        } else {
            Log.e("me", "Google API client not connected");
        }
    }

    /**
     * This method is triggered when Google Api client connected and should now start an locations update.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(this.getClass().getName(), "onConnected");
        // Connected to Google Play services!
        startLocationUpdates();
    }

    /**
     * This method is triggered when Google Api client suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged. Nothing reconnects from here.
        Log.d(this.getClass().getName(), "onConnectionSuspended - cause: " + cause);
    }

    /**
     * This method is triggered when Google Api client failed to be connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(this.getClass().getName(), "Connection failed: Error code = " + connectionResult.getErrorCode());
        // A connection failure is reported to subclasses the same way as a missing fix.
        noGpsFound();
    }

    /**
     * This method is triggered when location is updated.
     * It will invoke {@link #gpsFound(android.location.Location)} callback.
     * @param location new location or null if no location found.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(this.getClass().getName(), "onLocationChanged: " + location);
        if (location != null) {
            // Report to the UI that the location was updated
            gpsFound(location);
        } else {
            noGpsFound();
        }
    }

    /**
     * This method is called when gps info was found
     * @param location found location
     */
    public abstract void gpsFound(Location location);

    /**
     * This method is called when location could not be retrieved
     */
    public abstract void noGpsFound();


}
