// Stand-in for Google Play services' Geofence: a circular region that GeofencingApi watches.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    public static final class Builder {

        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mExpirationDuration = NEVER_EXPIRE;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /**
         * A negative duration, such as NEVER_EXPIRE, keeps the fence until it is removed.
         */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * build() here checks nothing, so a missing request id or no transition types still gives
         * a fence; Play services' builder throws IllegalArgumentException for them.
         */
        public Geofence build() {
            long expiresAt = mExpirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + mExpirationDuration;
            return new Geofence(mRequestId, mLatitude, mLongitude, mRadius, expiresAt, mTransitionTypes);
        }
    }

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpiresAt;
    private final int mTransitionTypes;

    private Geofence(String requestId, double latitude, double longitude, float radius, long expiresAt,
            int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpiresAt = expiresAt;
        mTransitionTypes = transitionTypes;
    }

    public String getRequestId() {
        return mRequestId;
    }

    boolean contains(double latitude, double longitude) {
        float[] distance = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, distance);
        return distance[0] <= mRadius;
    }

    boolean hasSameRegion(Geofence other) {
        return mLatitude == other.mLatitude && mLongitude == other.mLongitude && mRadius == other.mRadius;
    }

    boolean isExpired() {
        return SystemClock.elapsedRealtime() >= mExpiresAt;
    }

    boolean reports(int transition) {
        return (mTransitionTypes & transition) != 0;
    }
}
