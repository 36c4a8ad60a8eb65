// Stand-in for Google Play services' Status: the status code of a finished call.
package com.google.android.gms.common.api;

public final class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Code 0 means success in every family of status codes.
     */
    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
