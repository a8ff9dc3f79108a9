// Stand-in for the game-center service's logger (outside service, not rebuilt): writes to Android's log.
package com.talvetro.gamecenter.util;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
