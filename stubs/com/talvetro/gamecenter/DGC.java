// Stand-in for the game-center service (outside service with its own screens, not rebuilt). It
// keeps the settings, delegate and current activity it is given, signs in a local guest player
// when a test or the example calls signIn, notes each screen and report it is asked for in the
// log (tag "DGC"), and answers the Sina status update from the outcome that setSinaFailure sets.
package com.talvetro.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

public class DGC {
    private static final String TAG = "DGC";
    private static DGCSettings settings;
    private static DGCDelegate delegate;
    private static Activity currentActivity;
    private static Player player;
    private static String sinaFailure;

    /** Signs in a local guest player; the delegate, once there, hears of it. */
    public static void signIn() {
        player = new Player("Guest");
        if (delegate != null) delegate.onUserLoggedIn(player);
    }

    public static void signOut() {
        player = null;
    }

    /** Makes each later Sina status update fail with {@code message}; null makes them succeed. */
    public static void setSinaFailure(String message) {
        sinaFailure = message;
    }

    public static void initialize(Context context, DGCSettings dgcSettings, DGCDelegate dgcDelegate) {
        settings = dgcSettings;
        delegate = dgcDelegate;
        DGCInternal.getInstance().setContext(context.getApplicationContext());
        Log.i(TAG, "initialize " + dgcSettings.key + " " + dgcSettings.secret);
        if (player != null) delegate.onUserLoggedIn(player);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static boolean isPlayerAuthenticated() {
        return player != null;
    }

    public static void showAchievements() {
        Log.i(TAG, "showAchievements");
    }

    public static void showDashboard() {
        Log.i(TAG, "showDashboard");
    }

    public static void showLeaderboards() {
        Log.i(TAG, "showLeaderboards");
    }

    public static void showLeaderboard(String leaderboardIdentifier) {
        Log.i(TAG, "showLeaderboard " + leaderboardIdentifier);
    }

    public static void showMall() {
        Log.i(TAG, "showMall");
    }

    public static void showAboutUs() {
        Log.i(TAG, "showAboutUs");
    }

    public static void showAdOffers() {
        Log.i(TAG, "showAdOffers");
    }

    public static void reportScore(int score, String leaderboardIdentifier) {
        Log.i(TAG, "reportScore " + score + " " + leaderboardIdentifier);
    }

    public static void updateAchievement(float percentage, String achievementIdentifier) {
        Log.i(TAG, "updateAchievement " + percentage + " " + achievementIdentifier);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, "logEvent " + eventName + " " + params);
    }

    /** Notes the post with the image's content type, as an upload would send it. */
    public static void postSnsMessage(int snsType, String snsMessage, byte[] image) {
        String type;
        try {
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
        } catch (IOException e) {
            type = null;
        }
        Log.i(TAG, "postSnsMessage " + snsType + " " + snsMessage + " " + type + " " + image.length + " bytes");
    }

    public static void updateSinaStatus(String message) {
        Log.i(TAG, "updateSinaStatus " + message);
        if (sinaFailure == null) {
            delegate.onSinaStatusUpdated();
        } else {
            delegate.onSinaStatusUpdateFailed(sinaFailure);
        }
    }
}
