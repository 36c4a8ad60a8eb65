package at.dalmetix.runtime.location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * This class is responsible for retrieving the current location for the application.
 */
@EBean
public class CFLocationRetriever {

    /**
     * Callbacks waiting for the next fix. Each one is called once and then removed.
     */
    private final List<CFLocationRetrieverCallback> mLocationRetrieverCallbacks = new ArrayList<CFLocationRetrieverCallback>();
    private CFLocationManager mLocationManager;

    @RootContext
    Context mContext;

    @AfterInject
    void init() {
        // Tracking mode, but the first fix disconnects, so each refresh gives effectively one
        // update.
        mLocationManager = new CFLocationManager(mContext, true) {
            @Override
            public void gpsFound(Location location) {
                // Disconnecting first stops further updates from arriving while callbacks run.
                mLocationManager.disconnect();
                // Every pending callback gets the same location. The list is cleared first so none
                // of them fires again, while a callback that asks again waits for the next fix.
                List<CFLocationRetrieverCallback> callbacks = new ArrayList<CFLocationRetrieverCallback>(mLocationRetrieverCallbacks);
                mLocationRetrieverCallbacks.clear();
                for (CFLocationRetrieverCallback c : callbacks) {
                    c.onLocationUpdate(location);
                }
            }

            @Override
            public void noGpsFound() {
                // Do nothing because no update should be initialized
            }
        };
    }

    /**
     * Asynchronously update the current location.
     * This method does absolute nothing on failure.
     *
     * Pending callbacks are called once with the first location found and then removed.
     *
     * @param locationRetrieverCallback callback to invoke with the found location
     */
    public void updateCurrentLocation(CFLocationRetrieverCallback locationRetrieverCallback) {
        // Adding the same callback twice makes it fire twice. refresh() reconnects after an
        // earlier disconnect.
        mLocationRetrieverCallbacks.add(locationRetrieverCallback);
        mLocationManager.refresh();
    }

    /**
     * Callback that will be called when a location has been found.
     */
    public interface CFLocationRetrieverCallback {
        /**
         * This method is triggered when given location has been found.
         * @param location found location
         */
        void onLocationUpdate(Location location);
    }

}
