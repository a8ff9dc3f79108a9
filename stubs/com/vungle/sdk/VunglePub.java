// Stand-in for the Vungle video ad SDK (an ad service, not rebuilt): no server and no player. A
// video is available once initialised; showing one reports start, view and end to the listener,
// with the seconds watched and the length that the example or a test sets through setView.
package com.vungle.sdk;

import android.content.Context;

public class VunglePub {
    public interface EventListener {
        void onVungleAdStart();

        void onVungleAdEnd();

        void onVungleView(double watched, double length);
    }

    private static String appId;
    private static EventListener listener;
    private static double watched;
    private static double length;

    /** Sets how many seconds of the next videos are watched, and how long they are. */
    public static void setView(double watchedSeconds, double lengthSeconds) {
        watched = watchedSeconds;
        length = lengthSeconds;
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void setEventListener(EventListener l) {
        listener = l;
    }

    public static boolean isVideoAvailable() {
        return appId != null;
    }

    public static void displayIncentivizedAdvert(String userId, boolean showCloseButton) {
        if (!isVideoAvailable() || listener == null) return;
        // The callbacks run at once on the caller's thread; the real SDK reports them while its
        // full-screen video plays.
        listener.onVungleAdStart();
        listener.onVungleView(watched, length);
        listener.onVungleAdEnd();
    }
}
