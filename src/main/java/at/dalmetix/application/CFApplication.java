/*
 * Application entry point that sets up app-wide services once per process. It forces a
 * left-to-right layout, stores itself for getInstance, then starts analytics, crash reporting and
 * push registration in that order. Push registration keeps a token in AppPreferences_ together
 * with the versionCode it was obtained under. A stored token is reused only while that versionCode
 * still matches, so an update triggers a fresh registration on a background thread.
 */
package at.dalmetix.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import at.eldanex.R;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class CFApplication extends Application {
	/**
	 * Public static switches read by initGA, startGASession, stopGASession and initFA; they only
	 * change initialization if set before onCreate runs.
	 */
	public static boolean usesGA = true;
	public static boolean usesFA = true;
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static CFApplication mInstance;
    
    @Pref
    AppPreferences_ appPreferences;
    
    /**
     * Returns CFApplication instance.
     * 
     * @return CFApplication object
     */
    public static CFApplication getInstance() {
        return mInstance;
    }
    
    @Override
    public void onCreate() {
    	// force left-to-right layout direction
    	Configuration configuration = getResources().getConfiguration();
    	// Locale "en" has a left-to-right direction, so the layout direction ignores the device
    	// locale; updateConfiguration applies it to this app's resources.
    	configuration.setLayoutDirection(new Locale("en"));
    	getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    	
    	super.onCreate();
    	// Assigned before the init calls, so getInstance already returns this object while they
    	// run.
    	mInstance = this;
    	
    	initGA();
    	initCrittercism();
    	initGCM();
    	initFA();
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // - Google Analytics
    // -----------------------------------------------------------------------------------------------------------------
    
    private Tracker mTracker;
    
    public Tracker getTracker() {
        return mTracker;
    }
    
    private void initGA() {
    	// The null check keeps the first tracker if initGA runs again.
    	if (usesGA && mTracker == null) {
    		mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
    	}
    }
    
    private void initFA() {
    	if (usesFA) {
	    }
    }
    
    public void startGASession(Activity activity) {
        // Both session calls do nothing when usesGA is false, so the flag must not change between
        // a start and its matching stop.
        if (usesGA) {
        	GoogleAnalytics.getInstance(this).reportActivityStart(activity);
        }
    }
    
    public void stopGASession(Activity activity) {
        if (usesGA) {
        	GoogleAnalytics.getInstance(this).reportActivityStop(activity);
        }
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // - Crittercism
    // -----------------------------------------------------------------------------------------------------------------
    
    public boolean useCrittercism() {
    	return false;
    }
    
    public void initCrittercism() {
        if (useCrittercism()) {
            String key = getResources().getString(R.string.keys_crittercism);
            
        	// With an empty key resource the service is not started and only a console message is
        	// printed.
        	if (TextUtils.isEmpty(key)) {
        		System.out.println("!!! CrittercismKey not set !!!");
        	} else {
        		Crittercism.initialize(getApplicationContext(), key);
        	}
        }
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // - GCM Service
    // -----------------------------------------------------------------------------------------------------------------
    
    public void initGCM() {
    	// A resource flag decides push use; when it is false, the stored token is overwritten with
    	// null.
    	boolean arePushNotificationsActive = getResources().getBoolean(R.bool.PushNotificationsAreActive);
    	
    	if (arePushNotificationsActive) {
	    	if (checkPlayServices()) {
	    		// getRegistrationId returns null both for a missing token and for a stale one, so
	    		// either case leads to a new registration.
	    		if (TextUtils.isEmpty(getRegistrationId())) {
	                registerGCMInBackground();
	    		}
	        }
    	} else {
    		appPreferences.pushToken().put(null);
    	}
    }
    
    /**
     * Checks whether Google Play Services are available on the device.
     *
     * @return true if Google Play Services is available
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        if (resultCode == ConnectionResult.SUCCESS) {
        	return true;
        } else {
            return false;
        }
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * If result is empty, the app needs to register.
     * 
     * @return registration ID, or null if there is no one
     */
    private String getRegistrationId() {
    	String registrationId = appPreferences.pushToken().get();
    	
    	// a registration ID stored for another app version is treated as missing
        if (TextUtils.isEmpty(registrationId)) {
        	registrationId = null;
        } else {
        	// Example: a token saved under versionCode 5 while the app now reports 6 gives 5 != 6,
        	// so null is returned and initGCM registers again.
        	int registeredVersion = appPreferences.appVersion().get().intValue();
        	int currentVersion = getAppVersion();
        	
        	if (registeredVersion != currentVersion) {
        		registrationId = null;
        	}
        }
        
        return registrationId;
    }
    
    /**
     * returns application version
     * 
     * @return app version
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is turned into an unchecked exception, which stops the
            // caller.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * Stores the registration ID in the application's shared preferences
     */
    @Background
    void registerGCMInBackground() {
    	// Connect to GCM and get latest token.
    	String token = null;
		try {
			// @Background runs this method off the calling thread, which matters because
			// gcm.register blocks on the network.
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String senderId = getString(R.string.gcm_sender_id);
			
			// With an empty sender id nothing is registered or stored, so the next initGCM call
			// tries again.
			if (gcm != null && !TextUtils.isEmpty(senderId)) {
				token = gcm.register(senderId);
				appPreferences.pushToken().put(token);
				// Token and versionCode are saved together so getRegistrationId can later tell
				// whether the token belongs to the current version.
				appPreferences.appVersion().put(getAppVersion());
			}
		} catch (IOException e) {
			// On IOException nothing is stored, so the next initGCM call finds no token and
			// retries.
			e.printStackTrace();
		}
    }
}
