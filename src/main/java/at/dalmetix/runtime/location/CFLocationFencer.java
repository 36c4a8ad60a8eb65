package at.dalmetix.runtime.location;

import android.content.Context;
import android.util.Log;

import at.dalmetix.application.AppPreferences_;
import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * This class is responsible for invoking the {@link CFLocationFencerCallback} when a monitored region is entered or exited.
 * Registered Regions are permanently stored on {@link at.dalmetix.application.AppPreferences}
 *
 * All registered Regions stored {@link #mRegions}.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CFLocationFencer {

    /**
     * Every injected field is set by the generated subclass before init() runs.
     */
    @Pref
    AppPreferences_ mAppPreferences;

    @Bean
    CFGeofenceManager mGeofenceManager;

    @Bean
    CFNetworkClient mNetworkClient;

    @RootContext
    Context mContext;

    /**
     * Regions are keyed by id, so adding a region with an existing id replaces the old one. This
     * map is the in-memory copy; preferences are rewritten after each change.
     */
    private Map<String, CFGeofence> mRegions;

    private CFLocationFencerCallback mLocationFencerCallback;


    /**
     * Runs once for the singleton, after injection. It rebuilds the map from the persisted JSON
     * and asks the manager to monitor each region again.
     */
    @AfterInject
    void init() {
        // load persisted regions from preferences to memory
        String regions = mAppPreferences.monitoredRegions().get();
        // The map stays empty when nothing has been stored yet.
        mRegions = new HashMap<String, CFGeofence>();
        if (regions != null && !regions.isEmpty()) {
            Collection<CFGeofence> collection = CFLocationCoder.getCFGeofencesFromJSON(regions);
            for (CFGeofence region : collection) {
                // If the stored array holds duplicate ids, the later entry wins.
                mRegions.put(region.getId(), region);
            }
        }

        // restart monitoring for all regions
        for (CFGeofence regionToMonitor : mRegions.values()) {
            mGeofenceManager.startMonitoringForRegion(regionToMonitor);
        }
    }

    /**
     * Set callback to enable listening on fence callbacks
     * @param callback CFLocationFencerCallback to preform callbacks on
     */
    public void setLocationFencerCallback(CFLocationFencerCallback callback) {
        mLocationFencerCallback = callback;
    }

    /**
     * Add new monitored region and update the stored regions
     * @param region new region to monitor
     */
    public void addObservedRegion(CFGeofence region) {
        // Monitoring starts before the region is stored. A region with the same id is replaced in
        // the map, not kept alongside.
        mGeofenceManager.startMonitoringForRegion(region);
        mRegions.put(region.getId(), region);
        updateSharedPreferences();
    }

    /**
     * Remove existing monitored region and update the stored regions
     * @param regionName name of the region to stop monitoring
     */
    public void removeObservedRegion(String regionName) {
        // An unknown name stops nothing, but preferences are still rewritten.
        CFGeofence region = mRegions.get(regionName);
        if (region != null) {
            mGeofenceManager.stopMonitoringForRegion(region);
            mRegions.remove(regionName);
        }
        updateSharedPreferences();
    }

    private void updateSharedPreferences() {
        // The whole map is written as one JSON array string, which fully replaces the previous
        // value. apply() commits asynchronously.
        String regions = CFLocationCoder.fromCFGeofences(mRegions.values()).toString();
        mAppPreferences.edit().monitoredRegions().put(regions).apply();
    }

    /**
     * Gets a Collection of {@link CFGeofence} that are currently monitored.
     * @return Collection of {@link CFGeofence}  currently monitored.
     */
    public Collection<CFGeofence> getMonitoredRegions() {
        // This is a live view of the map. Callers see later changes, and removing through it
        // removes from the map without updating preferences.
        return mRegions.values();
    }

    private CFGeofence getRegion(String regionName) {
        return mRegions.get(regionName);
    }

    /**
     * Ids that are not registered here are ignored. Transition types other than enter and exit do
     * nothing. The server event is sent even when no callback is set.
     */
    public void onGeofenceTransition(int geofenceTransition, ArrayList<String> triggeringGeofencesIdsList) {
        for (String id: triggeringGeofencesIdsList) {
            CFGeofence region = getRegion(id);
            if (region != null) {
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    if (mLocationFencerCallback != null) {
                        mLocationFencerCallback.onFenceEntered(region);
                    }
                    this.sendEventToServer("enter", region);
                } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    if (mLocationFencerCallback != null) {
                        mLocationFencerCallback.onFenceExited(region);
                    }
                    this.sendEventToServer("exit", region);
                }
            }
        }
    }

    /**
     * Every stored region is re-registered after a settings change.
     */
    public void onLocationSettingsChanged() {
        for (CFGeofence regionToMonitor : mRegions.values()) {
            mGeofenceManager.startMonitoringForRegion(regionToMonitor);
        }
    }

    private void sendEventToServer(String type, CFGeofence geofence) {
        // A missing or empty fencing URL turns server reporting off.
        String url = mAppPreferences.fencingUrl().get();
        if (url != null && !url.isEmpty()) {
            CFHttpRequest request = new CFHttpRequest();
            request.setUrl(url);
            request.setMethod("POST");
            // The body pairs the transition type ("enter" or "exit") with the geofence.
            CFGeofenceData data = new CFGeofenceData(type, geofence);
            request.setBody(CFLocationCoder.toJSON(data).toString());
            Log.d(this.getClass().getName(), "sendEventToServer: " + url + "::" + request.getBody());
            // The generated subclass overrides this call so it runs on a background executor.
            processNetworkRequestAsync(request);
        }
    }

    @Background
    void processNetworkRequestAsync(CFHttpRequest request) {
        try {
            // Any failure, including a null result, is logged and dropped. The event is not
            // retried.
            CFHttpResult result = mNetworkClient.sendRequest(request, false);
            Log.d(this.getClass().getName(), "Result: " + result.getResultBody().toString());
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Error while processing asynchronous network operation", e);
        }
    }


    /**
     * Callback that will be called when the user enters or exits a fence.
     */
    public interface CFLocationFencerCallback {

        /**
         * This method is triggered on entering a fence
         * @param region region that is triggered
         */
        public void onFenceEntered(CFGeofence region);

        /**
         * This method is triggered on leaving a fence
         * @param region region that is triggered
         */
        public void onFenceExited(CFGeofence region);
    }

}
