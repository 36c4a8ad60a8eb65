package at.dalmetix.runtime.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Keeps fences keyed by request id. Each time monitoring starts, the whole map is sent to Play
 * services, not just the new fence.
 */
@EBean
public class CFGeofenceManager implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @RootContext
    Context mContext;

    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mGeofencePendingIntent;
    private Map<String, Geofence> mGeofences;


    @AfterInject
    void init() {

        // The map survives when init runs again through rebind. The client and pending intent are
        // rebuilt.
        if (mGeofences == null) {
            mGeofences = new HashMap<>();
        }
        mGeofencePendingIntent = null;
        createLocationClient();
    }

    /**
     * Creates a {@code GoogleApiClient} with the location services API
     */
    private void createLocationClient() {

        Log.d(getClass().getName(), "createLocationClient");

        // Connection callbacks come back to this object. connect() is deferred until the first
        // region is started.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Handles Google Play Services connection failures
     *
     * @param connectionResult the result of the connection attempt
     */

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(getClass().getName(), "Connection failed: Error code = "
                + connectionResult.getErrorCode());
    }

    /**
     * Once the connection is available, start monitoring the geofences.
     */

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(getClass().getName(), "Connected to GoogleApiClient");
        // Fires asynchronously after connect(). The request is built from the map at this point,
        // so regions added while connecting are included.
        startMonitoring();
    }

    /**
     * Called when the connection is suspended.
     */

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(getClass().getName(), "Connection suspended");
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */

    private GeofencingRequest getGeofencingRequest() {
        // An initial trigger of 0 sets neither enter nor exit, so a device already inside a fence
        // gets no event when the fence is registered.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // No notification is triggered initially when the geofences are added.
        builder.setInitialTrigger(0);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(new ArrayList<>(mGeofences.values()));

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Adds the region and starts monitoring, connecting the client first if needed.
     */
    public void startMonitoringForRegion(CFGeofence region) {


        Log.d(getClass().getName(), "startMonitoringForRegion");


        // The region is stored before either branch, so both the connect path (through
        // onConnected) and the direct path register it.
        addGeofence(region);

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            startMonitoring();
        }
    }

    private void startMonitoring() {

        try {
            // Re-sending request ids already registered replaces those fences in Play services
            // rather than duplicating them.
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()

            ).setResultCallback(this); // Result processed in onResult().
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            logSecurityException(securityException);
        }


    }

    /**
     * Adds a geofence to the monitored geofences
     */
    private void addGeofence(CFGeofence region) {
        // The map key is the request id, so adding a region with an existing id replaces the
        // earlier fence.
        Geofence geofence = new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(region.getId())

                // Set the circular region of this geofence.
                .setCircularRegion(
                        region.getLatitude(),
                        region.getLongitude(),
                        (float) region.getRadius()
                )

                // This geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                // Set the transition types of interest. Alerts are only generated for these
                // transitions. We track entry and exit transitions.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)

                // Create the geofence.
                .build();

        mGeofences.put(geofence.getRequestId(), geofence);
    }


    /**
     * Stop monitoring of a region
     */
    public void stopMonitoringForRegion(CFGeofence region) {

        Log.d(getClass().getName(), "stopMonitoringForRegion");


        // An unknown id skips the removal request but still reaches the disconnect check.
        Geofence geofence = getGeofence(region.getId());

        if (geofence != null) {
            mGeofences.remove(geofence.getRequestId());

            ArrayList<String> geofencesToRemove = new ArrayList<>();
            geofencesToRemove.add(geofence.getRequestId());

            // While the client still connects, nothing is registered yet: onConnected sends the
            // map without this fence.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.GeofencingApi.removeGeofences(
                        mGoogleApiClient,
                        geofencesToRemove

                ).setResultCallback(this);
            }
        }

        // Disconnects once the last fence is gone. The next startMonitoringForRegion connects
        // again.
        if (mGeofences.isEmpty()) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * display a log that using this permission requires the ACCESS_FINE_LOCATION permission.
     */
    private void logSecurityException(SecurityException securityException) {
        Log.e(getClass().getName(), "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }


    /**
     * @return Returns the list of monitored regions.
     */
    public Collection<Geofence> getMonitoredRegions() {
        // This is a live view of the map values, so later adds and removes show through.
        return mGeofences.values();
    }

    /**
     * Returns a single object of the monitored region
     */
    private Geofence getGeofence(String geofenceId) {
        return mGeofences.get(geofenceId);
    }


    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT gives back a matching PendingIntent for the same
        // service intent. This lets removals address the fences added earlier.
        Intent intent = new Intent(mContext, CFGeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        return PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


    }


    /**
     * Runs when the result of calling addGeofences() and removeGeofences() becomes available.
     * Either method can complete successfully or with an error.
     *
     * @param status The Status of the addGeofences() or removeGeofences() call.
     */

    @Override
    public void onResult(Status status) {
        // Results of both adds and removes arrive here and are only logged.
        if (status.isSuccess()) {
            // Successfully registered
            Log.d(getClass().getName(), "onResult::success");

        } else {

            Log.e(getClass().getName(), CFGeofenceUtils.getErrorString(status.getStatusCode()));
            // Inform about an error

        }
    }

}
