// Stand-in for Google Play services' analytics Tracker: logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {

    private final String mName;
    private String mScreenName;

    Tracker(String name) {
        mName = name;
    }

    /**
     * The screen name goes with every later hit until it is set again.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<>(hit);
        if (mScreenName != null && !fields.containsKey(HitBuilders.SCREEN_NAME)) {
            fields.put(HitBuilders.SCREEN_NAME, mScreenName);
        }
        Log.i("Tracker", mName + " hit: " + fields);
    }
}
