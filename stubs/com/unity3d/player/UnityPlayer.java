// Stand-in for Unity's player (the host engine, not rebuilt): keeps the current activity and
// records and prints each message that the Java side sends to a Unity game object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, each as {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only records and prints; Unity calls the method on that game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
        System.out.println("Unity <- " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
