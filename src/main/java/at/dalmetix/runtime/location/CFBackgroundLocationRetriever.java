/*
 * Collects location fixes from a CFLocationManager for the whole app. Each fix is queued, passed
 * to an optional callback and, when an upload URL is set, posted to that URL on a background
 * thread. startLocationUpdates sets the URL and connects, stopLocationUpdates disconnects and
 * drops the queue, and getQueuedLocations drains it. init must run, through injection, before any
 * of these.
 */
package at.dalmetix.runtime.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFHttpResult;
import at.dalmetix.runtime.network.CFNetworkClient;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class CFBackgroundLocationRetriever {


	@RootContext
	Context mContext;

	@Bean
	CFNetworkClient mNetworkClient;  // Only for Background Updating to Server URL

	private CFLocationManager mLocationManager;
	/**
	 * Grows with every fix until getQueuedLocations drains it or stopLocationUpdates clears it.
	 */
	private ArrayList<Location> mLocationQueue;

	private CFBackgroundLocationRetrieverCallback mLocationRetrieverCallback;  // only when LocationUpdates want to be transferred
	private String mUrl;  // Only for Background Updating to Server URL


	@AfterInject
	void init() {
		mLocationQueue = new ArrayList<Location>();
		// The anonymous subclass is where fixes enter this class; noGpsFound does nothing here.
		mLocationManager = new CFLocationManager(mContext, true) {
			@Override
			public void noGpsFound() { }

			@Override
			public void gpsFound(Location location) {
				mLocationQueue.add(location);
				// The callback, when one is set, is called on every fix.
				if (mLocationRetrieverCallback != null) {
					mLocationRetrieverCallback.onLocationUpdate(location);
				}

				// Check if Url is "" than No Network request
				if(mUrl != null && !mUrl.isEmpty()) {
					sendLocationToServer(location);
				}
			}
		};
	}

	public void setLocationRetrieverCallback(CFBackgroundLocationRetrieverCallback locationRetrieverCallback) {
		this.mLocationRetrieverCallback = locationRetrieverCallback;
	}

	public void startLocationUpdates(String url) {
		// A null or empty url turns uploading off, while fixes are still queued and passed to the
		// callback.
		mUrl = url;
		mLocationManager.connect();
	}

	public void stopLocationUpdates() {
		mLocationManager.disconnect();
		mLocationQueue.clear();
	}

	/**
	 * Returns a copy and clears the queue, so each queued fix is handed out at most once.
	 */
	public ArrayList<Location> getQueuedLocations() {
		ArrayList<Location> locations = new ArrayList<Location>(mLocationQueue);
		mLocationQueue.clear();
		return locations;
	}


	private void sendLocationToServer(Location location) {
		CFHttpRequest request = new CFHttpRequest();
		request.setUrl(mUrl);
		request.setMethod("POST");
		request.setBody(CFLocationCoder.fromLocation(location).toString());
		Log.d(getClass().getName(), "sendEventToServer: " + mUrl + "::" + request.getBody());
		processNetworkRequestAsync(request);
	}


	@Background
	void processNetworkRequestAsync(CFHttpRequest request) {
		try {

			// Send request synchronously (working on background thread!)
			CFHttpResult result = mNetworkClient.sendRequest(request, false);

			// Work with result from here
			Log.d(getClass().getName(), "Result: " + result.getResultBody().toString());

		} catch (Exception e) {
			Log.e(getClass().getName(), "Error while processing asynchronous network operation", e);

		}

	}

	public interface CFBackgroundLocationRetrieverCallback {
		public void onLocationUpdate(Location location);
	}

}
