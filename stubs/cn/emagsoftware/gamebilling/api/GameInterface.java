// Stand-in for China Mobile's game billing SDK (a billing service, not rebuilt). It keeps the
// activity that initializeApp hands it, notes its calls in the log (tag "GameInterface"), answers
// whether music is on from the state that setMusicEnabled sets, and asks the exit question in a
// dialog whose buttons answer the callback.
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
    private static final String TAG = "GameInterface";
    private static Activity activity;
    private static boolean musicEnabled = true;

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void initializeApp(Activity gameActivity, String gameName, String providerName, String serviceTel) {
        activity = gameActivity;
        Log.i(TAG, "initializeApp " + gameName + " " + providerName);
    }

    public static void viewMoreGames(Context context) {
        Log.i(TAG, "viewMoreGames");
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void exit(final GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }

    // For the payment screens: SMS billing answers unpaid, unless setPaid (a test's own
    // call only) makes it pay; a paid activation (a billing that is not repeated) stays
    // active for its code.
    private static boolean paid;
    private static final Set<String> activated = new HashSet<String>();

    public interface BillingListener {
        void onBillingResult(String billingCode, boolean paid);
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean getActivateFlag(String billingCode) {
        return activated.contains(billingCode);
    }

    public static void doBilling(boolean useSms, boolean isRepeated, String billingCode, BillingListener listener) {
        Log.i(TAG, "doBilling " + billingCode + (paid ? ": paid" : ": unpaid"));
        if (paid && !isRepeated) activated.add(billingCode);
        listener.onBillingResult(billingCode, paid);
    }
}
