// Stand-in for Google Play services' exception (an ad service's library, not rebuilt).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes only a message; Play services' version also carries a connection status code and a
     * repair intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
