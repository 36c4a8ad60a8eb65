// Stand-in for Google Play services' LocationRequest: how often and from which providers
// FusedLocationApi asks Android's LocationManager for fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    /**
     * Fixes from GPS as well as the network. Any other priority uses the network provider only.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;
    private long mFastestInterval;
    private int mPriority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * Fixes from all providers together are handed on no more often than this.
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getInterval() {
        return mInterval;
    }

    long getFastestInterval() {
        return mFastestInterval;
    }

    int getPriority() {
        return mPriority;
    }
}
