// Stand-in for the app store's in-app billing helper (a billing service, not rebuilt): the answer
// of one store operation, a response code (0 is success) and its message.
package com.example.android.trivialdrivesample.util;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * Message kept verbatim; the sample's class appends a response description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
