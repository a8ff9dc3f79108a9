// Stand-in for the game-center service's order reporter (outside service, not rebuilt): keeps
// each order's outcome ("1" paid, "0" not) and, on send, notes them in the log and clears them.
package com.talvetro.gc.report;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderReporter {
    private static final Map<String, String> records = new LinkedHashMap<String, String>();

    public static synchronized void addRecord(String orderId, String status) {
        records.put(orderId, status);
    }

    public static synchronized void send() {
        Log.i("OrderReporter", "send " + records);
        records.clear();
    }
}
