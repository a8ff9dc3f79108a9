// Stand-in for Google Play services' advertising id client (an ad service, not rebuilt): keeps
// one random id for the device; a test's own call can make the next lookups throw.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String deviceId = UUID.randomUUID().toString();
    private static Exception failure;

    /** Makes each later lookup throw {@code e} (an IOException or a Play services exception); null clears it. */
    public static void setFailure(Exception e) {
        failure = e;
    }

    /**
     * Answers on any thread here, unlike Play services, which throws IllegalStateException when
     * called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (failure instanceof IOException) throw (IOException) failure;
        if (failure instanceof GooglePlayServicesNotAvailableException) throw (GooglePlayServicesNotAvailableException) failure;
        if (failure instanceof GooglePlayServicesRepairableException) throw (GooglePlayServicesRepairableException) failure;
        return new Info(deviceId);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
