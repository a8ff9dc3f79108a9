// Stand-in for the SponsorPay SDK's logger (an ad and offer-wall service, not rebuilt): writes to
// android.util.Log once logging is enabled.
package com.sponsorpay.sdk.android.utils;

import android.util.Log;

public class SponsorPayLogger {
    private static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        if (enabled) Log.e(tag, message, error);
    }
}
