// Stand-in for the service's analytics tracker (outside service, not rebuilt): notes each event in
// the log (tag "EventTracker").
package com.talvetro.lib.analysis.tracker;

import android.util.Log;

public class EventTracker {
    public static void onEvent(String event) {
        Log.i("EventTracker", event);
    }

    public static void onPurchase(String identifier, float price, String method) {
        Log.i("EventTracker", "purchase " + identifier + " " + price + " by " + method);
    }
}
