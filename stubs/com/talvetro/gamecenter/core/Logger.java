// Stand-in for the payment service's logger (outside service, not rebuilt): writes to Android's log.
package com.talvetro.gamecenter.core;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
