// Stand-in for Google Play services' GoogleCloudMessaging: registration issues a fresh random
// registration id and logs the sender ids; no messages are ever delivered.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        Log.i("GoogleCloudMessaging", "register: " + Arrays.toString(senderIds));
        return UUID.randomUUID().toString();
    }
}
