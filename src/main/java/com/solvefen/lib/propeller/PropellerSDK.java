/*
 * Connects a host game to an online tournament SDK through one static singleton that initialize()
 * builds once setActivity has run through onCreate or another lifecycle hook. The host forwards
 * its Activity lifecycle here; launch() then starts PropellerSDKActivity for result, with extras
 * built from device, user and notification state. A result is held in onActivityResult and only
 * dispatched to the host's PropellerSDKListener in the next onResume. Server work goes through
 * FuelAPI request callbacks, which persist user details, tournament lists and dynamic
 * configuration in PropellerSDKStorage and report outcomes as LocalBroadcastManager intents. Push
 * and local notifications are validated and turned into pending deep-link data, which is sent
 * either to the running web view or into the next launch, while virtual-goods traffic goes over
 * PropellerSDKTransactionAPI.
 */
package com.solvefen.lib.propeller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solvefen.lib.propeller.FuelAPI.DataField;
import com.solvefen.lib.propeller.FuelAPI.Request;
import com.solvefen.lib.propeller.FuelAPI.RequestCallback;
import com.solvefen.lib.propeller.PropellerSDKAnalytics.ErrorDataField;
import com.solvefen.lib.propeller.PropellerSDKAnalytics.Event;
import com.solvefen.lib.propeller.PropellerSDKAnalytics.Property;
import com.solvefen.lib.propeller.PropellerSDKDownloader.PropellerSDKDownloaderItem;
import com.solvefen.lib.propeller.PropellerSDKDownloader.PropellerSDKDownloaderListener;
import com.solvefen.lib.propeller.PropellerSDKUtil.LogLevel;
import com.solvefen.lib.turbomanage.httpclient.HttpResponse;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PropellerSDK implements PropellerSDKNotificationListener, PropellerSDKTransactionAPI.CallbackListener {

    // Versions
    private static final String LAUNCHER_VERSION = "4.3";
    /**
     * Sent with LAUNCHER_VERSION in every launch bundle, in the environment map and to
     * PropellerSDKAnalytics.init, so any change reaches the server and analytics together.
     */
    private static final String BUILD_NUMBER = "50";

    // Activity request code for the Propeller SDK activity
    private static final int PROPELLER_REQUEST_CODE = 12345;

    // Intent extra keys (prefixed with the package name)
    private static final String INTENT_EXTRA_KEY_URL = ".intent_extra_psdk_url";
    /**
     * Each intent key in this group is appended to the host package name where it is used, for
     * example "com.example.game" + ".intent_extra_psdk_params". Whoever reads the intent has to
     * build the combined key the same way.
     */
    private static final String INTENT_EXTRA_KEY_PARAMS = ".intent_extra_psdk_params";
    /**
     * Carries the bundle from getLaunchParams, separate from the caller-supplied params under the
     * key above.
     */
    private static final String INTENT_EXTRA_KEY_LAUNCH_PARAMS = ".intent_extra_psdk_launch_params";
    /**
     * The launch action travels as its enum ordinal, so reordering PropellerSDKAction constants
     * changes what the receiving side decodes.
     */
    private static final String INTENT_EXTRA_KEY_LAUNCH_ACTION = ".intent_extra_psdk_launch_action";
    /**
     * Carries the orientation's string value, falling back to CURRENT_AUTO when no orientation was
     * set.
     */
    private static final String INTENT_EXTRA_KEY_LAUNCH_ORIENTATION = ".intent_extra_psdk_launch_orientation";
    /**
     * Carries the host Activity's volume control stream so the launched activity can adopt the
     * same audio stream.
     */
    private static final String INTENT_EXTRA_KEY_VOLUME_CONTROL_STREAM = ".intent_extra_psdk_volume_control_stream";
    /**
     * The PropellerSDKResult parcel comes back under package name plus this key, and onResume
     * reads it from the stored result intent.
     */
    private static final String INTENT_EXTRA_KEY_RESULT = ".intent_extra_psdk_result";

    // Broadcast actions and extras
    private static final String BROADCAST_ACTION_CHALLENGE_COUNT_CHANGED = "PropellerSDKChallengeCountChanged";
    /**
     * Integer extra holding the challenge total that requestChallengeCounts summed, or the cached
     * total when no request could be issued.
     */
    private static final String BROADCAST_ACTION_EXTRA_CHALLENGE_COUNT = "count";
    /**
     * Sent when a notification deep link arrives while the SDK activity is not showing, so the
     * host can decide to call launch().
     */
    private static final String BROADCAST_ACTION_IMPLICIT_LAUNCH = "PropellerSDKImplicitLaunch";
    /**
     * Holds PropellerSDKApplicationState.value(): RUNNING from the notification handlers, or
     * STARTING or RESUMING as replayed by onResume.
     */
    private static final String BROADCAST_ACTION_EXTRA_APPLICATION_STATE = "applicationState";
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO = "PropellerSDKTournamentInfo";
    /**
     * The keys in this group name fields in three places: the maps saved as tournament JSON, the
     * per-tournament bundles used to schedule alarms, and the bundle sent by
     * broadcastTournamentInfo.
     */
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_ID = "id";
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_NAME = "name";
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_CAMPAIGN_NAME = "campaignName";
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_SPONSOR_NAME = "sponsorName";
    /**
     * The saved tournament data keeps start and end dates in milliseconds, but getTournamentInfo
     * rewrites the chosen tournament's dates in seconds before the broadcast.
     */
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE = "startDate";
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE = "endDate";
    private static final String BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_LOGO = "logo";
    /**
     * Key under which a per-tournament alarm bundle carries the server's notifications map after
     * it has been converted to a Bundle.
     */
    private static final String NOTIFICATIONS_EXTRA_KEY = "notifications";
    private static final String BROADCAST_ACTION_USER_AVATARS = "PropellerSDKUserAvatars";
    /**
     * String-array extra of the avatar broadcast; it is missing when the request failed or
     * returned no URLs.
     */
    private static final String BROADCAST_ACTION_USER_AVATARS_EXTRA_URLS = "avatarUrls";
    private static final String BROADCAST_ACTION_USER_CHANGED = "PropellerSDKUserChanged";
    private static final String BROADCAST_ACTION_USER_INFO_UPDATED = "PropellerSDKUserInfoUpdated";
    /**
     * Boolean extra of the user-info-updated broadcast; every failure path of
     * requestUpdateUserInfo sends false here.
     */
    private static final String BROADCAST_ACTION_EXTRA_UPDATED = "updated";
    /**
     * The event, tag and description extras of this broadcast are each added only when their value
     * is non-null.
     */
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_TRANSACTION_ERROR = "PropellerSDKVirtualGoodsTransactionError";
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_ERROR_EXTRA_EVENT = "event";
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_ERROR_EXTRA_TAG = "tag";
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_ERROR_EXTRA_DESCRIPTION = "description";
    /**
     * Connect and disconnect broadcasts carry no extras; they come from the
     * PropellerSDKTransactionAPI listener callbacks.
     */
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_TRANSACTION_CONNECTED = "PropellerSDKVirtualGoodsTransactionConnected";
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_TRANSACTION_DISCONNECTED = "PropellerSDKVirtualGoodsTransactionDisconnected";
    /**
     * Carries the "tag" extra and the converted goods list under VIRTUAL_GOODS_EXTRA_KEY.
     */
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_LIST = "PropellerSDKVirtualGoodsList";
    /**
     * Carries only the "tag" extra of the acknowledged request.
     */
    private static final String BROADCAST_ACTION_VIRTUAL_GOODS_ACKED = "PropellerSDKVirtualGoodsAcknowledged";

    // Local notifications
    private static final String LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER = "_";

    // Push notifications
    private static final String NOTIFICATION_KEY_APS = "aps";
    /**
     * The alert text and the badge count are read from the bundle found under the "aps" key of a
     * push payload.
     */
    private static final String NOTIFICATION_KEY_APS_ALERT = "alert";
    private static final String NOTIFICATION_KEY_APS_BADGE = "badge";
    /**
     * Read as a JSON string straight from the notification intent's extras, not from the parsed
     * payload; it may supply "title" and "ticker".
     */
    private static final String NOTIFICATION_KEY_CUSTOM_DATA = "customData";
    /**
     * A Bundle under this key becomes the pending sDeepLinkData; scheduled alarms put one here so
     * that tapping the notification opens the tournament view.
     */
    private static final String NOTIFICATION_KEY_DEEP_LINK = "deepLink";
    /**
     * The ticker, title, text and number keys in this group are written into alarm data by
     * scheduleTournamentNotification and read back by handleLocalNotification.
     */
    private static final String NOTIFICATION_KEY_NUMBER = "number";
    private static final String NOTIFICATION_KEY_PAYLOAD = "payload";
    private static final String NOTIFICATION_KEY_TEXT = "text";
    private static final String NOTIFICATION_KEY_TITLE = "title";
    private static final String NOTIFICATION_KEY_TICKER = "ticker";
    /**
     * validateNotification rejects any notification whose value under this key is missing or
     * differs from the constant below.
     */
    private static final String NOTIFICATION_KEY_GRANTOO_ID = "grantooId";
    /**
     * Compared verbatim with the notification's value; no other value passes validation.
     */
    private static final String NOTIFICATION_VALUE_GRANTOO_ID = "faddface";

    // Result data
    private static final String RESULT_KEY_PARAMS = "params";
    /**
     * handleSdkCompletedWithMatch removes the JSON string under this key from the result and puts
     * its parsed form under "params" instead.
     */
    private static final String RESULT_KEY_PARAMS_JSON = "paramsJSON";
    /**
     * A string "round" inside the parsed params is converted to an Integer before the host
     * receives it.
     */
    private static final String PARAMS_KEY_ROUND = "round";

    // Social provider data
    private static final String SOCIAL_DATA_KEY = "social";
    /**
     * Social data has the form {"social":[{"provider":name,"cap":[capability,...]}]}, parsed by
     * parseSocialProviderManager.
     */
    private static final String SOCIAL_PROVIDER_KEY_PROVIDER = "provider";
    private static final String SOCIAL_PROVIDER_KEY_CAP = "cap";

    // Country code stored when the user country is not known
    private static final String DEFAULT_COUNTRY_CODE = "unknown";

    // Transaction server payload
    private static final String JSON_RESULT_KEY = "result";
    /**
     * onTransactionEvent reads the tag from result.tag, checks the top-level success boolean, and
     * on failure reads the top-level error string.
     */
    private static final String JSON_TAG_KEY = "tag";
    private static final String JSON_SUCCESS_KEY = "success";
    private static final String JSON_ERROR_KEY = "error";
    /**
     * onTransactionEvent handles an event named "goods" as the goods list and one named "consume"
     * as an acknowledgement. syncVirtualGoods posts to "query", and acknowledgeVirtualGoods posts
     * to "consume".
     */
    private static final String VIRTUAL_GOODS_LIST_API = "goods";
    private static final String VIRTUAL_GOODS_ACK_API = "consume";
    private static final String VIRTUAL_GOODS_QUERY_API = "query";
    private static final String VIRTUAL_GOODS_LIST_KEY = "goods";
    private static final String VIRTUAL_GOODS_EXTRA_KEY = "virtualGoods";
    /**
     * Both request payloads set their currency field to the literal "goods".
     */
    private static final String CONSUME_CURRENCY_FIELD = "currency";
    private static final String VIRTUAL_GOODS_CONSUME_CURRENCY = "goods";
    private static final String ACK_LIST_FIELD = "acknowledgementTokens";
    private static final String QUERY_CURRENCY_FIELD = "currency";
    private static final String VIRTUAL_GOODS_QUERY_CURRENCY = "goods";

    // Static reference to the current activity
    static Activity sActivity;

    // Flagged when the application is paused without finishing
    static boolean sApplicationHasResumedFromBackground;

    // Singleton instance
    private static PropellerSDK sInstance;

    // Propeller SDK hosting activity
    private static PropellerSDKActivity sPropellerSDKActivity;

    // The Propeller application environment
    private static PropellerSDKEnvironment sEnvironment;

    // Flagged when the host has or has not logged in
    private static boolean sHasHostLoggedIn;

    // Flagged when the push notification details still need to be sent to the server
    private static boolean sRequestUpdatePushNotificationDetails;

    // Flagged while the Propeller activity is being started, so the next pause is ignored
    private static boolean sIsStartingPropellerSDKActivity;

    // Push notification application state
    private static PropellerSDKApplicationState sNotificationApplicationState;

    // Push notification listener
    private static PropellerSDKNotificationListener sNotificationListener;

    // Push notification token
    private static String sNotificationToken;

    // Push notification token cached between disable/enable notifications
    private static String sNotificationTokenCache;

    // Deep link data
    private static Bundle sDeepLinkData;

    // The client callback listener for interacting with the host application
    private PropellerSDKListener mListener;

    // The login social action which has been triggered
    private PropellerSDKSocialAction mSocialActionInitiated;

    // The manager containing the host social providers and corresponding capabilities
    private PropellerSDKSocialProviderManager mSocialProviderManager;

    // Development ID to be passed to the Propeller client indicating which game to launch
    private String mGameId;

    // Development secret to be passed to the Propeller client to validate which app is launching
    private String mGameSecret;

    // Device ID to be passed to the Propeller client
    private String mDeviceId;

    // Platform/hardware low-level model to be passed to the Propeller client
    private String mPlatform;

    // OS version to be passed to the Propeller client
    private String mOSVersion;

    // Challenge count for current user
    private int mChallengeCount;

    /**
     * Starts as CURRENT_AUTO in initialize, is replaced by setOrientation, and is sent as a string
     * value in every launch intent.
     */
    private PropellerSDKOrientation mGameOrientation;

    /**
     * Holds the result Intent from onActivityResult until the next onResume processes it and sets
     * the field back to null, so each result is dispatched once.
     */
    private Intent mResultData;

    /**
     * Always two lowercase characters once setLanguageCode has run; initialize resets it to "en",
     * and getLaunchParams sends it as the language code.
     */
    private String mGameLangCode;

    /**
     * Builds the singleton, which is only reached through initializeCore after setActivity and
     * with sEnvironment already chosen, since every step here reads sActivity or sEnvironment. It
     * asserts the environment and the Fuel API URL, and a failed junit Assert throws
     * AssertionFailedError and aborts construction. It then captures the device ID, model and SDK
     * level sent on each launch, logs the configuration and starts the server monitor, analytics
     * and FuelAPI in that order. FuelAPI comes last because initFuelAPI immediately issues
     * requestDynamicData, which needs FuelAPI.init to have run.
     */
    private PropellerSDK(String gameId, String gameSecret, PropellerSDKEnvironment environment) {
        Assert.assertNotNull("The SDK environment is undefined", environment);

        // Read through PropellerSDKDynamicData against the current Activity rather than straight
        // from the environment object.
        String fuelApiUrl = (String)PropellerSDKDynamicData.FUEL_API_URL.value(sActivity);

        Assert.assertTrue("The Fuel API server URL is undefined or the format is invalid", isValidUrl(fuelApiUrl));

        mGameId = gameId;
        mGameSecret = gameSecret;

        // Store the unique device ID to pass up to the server on launch
        mDeviceId = PropellerSDKUtil.getUID(sActivity);

        // Store the low level hardware model to pass up to the server on launch
        mPlatform = Build.MODEL;

        // Store the Android OS version to the server on launch as a readable format
        mOSVersion = "level " + Build.VERSION.SDK_INT;

        // Log the user configuration
        logSDKInfo();

        // Sets up the monitor before initFuelAPI issues the first server request.
        initServerAPIMonitor();

        // initAnalytics first makes sure a stored analytics ID exists, and getLaunchParams reads
        // that ID later.
        initAnalytics(gameId, environment.analyticsId());

        initFuelAPI(gameId, gameSecret);
    }

    /**
     * Adds the request tag and a version of 2 to a transaction payload in place. It returns true
     * only when both were added, and callers post nothing on false. A payload that already has a
     * "tag" field is left untouched. One that already has "version" keeps the newly added tag but
     * still returns false. Example: {"currency":"goods"} with tag "t1" becomes
     * {"currency":"goods","tag":"t1","version":2} and the result is true.
     */
    private boolean appendBasicTransactionFields(String tag, JSONObject data) {
        boolean rc = false;

        // An empty or null tag is rejected before the payload is inspected.
        if (TextUtils.isEmpty(tag)) {
            PropellerSDKUtil.log(LogLevel.WARN, "Tag is invalid or undefined.");
        }
        else if (data == null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Data is undefined.");
        }
        else if (data.has("tag")) {
            PropellerSDKUtil.log(LogLevel.WARN, "Data already contains a 'tag' field.");
        }
        else {
            try {
                data.put("tag", tag);
            }
            catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.ERROR, "JSON modification error on injection of tag.");

                // Returns false without trying the version field, so a payload whose tag could not
                // be added is never posted.
                return rc;
            }

            if (data.has("version")) {
                PropellerSDKUtil.log(LogLevel.WARN, "Data already contains a 'version' field.");
            }
            else {
                try {
                    data.put("version", 2);

                    rc = true;
                }
                catch (JSONException e) {
                    PropellerSDKUtil.log(LogLevel.ERROR, "JSON modification error on injection of version data.");
                }
            }
        }

        return rc;
    }

    /**
     * Uses sActivity as the broadcast context, so setActivity must have run at least once before
     * this is called.
     */
    private void broadcastChallengeCount(int count) {
        Intent intent = new Intent(BROADCAST_ACTION_CHALLENGE_COUNT_CHANGED);
        intent.putExtra(BROADCAST_ACTION_EXTRA_CHALLENGE_COUNT, count);
        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
    }

    /**
     * Static and given an explicit context because notification handlers call it when no singleton
     * or current Activity may exist.
     */
    private static void broadcastImplicitLaunch(Context context, PropellerSDKApplicationState state) {
        Intent intent = new Intent(BROADCAST_ACTION_IMPLICIT_LAUNCH);
        intent.putExtra(BROADCAST_ACTION_EXTRA_APPLICATION_STATE, state.value());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.NOTIFICATIONS)) {
            PropellerSDKUtil.log(LogLevel.DEBUG, "Broadcasting implicit launch for application state: " + state.value());
        }
    }

    /**
     * A null bundle still sends the broadcast, just with no extras, which tells receivers that no
     * current tournament was found.
     */
    private void broadcastTournamentInfo(Bundle tournamentInfo) {
        Intent intent = new Intent(BROADCAST_ACTION_TOURNAMENT_INFO);

        if (tournamentInfo != null) {
            intent.putExtras(tournamentInfo);
        }

        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
    }

    /**
     * Sends the transaction-error broadcast and logs it at DEBUG with every part shown.
     */
    private void broadcastTransactionError(String event, String tag, String description) {
        Intent intent = new Intent(BROADCAST_ACTION_VIRTUAL_GOODS_TRANSACTION_ERROR);

        // Null arguments are replaced only for the log line below; the intent simply lacks that
        // extra, so receivers have to treat a missing extra as unknown.
        if (event == null) {
            event = "";
        }
        else {
            intent.putExtra(BROADCAST_ACTION_VIRTUAL_GOODS_ERROR_EXTRA_EVENT, event);
        }

        if (tag == null) {
            tag = "";
        }
        else {
            intent.putExtra(BROADCAST_ACTION_VIRTUAL_GOODS_ERROR_EXTRA_TAG, tag);
        }

        if (description == null) {
            description = "";
        }
        else {
            intent.putExtra(BROADCAST_ACTION_VIRTUAL_GOODS_ERROR_EXTRA_DESCRIPTION, description);
        }

        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);

        PropellerSDKUtil.log(LogLevel.DEBUG, "Transaction error (" + event + ", " + tag + "): " + description);
    }

    /**
     * Called with null on every failed avatar request and when the server returns no URLs, so the
     * broadcast then has no URL array.
     */
    private void broadcastUserAvatars(Bundle userAvatars) {
        Intent intent = new Intent(BROADCAST_ACTION_USER_AVATARS);

        if (userAvatars != null) {
            intent.putExtras(userAvatars);
        }

        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
    }

    /**
     * updateUserDetails passes null, so the user-changed broadcast currently carries no extras.
     */
    private void broadcastUserChange(Bundle change) {
        Intent intent = new Intent(BROADCAST_ACTION_USER_CHANGED);

        if (change != null) {
            intent.putExtras(change);
        }

        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
    }

    final void broadcastUserValues(Bundle userConditions) {
    }

    /**
     * Sends whether the stored user details were actually changed and saved; failures send false.
     */
    private void broadcastUserInfoUpdated(boolean result) {
        Intent intent = new Intent(BROADCAST_ACTION_USER_INFO_UPDATED);

        intent.putExtra(BROADCAST_ACTION_EXTRA_UPDATED, result);

        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
    }

    /**
     * Cancels the alarm of one notification type for every stored tournament. The alarm ID comes
     * from localNotification.notificationId(tournamentId), the same derivation
     * scheduleTournamentNotification uses, so the cancel hits the scheduled alarm. It returns true
     * whenever the inputs are usable, even if every entry was skipped for a null value or a
     * missing ID, and false on null or empty input.
     */
    private boolean cancelTournamentNotifications(Context context, Class<?> receiverClass, PropellerSDKLocalNotification localNotification, List<Object> tournaments) {
        boolean result = false;

        if (context != null && receiverClass != null && localNotification != null && tournaments != null && !tournaments.isEmpty()) {
            for (Object object : tournaments) {
                if (object == null) {
                    continue;
                }

                // Entries are cast to Bundle, as getTournamentInfo also assumes for the list that
                // getTournaments returns.
                Bundle bundle = (Bundle)object;
                String tournamentId = bundle.getString(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_ID);

                if (tournamentId == null) {
                    continue;
                }

                int id = localNotification.notificationId(tournamentId);

                PropellerSDKUtil.cancelAlarm(context, id, receiverClass);
            }

            result = true;
        }

        return result;
    }

    /**
     * Asks the user whether to connect a social account before the first launch. On "yes" it asks
     * the host to log in and, if the host does not take over, launches at once; on "no", or when
     * the dialog is dismissed, it launches without logging in. A host that starts the login must
     * later call sdkSocialLoginCompleted, whose sdkSocialActionCompleted step performs the launch.
     */
    private boolean delayedLaunch(final PropellerSDKListener listener) {
        // mListener is replaced before the null check, so a null listener also clears the one
        // stored earlier.
        mListener = listener;

        if (listener == null) {
            return false;
        }

        final Runnable okCallback = new Runnable() {
            @Override
            public void run() {
                // socialLogin(true, ...) passes allowCache as true and records LOGIN as the
                // initiated action, so the matching completion call relaunches.
                boolean socialLoginInProgress = socialLogin(true, listener);

                if (!socialLoginInProgress) {
                    launch(PropellerSDKAction.LAUNCH, null, listener);
                }
            }
        };

        final Runnable cancelCallback = new Runnable() {
            @Override
            public void run() {
                launch(PropellerSDKAction.LAUNCH, null, listener);
            }
        };

        // requestSocialLoginPermission always returns true, so launch() reports success before the
        // SDK activity has started; the real launch waits for the dialog answer.
        return requestSocialLoginPermission(sActivity, okCallback, cancelCallback);
    }

    /**
     * Returns false for a null type; otherwise the notification manager toggles the setting with
     * the singleton passed as its listener argument.
     */
    public static boolean disableNotification(PropellerSDKNotificationType notificationType) {
        return (notificationType != null ? PropellerSDKNotificationManager.setEnabled(sActivity, false, PropellerSDK.instance(), notificationType) : false);
    }

    /**
     * Returns false for a null type; otherwise the notification manager toggles the setting with
     * the singleton passed as its listener argument.
     */
    public static boolean enableNotification(PropellerSDKNotificationType notificationType) {
        return (notificationType != null ? PropellerSDKNotificationManager.setEnabled(sActivity, true, PropellerSDK.instance(), notificationType) : false);
    }

    static PropellerSDKEnvironment getEnvironment() {
        return sEnvironment;
    }

    /**
     * Maps every provider with the login capability to the single shared sHasHostLoggedIn flag,
     * for example providers {"p1","p2"} after a successful host login give {"p1":true,"p2":true}.
     * Empty provider names are skipped.
     */
    private JSONObject getHostLoginData() {
        String[] capabilities = new String[] { PropellerSDKSocialAction.LOGIN.value() };

        Set<String> providerNames = mSocialProviderManager.getProviders(capabilities);

        JSONObject data = new JSONObject();

        for (String providerName : providerNames) {
            if (TextUtils.isEmpty(providerName)) {
                continue;
            }

            try {
                data.put(providerName, sHasHostLoggedIn);
            } catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.WARN, e, "Problem setting the host login data for " + providerName);
            }
        }

        return data;
    }

    /**
     * Builds the bundle that tells the web client who and what is launching. It covers versions,
     * the requested action, game credentials, device and OS data, language, the push token when
     * push is enabled, screen density, the development flag, host login state, whether a stored
     * user exists, and the analytics ID. As its last step it moves any pending deep link into the
     * bundle through processDeepLinkForLaunch, which reads the SDK action put in earlier.
     */
    private Bundle getLaunchParams(PropellerSDKAction action) {
        Bundle params = new Bundle();

        // This is the launcher version being used
        params.putString(PropellerSDKParam.LAUNCHER_VERSION.value(), LAUNCHER_VERSION);

        // This is the build number
        params.putString(PropellerSDKParam.BUILD_NUMBER.value(), BUILD_NUMBER);

        // This is the SDK action which is requested for the launcher
        params.putString(PropellerSDKParam.SDK_ACTION.value(), action.value());

        // This is the ID of the game which should be launched by the SDK
        params.putString(PropellerSDKParam.GAME_ID.value(), mGameId);

        // This is the secret key for the game ID
        params.putString(PropellerSDKParam.GAME_SECRET.value(), mGameSecret);

        // This is the hardware ID of the current device
        params.putString(PropellerSDKParam.DEVICE_ID.value(), mDeviceId);

        // This is the language code to identify the language to be used in the WebView
        params.putString(PropellerSDKParam.LANG_CODE.value(), mGameLangCode);

        // This is the hosting operating system
        params.putString(PropellerSDKParam.OS_TYPE.value(), "Android");

        // This is the hosting operating system version
        params.putString(PropellerSDKParam.OS_VERSION.value(), mOSVersion);

        // This is the hardware platform model
        params.putString(PropellerSDKParam.PLATFORM_VERSION.value(), mPlatform);

        // Add the push notification token
        if (sNotificationToken != null && isNotificationEnabled(sActivity, PropellerSDKNotificationType.PUSH)) {
            // The push fields are added only when a token is known and push is enabled; the
            // version "2" matches what requestUserInfo and requestUpdatePushNotificationDetails
            // send.
            params.putString(PropellerSDKParam.NOTIFICATION_PROVIDER.value(), "gcms");

            params.putString(PropellerSDKParam.NOTIFICATION_TOKEN.value(), sNotificationToken);

            params.putString(PropellerSDKParam.NOTIFICATION_VERSION.value(), "2");
        }

        // This is the screen density
        DisplayMetrics metrics = sActivity.getResources().getDisplayMetrics();
        // Sent as a decimal string, for example density 2.0 becomes "2.0".
        params.putString(PropellerSDKParam.SCREEN_DENSITY.value(), Float.toString(metrics.density));

        // This will indicate to the server whether tha app is in development mode
        if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
            // The development flag is present only in DEFAULT debug mode; otherwise the key is
            // absent rather than "0".
            params.putString(PropellerSDKParam.DEVELOPMENT.value(), "1");
        }

        // This is the host social login data
        if (hasSocialLogin()) {
            // Host login data is sent only when the social provider manager reports the login
            // capability.
            params.putString(PropellerSDKParam.HOST_LOGIN.value(), getHostLoginData().toString());
        }

        // This is the user present status
        Bundle data = PropellerSDKStorage.loadUserDetails(sActivity);
        // A null bundle, or one without a start date, counts as no stored user.
        String startDate = data != null ? data.getString(PropellerSDKUserDetail.START_DATE.value()) : null;
        // Example: a stored start date from a user-info response gives "1", while an empty or
        // missing date gives "0".
        String userPresent = TextUtils.isEmpty(startDate) ? "0" : "1";
        params.putString(PropellerSDKParam.USER_PRESENT.value(), userPresent);

        // This is the user analytics ID
        String analyticsId = data != null ? data.getString(PropellerSDKUserDetail.ANALYTICS_ID.value()) : null;
        // Read from the same stored details; initAnalytics normally fills it, but a null value is
        // stored as null if it is absent.
        params.putString(PropellerSDKParam.ANALYTICS_ID.value(), analyticsId);

        // Add deeplinking data if it has been stored
        processDeepLinkForLaunch(params);

        return params;
    }

    /**
     * Looks up a server-supplied message for a local notification type in the stored message
     * bundles. The type's key is split on "_" and each part but the last selects a nested bundle,
     * for example a key "x_y_z" reads bundle x, then bundle y, then the string z. It returns null
     * when any level is missing or the final string is empty, and the caller then uses its
     * built-in default message.
     */
    private String getLocalNotificationMessage(Context context, PropellerSDKLocalNotification localNotification) {
        String result = null;

        if (context != null && localNotification != null) {
            Bundle localNotificationMessages = PropellerSDKStorage.loadLocalNotificationMessages(context);

            if (localNotificationMessages != null && !localNotificationMessages.isEmpty()) {
                // String.split drops trailing empty parts, so a key ending in "_" uses its last
                // non-empty part as the string key.
                String[] keys = localNotification.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER);
                int length = keys.length;

                for (int i = 0; i < length; i++) {
                    String key = keys[i];

                    if (i == length - 1) {
                        result = localNotificationMessages.getString(key);

                        if (TextUtils.isEmpty(result)) {
                            result = null;
                        }

                        break;
                    }

                    localNotificationMessages = localNotificationMessages.getBundle(key);

                    if (localNotificationMessages == null) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Collects the server URLs, analytics settings, platform description, version strings and
     * localization data into one map keyed by the names the web side uses. URL entries come partly
     * from sEnvironment and partly from dynamic data, which can differ from the environment's
     * defaults.
     */
    private Map<String, Object> getPropellerEnvironment() {
        Map<String, Object> environment = new HashMap<String, Object>();

        environment.put("onlineSdkUrl", sEnvironment.onlineSdkUrl());
        environment.put("fuelApiUrl", sEnvironment.fuelApiUrl());
        environment.put("tournamentApiUrl", sEnvironment.tournamentApiUrl());
        environment.put("challengeApiUrl", sEnvironment.challengeApiUrl());
        environment.put("cdnApiUrl", sEnvironment.cdnApiUrl());
        environment.put("transactionApiUrl", sEnvironment.transactionApiUrl());

        environment.put("igniteCorePath", PropellerSDKDynamicData.IGNITE_CORE_PATH.value(sActivity));
        environment.put("dynamicsCorePath", PropellerSDKDynamicData.DYNAMICS_CORE_PATH.value(sActivity));
        environment.put("analyticsApiUrl", PropellerSDKDynamicData.ANALYTICS_API_URL.value(sActivity));
        environment.put("analyticsSamplingFactor", PropellerSDKDynamicData.ANALYTICS_SAMPLING_FACTOR.value(sActivity));

        environment.put("fuelV2ApiUrl", sEnvironment.dynamicsApiUrl());
        environment.put("analyticsId", sEnvironment.analyticsId());

        // This is the hosting operating system
        environment.put("osType", "Android");

        // This is the hosting operating system version
        environment.put("osVersion", mOSVersion);

        // This is the hardware platform model
        environment.put("platform", mPlatform);

        // This is the Compete Host Launcher version
        environment.put("competeHostVersion", LAUNCHER_VERSION);

        // This is the inner build number of the SDK
        environment.put("buildNumber", BUILD_NUMBER);

        // This is the localization data
        environment.put("localizationData", PropellerSDKDynamicData.LOCALIZATION_DATA.value(sActivity));

        return environment;
    }

    /**
     * Reads and validates the SDK action name in a result bundle. Any problem is reported through
     * reportSdkFailed, which calls the listener's sdkFailed, and null is returned so callers do
     * nothing more. On success the action key is removed from the bundle, so the handlers that
     * follow see only the payload fields.
     */
    private PropellerSDKAction getResultAction(Context context, Bundle data) {
        PropellerSDKAction action = null;

        if (data == null || data.isEmpty()) {
            reportSdkFailed(context, "Missing expected result data");
        }
        else {
            String key = PropellerSDKParam.SDK_ACTION.value();
            String value = data.getString(key);

            if (TextUtils.isEmpty(value)) {
                reportSdkFailed(context, "Missing expected result data type " + key);
            }
            else {
                action = PropellerSDKAction.findByValue(value);

                if (action == null) {
                    reportSdkFailed(context, "Invalid or unhandled result data action");
                }
                else {
                    data.remove(key);
                }
            }
        }

        return action;
    }

    /**
     * Picks the tournament to broadcast from the stored list: among tournaments with both dates
     * present and an end still in the future, the one that ends first. Example at now = 1,000 ms
     * with ends of 500, 3,000 and 2,000 ms: 500 is over, 3,000 is kept first and then replaced by
     * 2,000. Ties keep the earlier entry because the comparison is strict. It returns null when
     * nothing is stored or nothing qualifies.
     */
    private Bundle getTournamentInfo() {
        Bundle tournamentInfo = null;
        long currentStartDate = 0;
        long currentEndDate = Long.MAX_VALUE;
        List<Object> tournaments = getTournaments();

        if (tournaments == null) {
            return tournamentInfo;
        }

        long curDate = System.currentTimeMillis();
        long tournamentStartDate;
        long tournamentEndDate;

        // Select the tournament which is not over yet and ends the soonest
        for (Bundle tournament : PropellerSDK.TypeAlias.<Bundle>list(tournaments)) {
            // A missing date gives -1, which excludes that tournament below.
            tournamentStartDate = tournament.getLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE, -1);
            tournamentEndDate = tournament.getLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE, -1);

            if ((tournamentStartDate != -1)
                    && (tournamentEndDate != -1)
                    && (curDate < tournamentEndDate)
                    && (tournamentEndDate < currentEndDate)) {

                tournamentInfo = tournament;
                currentStartDate = tournamentStartDate;
                currentEndDate = tournamentEndDate;
            }
        }

        if (tournamentInfo != null) {
            // Stored dates are milliseconds; the chosen bundle is rewritten in seconds, for
            // example 1,700,000,000,000 ms becomes 1,700,000,000, and receivers get seconds.
            tournamentInfo.putLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE, currentStartDate / 1000);
            tournamentInfo.putLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE, currentEndDate / 1000);
        }

        return tournamentInfo;
    }

    /**
     * Parses the stored tournament JSON array into a list. A parse failure is logged and returns
     * null, exactly as when nothing was ever stored.
     */
    private List<Object> getTournaments() {
        List<Object> tournaments = null;

        String tournamentsData = PropellerSDKStorage.loadTournamentInfoData(sActivity);

        if (tournamentsData != null) {
            try {
                tournaments = JSONHelper.toList(new JSONArray(tournamentsData), true);
            }
            catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.WARN, e, "Problem parsing tournament info");
            }
        }

        return tournaments;
    }

    /**
     * Dispatches a failed result. A result without data goes straight to handleSdkFailed with the
     * result's message. Data that does carry an action must name FAILED; any other action is
     * reported as an unhandled result, and a bad or missing action was already reported by
     * getResultAction.
     */
    private void handleActivityResultFailed(Context context, PropellerSDKResult result) {
        Bundle data = result.getData();
        String message = result.getMessage();

        if (data == null) {
            handleSdkFailed(context, message, data);
        }
        else {
            PropellerSDKAction resultAction = getResultAction(context, data);

            if (resultAction == null) {
                // Do nothing, the error has been reported
            }
            else {
                switch (resultAction) {
                    case FAILED:
                        handleSdkFailed(context, message, data);
                        break;
                    default:
                        reportSdkFailed(context, "Invalid or unhandled failed result (" + resultAction.name() + ")");
                }
            }
        }
    }

    /**
     * Dispatches a successful result by its action: LOGOUT and DISMISS both end in
     * sdkCompletedWithExit, RESPOND delivers a match result, and the social actions forward to the
     * host. Other actions are reported as failures.
     */
    private void handleActivityResultSuccess(Context context, PropellerSDKResult result) {
        Bundle data = result.getData();
        PropellerSDKAction resultAction = getResultAction(context, data);

        if (resultAction == null) {
            // Do nothing, the error has been reported
        }
        else {
            switch (resultAction) {
                case LOGOUT:
                case DISMISS:
                    handleSdkCompletedWithExit(context);
                    break;
                case RESPOND:
                    handleSdkCompletedWithMatch(context, data);
                    break;
                case SOCIAL_LOGIN:
                    handleSdkSocialLogin(data);
                    break;
                case SOCIAL_INVITE:
                    handleSdkSocialPost(data, PropellerSDKSocialAction.INVITE);
                    break;
                case SOCIAL_SHARE:
                    handleSdkSocialPost(data, PropellerSDKSocialAction.SHARE);
                    break;
                default:
                    reportSdkFailed(context, "Invalid or unhandled success result (" + resultAction.name() + ")");
            }
        }
    }

    /**
     * Keeps the "deepLink" bundle of a notification as the pending sDeepLinkData and returns true,
     * overwriting any earlier pending link. The pending link is consumed once, either by
     * processDeepLinkForWebView or by the next processDeepLinkForLaunch.
     */
    private static boolean handleDeepLinkData(Context context, Bundle pushData) {
        boolean result = false;

        if (pushData != null && !pushData.isEmpty()) {
            Object deepLinkData = pushData.get(NOTIFICATION_KEY_DEEP_LINK);

            if (deepLinkData != null && deepLinkData instanceof Bundle) {
                sDeepLinkData = (Bundle)deepLinkData;

                if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEEP_LINK)) {
                    PropellerSDKUtil.log(LogLevel.DEBUG, PropellerSDKUtil.toString(PropellerSDKUtil.toMap(sDeepLinkData)));
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Handles a dynamic-data response shaped {result:{checksum, data:{fieldKey:{...}}}}. A new
     * checksum replaces the stored data with each non-empty field saved as a JSON string plus the
     * new checksum. An unchanged checksum keeps the stored data, and in both cases the two cached
     * loading-screen images are refreshed. A missing checksum only logs a warning and changes
     * nothing.
     */
    private void handleDynamicData(Context context, Map<String, Object> requestResult, String checksum) {
        Map<String, Object> result = (Map<String, Object>)requestResult.get(DataField.RESULT.value());
        String newChecksum = (String)result.get(DataField.CHECKSUM.value());

        if (TextUtils.isEmpty(newChecksum)) {
            PropellerSDKUtil.log(LogLevel.WARN, "Missing expected checksum value from result");
        }
        else {
            // Same checksum means the server has nothing new, so storage is not rewritten.
            if (!newChecksum.equals(checksum)) {
                Bundle data = new Bundle();
                Map<String, Object> dataFields = (Map<String, Object>)result.get(DataField.DATA.value());

                if (dataFields != null && !dataFields.isEmpty()) {
                    Set<String> dataFieldKeys = dataFields.keySet();
                    JSONObject jsonData;

                    for (String dataFieldKey : dataFieldKeys) {
                        Map<String, Object> dataField = (Map<String, Object>)dataFields.get(dataFieldKey);

                        try {
                            jsonData = JSONHelper.toJSONObject(dataField);
                        } catch (JSONException e) {
                            PropellerSDKUtil.log(LogLevel.WARN, e, "Problem parsing dynamic data");

                            continue;
                        }

                        // Fields that convert to an empty JSON object are left out of the stored
                        // bundle.
                        if (jsonData.length() != 0) {
                            data.putString(dataFieldKey, jsonData.toString());
                        }
                    }
                }

                // Stored beside the data so that the next requestDynamicData sends this checksum.
                data.putString(DataField.CHECKSUM.value(), newChecksum);

                PropellerSDKStorage.storeDynamicData(context, data);
            }

            // Download remote images. If the URL's have changed the local cache will be updated
            updateCachedImages(context);
        }
    }

    /**
     * Turns an incoming push message into a deep link or a system notification. The "payload"
     * extra must parse as JSON and pass validateNotification. While the app runs, only its deep
     * link is handled, going to the open web view or an implicit-launch broadcast, and no
     * notification is shown. Otherwise the content comes from aps.alert and aps.badge, while the
     * title and ticker come from the customData extra, defaulting to the application label and the
     * text. It returns true when the message was consumed, including when push is disabled, and
     * false on parse, validation, missing aps or posting failures.
     */
    public static boolean handleGCMNotification(Context context, Intent notification, Intent intent) {
        boolean result = false;

        if (context != null && notification != null) {
            // The payload is a JSON string inside the intent extras, not a nested Bundle, so it is
            // parsed before validation.
            JSONObject payload = JSONHelper.parseJSONObject(notification.getStringExtra(NOTIFICATION_KEY_PAYLOAD));

            if (payload == null) {
                PropellerSDKUtil.log(LogLevel.WARN, "Problem parsing the GCM notification playload");
            }
            else {
                Bundle pushData = null;

                try {
                    pushData = JSONHelper.toBundle(payload);
                } catch (JSONException e) {
                    PropellerSDKUtil.log(LogLevel.WARN, e, "Problem coercing JSON object to a Bundle");

                    return result;
                }

                if (!validateNotification(context, pushData)) {
                    // Do nothing, the notification has been reported
                }
                else {
                    if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.NOTIFICATIONS)) {
                        PropellerSDKUtil.log(LogLevel.DEBUG, "GCM notification: " + pushData.toString());
                    }

                    if (PropellerSDKUtil.isApplicationRunning(context, true)) {
                        if (handleDeepLinkData(context, pushData)) {
                            if (isLaunched()) {
                                PropellerSDK.instance().processDeepLinkForWebView();
                            }
                            else {
                                broadcastImplicitLaunch(context, PropellerSDKApplicationState.RUNNING);
                            }
                        }

                        result = true;
                    }
                    else {
                        // With push disabled the message is consumed silently and reported as
                        // handled.
                        if (!isNotificationEnabled(context, PropellerSDKNotificationType.PUSH)) {
                            result = true;
                        }
                        else {
                            String title = null;
                            String ticker = null;
                            String text = null;
                            int number = 0;

                            Bundle alert = pushData.getBundle(NOTIFICATION_KEY_APS);

                            // Without an aps bundle there is no text to show, so the method gives
                            // up and returns false.
                            if (alert == null) {
                                PropellerSDKUtil.log(LogLevel.WARN, "GCM notification aps content is missing or invalid");

                                return result;
                            }
                            else {
                                text = alert.getString(NOTIFICATION_KEY_APS_ALERT);
                                // A missing badge gives 0.
                                number = alert.getInt(NOTIFICATION_KEY_APS_BADGE, 0);
                            }

                            // customData is read from the raw notification intent, not from the
                            // converted payload bundle.
                            String customData = notification.getStringExtra(NOTIFICATION_KEY_CUSTOM_DATA);

                            if (TextUtils.isEmpty(customData)) {
                                // Default the title to the application label and the ticker to the text
                            }
                            else {
                                JSONObject customDataJson = JSONHelper.parseJSONObject(customData);

                                if (customDataJson == null) {
                                    PropellerSDKUtil.log(LogLevel.WARN, "Problem parsing the GCM notification custom data");

                                    return result;
                                }
                                else {
                                    ticker = customDataJson.optString(NOTIFICATION_KEY_TICKER, null);
                                    // optString with a null fallback yields null for absent keys,
                                    // which the defaults below then fill.
                                    title = customDataJson.optString(NOTIFICATION_KEY_TITLE, null);
                                }
                            }

                            if (title == null) {
                                title = PropellerSDKUtil.getApplicationLabel(context);
                            }

                            if (ticker == null) {
                                ticker = text;
                            }

                            Intent notificationIntent = intent;
                            // The caller's intent is changed in place: it receives the whole
                            // payload, so its deep link comes back to handleNotification when the
                            // user taps the notification.
                            notificationIntent.putExtras(pushData);
                            // NEW_TASK is added so the intent can start an activity from a
                            // non-Activity context.
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            int smallIcon = PropellerSDKUtil.getNotificationSmallIconResId(context);
                            Bitmap largeIcon = PropellerSDKUtil.getNotificationLargeIconBitmap(context);

                            if (PropellerSDKUtil.postNotification(context, notificationIntent, smallIcon, ticker, largeIcon, title, text, number)) {
                                result = true;
                            }
                            else {
                                PropellerSDKUtil.log(LogLevel.WARN, "Problem posting the GCM notification message");
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same flow as handleGCMNotification for an alarm fired by scheduleTournamentNotification. The
     * ticker, title, text and number are read straight from the intent's extras, and the local
     * notification setting is checked instead of the push setting.
     */
    public static boolean handleLocalNotification(Context context, Intent notification, Intent intent) {
        boolean result = false;

        if (context != null && notification != null) {
            Bundle pushData = notification.getExtras();

            if (!validateNotification(context, pushData)) {
                // Do nothing, the notification has been reported
            }
            else {
                if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.NOTIFICATIONS)) {
                    PropellerSDKUtil.log(LogLevel.DEBUG, "Local notification: " + pushData.toString());
                }

                if (PropellerSDKUtil.isApplicationRunning(context, true)) {
                    if (handleDeepLinkData(context, pushData)) {
                        if (isLaunched()) {
                            PropellerSDK.instance().processDeepLinkForWebView();
                        }
                        else {
                            broadcastImplicitLaunch(context, PropellerSDKApplicationState.RUNNING);
                        }
                    }

                    result = true;
                }
                else {
                    if (!isNotificationEnabled(context, PropellerSDKNotificationType.LOCAL)) {
                        result = true;
                    }
                    else {
                        Intent notificationIntent = intent;
                        notificationIntent.putExtras(pushData);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        int smallIcon = PropellerSDKUtil.getNotificationSmallIconResId(context);
                        String ticker = pushData.getString(NOTIFICATION_KEY_TICKER);
                        Bitmap largeIcon = PropellerSDKUtil.getNotificationLargeIconBitmap(context);
                        String title = pushData.getString(NOTIFICATION_KEY_TITLE);
                        String text = pushData.getString(NOTIFICATION_KEY_TEXT);
                        int number = pushData.getInt(NOTIFICATION_KEY_NUMBER, 0);

                        if (PropellerSDKUtil.postNotification(context, notificationIntent, smallIcon, ticker, largeIcon, title, text, number)) {
                            result = true;
                        }
                        else {
                            PropellerSDKUtil.log(LogLevel.WARN, "Problem posting the local notification");
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Handles a notification the user opened. A valid notification with a deep link is sent
     * straight to the web view when the SDK activity is showing. Otherwise the application state
     * is recorded so the next onResume broadcasts an implicit launch. notificationStarted chooses
     * STARTING or RESUMING, and the result is true for any notification that passes
     * validateNotification.
     */
    public static boolean handleNotification(Context context, Bundle pushData, boolean notificationStarted) {
        boolean result = false;

        if (!validateNotification(context, pushData)) {
            // Do nothing, the notification has been reported
        }
        else {
            if (handleDeepLinkData(context, pushData)) {
                if (isLaunched()) {
                    PropellerSDK.instance().processDeepLinkForWebView();
                }
                else {
                    // Only the latest state is kept; onResume reads it once and clears it.
                    sNotificationApplicationState = notificationStarted ? PropellerSDKApplicationState.STARTING : PropellerSDKApplicationState.RESUMING;
                }
            }

            result = true;
        }

        return result;
    }

    private void handleSdkCompletedWithExit(Context context) {
        if (mListener != null) {
            mListener.sdkCompletedWithExit();
        }
    }

    /**
     * Hands a RESPOND result to the host as a map. The JSON string under "paramsJSON" is moved
     * into a parsed "params" map, and a string "round" inside it is converted to an Integer.
     * Example: {"paramsJSON":"{\"round\":\"3\"}", "score":10} reaches the host as {"score":10,
     * "params":{"round":3}}. A params string that is missing or will not parse leaves "params" as
     * an empty map.
     */
    private void handleSdkCompletedWithMatch(Context context, Bundle data) {
        if (data == null) {
            reportSdkFailed(context, "Missing expected match result");
        }
        else {
            Map<String, Object> matchResult = new HashMap<String, Object>();

            try {
                matchResult.putAll(PropellerSDKUtil.toMap(data));
            }
            catch (IllegalArgumentException e) {
                PropellerSDKUtil.log(LogLevel.ERROR, e, "Problem converting sdk match result data bundle to a map");
            }

            Map<String, Object> params = new HashMap<String, Object>();

            matchResult.put(RESULT_KEY_PARAMS, params);

            // remove() keeps the raw JSON string out of the map handed to the host.
            String paramsJSONString = (String)matchResult.remove(RESULT_KEY_PARAMS_JSON);
            JSONObject paramsJSON = JSONHelper.parseJSONObject(paramsJSONString);

            if (paramsJSON != null) {
                try {
                    params.putAll(JSONHelper.toMap(paramsJSON));
                }
                catch (JSONException e) {
                    PropellerSDKUtil.log(LogLevel.WARN, e, "Problem parsing sdk match result params JSON to a map");
                }

                Object roundObject = params.get(PARAMS_KEY_ROUND);

                if (roundObject instanceof String) {
                    params.put(PARAMS_KEY_ROUND, Integer.valueOf((String)roundObject));
                }
            }

            if (mListener != null) {
                mListener.sdkCompletedWithMatch(matchResult);
            }
        }
    }

    /**
     * Passes the failure to the host's sdkFailed with the bundle converted to a map, and a
     * conversion error leaves that map null. In DEFAULT debug mode it also shows an alert with the
     * message, built from the given context, which therefore has to be able to host a dialog.
     */
    private void handleSdkFailed(Context context, String errorMessage, Bundle data) {
        Map<String, Object> errorData = null;

        try {
            errorData = PropellerSDKUtil.toMap(data);
        }
        catch (IllegalArgumentException e) {
            PropellerSDKUtil.log(LogLevel.ERROR, e, "Problem converting sdk failure data bundle to a map");
        }

        if (mListener != null) {
            mListener.sdkFailed(errorMessage, errorData);
        }

        if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
            AlertDialog.Builder alertDialog = PropellerSDKUtil.createAlertDialogBuilder(context);

            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setTitle("Propeller SDK Failure");
            alertDialog.setMessage(errorMessage);
            alertDialog.setPositiveButton(android.R.string.ok, null);
            alertDialog.setCancelable(true);

            alertDialog.create().show();
        }
    }

    /**
     * Starts a host social login that the web client asked for. The "allowCache" value must be a
     * recognised true or false string; anything else, or a missing value, is logged and nothing
     * happens.
     */
    private boolean handleSdkSocialLogin(Bundle data) {
        boolean result = false;
        String allowCacheKey = PropellerSDKParam.ALLOW_CACHE.value();
        String allowCache = data.getString(allowCacheKey);

        if (allowCache == null) {
            PropellerSDKUtil.log(LogLevel.ERROR, "Missing expected query parameter " + allowCacheKey);
        }
        else if (!PropellerSDKUtil.isFalse(allowCache) && !PropellerSDKUtil.isTrue(allowCache)) {
            PropellerSDKUtil.log(LogLevel.ERROR, "Invalid value for " + allowCacheKey + ": " + allowCache);
        }
        else {
            result = socialLogin(PropellerSDKUtil.isTrue(allowCache));
        }

        return result;
    }

    /**
     * Forwards a web-client invite or share request to the host. The bundle is converted to a map,
     * and a null or empty map is refused. Only INVITE and SHARE are dispatched, each through a
     * method that also needs the matching capability and a listener.
     */
    private boolean handleSdkSocialPost(Bundle postData, PropellerSDKSocialAction socialAction) {
        boolean result = false;
        Map<String, Object> postMap = PropellerSDKUtil.toMap(postData);

        if (postMap == null) {
            PropellerSDKUtil.log(LogLevel.ERROR, "Invalid social post details");
        }
        else if (postMap.isEmpty()) {
            PropellerSDKUtil.log(LogLevel.ERROR, "Missing social post details");
        }
        else {
            switch (socialAction) {
                case INVITE:
                    result = socialInvite(postMap);
                    break;
                case SHARE:
                    result = socialShare(postMap);
                    break;
                default:
                    PropellerSDKUtil.log(LogLevel.ERROR, "Social action is not a 'post' type: " + socialAction.value());
            }
        }

        return result;
    }

    /**
     * Makes sure an analytics ID is stored, then starts PropellerSDKAnalytics with the game and
     * platform data. When sampling allows, it sends an APP_RUN event of type "init", plus an
     * ACTIVE_USER event when a valid user is stored.
     */
    private void initAnalytics(String gameId, String analyticsId) {
        initDefaultUserAnalyticsId(sActivity);

        PropellerSDKUtil.log(LogLevel.DEBUG, "PropellerSDK Initialize starting Analytics");
        PropellerSDKAnalytics.init(gameId, analyticsId, "Android", mOSVersion, mPlatform, LAUNCHER_VERSION, BUILD_NUMBER);

        PropellerSDKUtil.log(LogLevel.DEBUG, "PropellerSDK sending analytics");
        PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();

        if (analytics.shouldSendAnalytics(sActivity)) {
            Map<Property, Object> data = new HashMap<Property, Object>();
            data.put(Property.APP_RUN_TYPE, "init");
            analytics.sendAnalytics(sActivity, Event.APP_RUN, data);
            if (PropellerSDKUtil.hasValidUser(sActivity)) {
                data = new HashMap<Property, Object>();
                data.put(Property.CONTEXT, "init");
                analytics.sendAnalytics(sActivity, Event.ACTIVE_USER, data);
            }
        }
    }

    /**
     * Restarts a cooldown that a previous run saved, clamped to the current maximum length in
     * seconds. Example: now 1,000,000 ms, saved end 1,600,000 ms, maximum 300 s gives a maximum
     * end of 1,300,000 ms, so the cooldown is trimmed and restarted for 300,000 ms. A saved end at
     * or before now starts nothing.
     */
    private void initCooldown(Context context, PropellerSDKDynamicData cooldownData) {
        long endTime = PropellerSDKStorage.loadCooldownData(sActivity, cooldownData.key());
        long curTime = System.currentTimeMillis();

        if (endTime > curTime) {
            long maxCooldownLength = curTime + (((Long)cooldownData.value(context)).longValue() * 1000);
            boolean trimCooldown = endTime > maxCooldownLength;
            long length = (trimCooldown ? maxCooldownLength : endTime) - curTime;

            PropellerSDKCooldownManager.instance().start(context, cooldownData.key(), length);
        }
    }

    private void initCooldowns() {
        initCooldown(sActivity, PropellerSDKDynamicData.COOLDOWN_SYNC_TOURNAMENT_INFO);
        initCooldown(sActivity, PropellerSDKDynamicData.COOLDOWN_REQUEST_DYNAMIC_DATA);
    }

    /**
     * Gives the device a random UUID as its analytics ID when none is stored, creating the
     * user-details bundle if needed. requestUserInfo later replaces it with the server's value
     * when the response has one.
     */
    private void initDefaultUserAnalyticsId(Context context) {
        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        String analyticsId = (userDetails != null ? userDetails.getString(PropellerSDKUserDetail.ANALYTICS_ID.value()) : null);

        if (!TextUtils.isEmpty(analyticsId)) {
            // An analytics ID is already stored
        }
        else {
            String uuid = UUID.randomUUID().toString();

            if (userDetails == null) {
                userDetails = new Bundle();
            }
            userDetails.putString(PropellerSDKUserDetail.ANALYTICS_ID.value(), uuid);

            PropellerSDKStorage.storeUserDetails(context, userDetails);
        }
    }

    /**
     * FuelAPI must be initialised before requestDynamicData, which sends its request through
     * FuelAPI.instance().
     */
    private void initFuelAPI(String gameId, String gameSecret) {
        PropellerSDKUtil.log(LogLevel.DEBUG, "PropellerSDK Initialize starting Fuel API");
        FuelAPI.init(gameId, gameSecret);

        requestDynamicData();
    }

    /**
     * Turns every notification type on for a first run, or when no enabled-types mask has been
     * stored yet, so a user's later choices are kept on following runs.
     */
    private void initNotifications() {
        if (PropellerSDKUtil.isApplicationFirstRun(sActivity) || !PropellerSDKStorage.hasEnabledNotificationsMask(sActivity)) {
            PropellerSDKNotificationManager.setEnabled(sActivity, true, instance(), PropellerSDKNotificationType.ALL);
        }
    }

    /**
     * Registers the Fuel API URL as the only monitored server, with monitoring turned on only in
     * Fuel SDK builds.
     */
    private void initServerAPIMonitor() {
        PropellerSDKDynamicData data = PropellerSDKDynamicData.FUEL_API_URL;
        PropellerSDKServerAPI fuelServerAPI = new PropellerSDKServerAPI(data.name(), (String) data.value(sActivity));
        List<PropellerSDKServerAPI> serverAPIs = new ArrayList<PropellerSDKServerAPI>();

        serverAPIs.add(fuelServerAPI);

        PropellerSDKServerAPIMonitor.initialize(serverAPIs);

        PropellerSDKServerAPIMonitor monitor = PropellerSDKServerAPIMonitor.instance();

        monitor.setEnabled(PropellerSDKUtil.isFuelSDKBuild());
    }

    /**
     * Registers this instance as the transaction listener, which is how the onTransaction
     * callbacks below are reached.
     */
    private void initTransactionAPI() {
        PropellerSDKTransactionAPI.init(sActivity, mGameId, this);
    }

    /**
     * Initialises with no social data, so the social provider manager is created empty.
     */
    public static void initialize(String gameId, String gameSecret) {
        initialize(gameId, gameSecret, null);
    }

    /**
     * Creates the singleton through initializeCore, then asserts the remaining server URLs and
     * resets the per-session state. A repeated call only logs a warning in initializeCore, but
     * still runs every step here, resetting orientation, language, challenge count, social state
     * and the startup work. The final steps restart saved cooldowns, apply default notification
     * settings, connect the transaction API, resubmit any unsent match result and refresh the
     * stored tournament list without broadcasting.
     */
    private static void initialize(String gameId, String gameSecret, String socialData) {
        PropellerSDK.initializeCore(gameId, gameSecret);

        String onlineSdkUrl = (String)PropellerSDKDynamicData.ONLINE_SDK_URL.value(sActivity);
        String tournamentApiUrl = (String)PropellerSDKDynamicData.TOURNAMENT_API_URL.value(sActivity);
        String challengeApiUrl = (String)PropellerSDKDynamicData.CHALLENGE_API_URL.value(sActivity);
        String cdnApiUrl = (String)PropellerSDKDynamicData.CDN_API_URL.value(sActivity);
        String transactionApiUrl = (String)PropellerSDKDynamicData.TRANSACTION_API_URL.value(sActivity);

        Assert.assertTrue("The online SDK server URL is undefined or the format is invalid", isValidUrl(onlineSdkUrl));
        Assert.assertTrue("The Tournament API server URL is undefined or the format is invalid", isValidUrl(tournamentApiUrl));
        Assert.assertTrue("The Challenge API server URL is undefined or the format is invalid", isValidUrl(challengeApiUrl));
        Assert.assertTrue("The CDN API server URL is undefined or the format is invalid", isValidUrl(cdnApiUrl));
        Assert.assertTrue("The TRANSACTION API server URL is undefined or the format is invalid", isValidUrl(transactionApiUrl));

        PropellerSDK instance = PropellerSDK.instance();

        sHasHostLoggedIn = false;

        // Clears any social action recorded before, so a stale action cannot trigger a relaunch in
        // sdkSocialActionCompleted.
        instance.mSocialActionInitiated = null;

        // A null or malformed string gives an empty provider manager; parse errors are logged, not
        // thrown.
        instance.mSocialProviderManager = PropellerSDK.parseSocialProviderManager(socialData);

        instance.mGameOrientation = PropellerSDKOrientation.CURRENT_AUTO;

        // Language falls back to English until setLanguageCode runs.
        instance.mGameLangCode = "en";

        instance.mChallengeCount = 0;

        instance.initCooldowns();

        instance.initNotifications();

        instance.initTransactionAPI();

        // Resubmits a match result that was saved but never confirmed, or discards one that is no
        // longer valid.
        instance.processMatchResultBacklog();

        // false stores the refreshed list without a tournament-info broadcast.
        instance.requestTournamentInfo(false);
    }

    /**
     * Builds the social data for a single hard-coded provider from three flags. Example: only
     * loginSocialCap true gives cap = ["<LOGIN value>",null,null], with each enabled capability
     * written as its quoted value. parseSocialProviderManager skips the JSON nulls, so that
     * provider gets just the login capability.
     */
    public static void initialize(String gameId, String gameSecret, boolean loginSocialCap, boolean inviteSocialCap, boolean shareSocialCap) {
        String capLoginValue = loginSocialCap ? "\"" + PropellerSDKSocialAction.LOGIN.value() + "\"" : "null";
        String capInviteValue = inviteSocialCap ? "\"" + PropellerSDKSocialAction.INVITE.value() + "\"" : "null";
        String capShareValue = shareSocialCap ? "\"" + PropellerSDKSocialAction.SHARE.value() + "\"" : "null";

        String cap = TextUtils.join(",", new String[] { capLoginValue, capInviteValue, capShareValue });
        String data = "{\"social\":[{\"provider\":\"facebook\",\"cap\":[" + cap + "]}]}";

        PropellerSDK.initialize(gameId, gameSecret, data);
    }

    /**
     * Constructs the singleton only once. It checks the game ID, the secret and that setActivity
     * has run, defaults the environment to PRODUCTION when no debug environment was chosen, and
     * then asks the server for user info. requestUserInfo runs after sInstance is assigned because
     * it returns without sending anything while sInstance is null.
     */
    private static void initializeCore(String gameId, String gameSecret) {
        PropellerSDK instance = PropellerSDK.instance();

        if (instance != null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Attempting to re-initialize the Propeller SDK");
        }
        else {
            Assert.assertTrue("The game ID is undefined or the format is invalid", isValidGameId(gameId));
            Assert.assertTrue("The game secret is undefined or the format is invalid", isValidGameSecret(gameSecret));
            Assert.assertNotNull("Must call setActivity() first", sActivity);

            if (sEnvironment == null) {
                sEnvironment = PropellerSDKEnvironment.PRODUCTION;
            }

            sInstance = new PropellerSDK(gameId, gameSecret, sEnvironment);

            PropellerSDK.requestUserInfo();
        }
    }

    public static void initializeDynamics(String gameId, String gameSecret) {
    }

    public static PropellerSDK instance() {
        return sInstance;
    }

    private static boolean isLaunched() {
        return (sPropellerSDKActivity != null);
    }

    /**
     * Tells whether a local notification type is switched on, reading the stored active states
     * through the same "_" key walk as getLocalNotificationMessage. The type's defaultActiveState
     * is used when nothing is stored, when a level on the path is missing, or when the final key
     * is absent.
     */
    private boolean isLocalNotificationActive(Context context, PropellerSDKLocalNotification localNotification) {
        boolean result = false;

        if (context != null && localNotification != null) {
            Bundle localNotificationActiveStates = PropellerSDKStorage.loadLocalNotificationActiveStates(context);

            if (localNotificationActiveStates == null || localNotificationActiveStates.isEmpty()) {
                result = localNotification.defaultActiveState();
            }
            else {
                String[] keys = localNotification.key().split(LOCAL_NOTIFICATION_MESSAGE_KEY_DELIMITER);
                int length = keys.length;

                for (int i = 0; i < length; i++) {
                    String key = keys[i];

                    if (i == length - 1) {
                        result = localNotificationActiveStates.containsKey(key) ? localNotificationActiveStates.getBoolean(key) : localNotification.defaultActiveState();
                        break;
                    }

                    localNotificationActiveStates = localNotificationActiveStates.getBundle(key);

                    if (localNotificationActiveStates == null) {
                        result = localNotification.defaultActiveState();
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Null context or type counts as disabled; otherwise the notification manager's stored setting
     * decides.
     */
    public static boolean isNotificationEnabled(Context context, PropellerSDKNotificationType notificationType) {
        return (context != null && notificationType != null ? PropellerSDKNotificationManager.isEnabled(context, notificationType) : false);
    }

    private static boolean isValidGameId(String gameId) {
        return !TextUtils.isEmpty(gameId);
    }

    private static boolean isValidGameOrientation(String gameOrientation) {
        return PropellerSDKOrientation.findByValue(gameOrientation) != null;
    }

    private static boolean isValidGameSecret(String gameSecret) {
        return !TextUtils.isEmpty(gameSecret);
    }

    private static boolean isValidMatchId(String matchId) {
        return !TextUtils.isEmpty(matchId);
    }

    /**
     * A valid match result needs all three keys, a non-empty tournament ID, a non-empty match ID
     * and a non-null score of any type. A null bundle is invalid.
     */
    private static boolean isValidMatchResult(Bundle matchResult) {
        boolean result = matchResult != null && matchResult.containsKey(PropellerSDKParam.TOURNAMENT_ID.value())
                && matchResult.containsKey(PropellerSDKParam.MATCH_ID.value()) && matchResult.containsKey(PropellerSDKParam.SCORE.value());

        if (result) {
            String tournamentId = matchResult.getString(PropellerSDKParam.TOURNAMENT_ID.value());
            String matchId = matchResult.getString(PropellerSDKParam.MATCH_ID.value());
            Object score = matchResult.get(PropellerSDKParam.SCORE.value());

            result = PropellerSDK.isValidTournamentId(tournamentId) && PropellerSDK.isValidMatchId(matchId) && PropellerSDK.isValidScore(score);
        }

        return result;
    }

    private static boolean isValidScore(Object score) {
        return score != null;
    }

    private static boolean isValidTournamentId(String tournamentId) {
        return !TextUtils.isEmpty(tournamentId);
    }

    private static boolean isValidUrl(String urlString) {
        boolean result = false;

        if (!TextUtils.isEmpty(urlString)) {
            try {
                new URI(urlString);

                result = true;
            }
            catch (URISyntaxException e) {
                // urlString is not a valid URI;
            }
        }

        return result;
    }

    /**
     * Starts PropellerSDKActivity for result with the online SDK URL, the caller's params, the
     * launch bundle, the action ordinal, the orientation and the volume stream. The listener
     * passed in becomes mListener and receives the result later. A null action launches nothing
     * and returns false, and a start that happens always returns true.
     */
    private boolean launch(PropellerSDKAction action, Bundle params, final PropellerSDKListener listener) {
        boolean result = false;

        if (action == null) {
            // Nothing to launch
        }
        else {
            mListener = listener;

            String packageName = sActivity.getApplicationContext().getPackageName();
            Intent launchIntent = new Intent(sActivity, PropellerSDKActivity.class);

            // The URL is read from dynamic data on each launch, so a newer dynamic-data download
            // applies from the next launch on.
            launchIntent.putExtra(packageName + INTENT_EXTRA_KEY_URL, Uri.parse((String)PropellerSDKDynamicData.ONLINE_SDK_URL.value(sActivity)));

            // Add the sdk params to the launch data
            launchIntent.putExtra(packageName + INTENT_EXTRA_KEY_PARAMS, params == null ? new Bundle() : params);

            // Add the launch params to the launch data
            launchIntent.putExtra(packageName + INTENT_EXTRA_KEY_LAUNCH_PARAMS, getLaunchParams(action));

            // Add the launch action to the launch data
            launchIntent.putExtra(packageName + INTENT_EXTRA_KEY_LAUNCH_ACTION, action.ordinal());

            // Add the launch orientation to the launch data
            launchIntent.putExtra(packageName + INTENT_EXTRA_KEY_LAUNCH_ORIENTATION, mGameOrientation == null ? PropellerSDKOrientation.CURRENT_AUTO.value() : mGameOrientation.value());

            // Add the application volume control stream to allow audio control of the launched activity
            launchIntent.putExtra(packageName + INTENT_EXTRA_KEY_VOLUME_CONTROL_STREAM, sActivity.getVolumeControlStream());

            // NO_ANIMATION together with overridePendingTransition(0, 0) below removes the switch
            // animation in both directions of the start.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Must be set before startActivityForResult, because the host's onPause that follows
            // the start clears it instead of marking the app as backgrounded.
            sIsStartingPropellerSDKActivity = true;

            sActivity.startActivityForResult(launchIntent, PROPELLER_REQUEST_CODE);

            sActivity.overridePendingTransition(0, 0);

            if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.MEMORY)) {
                PropellerSDKUtil.dumpMemoryInfo(true);
            }

            result = true;
        }

        return result;
    }

    /**
     * Launches with the RESULT action and the saved online match result as params, after sending
     * LAUNCH_WITH_RESULT analytics with its tournament and match IDs when sampling allows.
     */
    private boolean launchWithMatchResult(Bundle matchResult, PropellerSDKListener listener) {
        PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();

        if (analytics.shouldSendAnalytics(sActivity)) {
            Map<Property, Object> data = new HashMap<Property, Object>();
            data.put(Property.TOURNAMENT_ID, matchResult.get(PropellerSDKParam.TOURNAMENT_ID.value()));
            data.put(Property.MATCH_ID, matchResult.get(PropellerSDKParam.MATCH_ID.value()));
            analytics.sendAnalytics(sActivity, Event.LAUNCH_WITH_RESULT, data);
        }

        return launch(PropellerSDKAction.RESULT, matchResult, listener);
    }

    /**
     * Logs the client and library version strings, the environment name and game ID, and at
     * VERBOSE level every environment URL and the analytics ID.
     */
    private void logSDKInfo() {
        StringBuilder sb = new StringBuilder();

        sb
                .append("Client Version: ")
                .append("4.4.50")
                .append("\n")
                .append("Library Version: ")
                .append("4.3.50");

        PropellerSDKUtil.log(LogLevel.INFO, sb.toString());

        String environmentName = sEnvironment.value();
        String environmentDescription = String.valueOf(sEnvironment);
        String gameId = mGameId;

        PropellerSDKUtil.log(LogLevel.DEBUG, "Environment: " + environmentName + " (" + environmentDescription + ")\nGame ID: " + gameId);

        String onlineSdkUrl = sEnvironment.onlineSdkUrl();
        String fuelApiUrl = sEnvironment.fuelApiUrl();
        String tournamentApiUrl = sEnvironment.tournamentApiUrl();
        String challengeApiUrl = sEnvironment.challengeApiUrl();
        String fuelCdnUrl = sEnvironment.cdnApiUrl();
        String transactionApiUrl = sEnvironment.transactionApiUrl();
        String analyticsId = sEnvironment.analyticsId();

        PropellerSDKUtil.log(
                LogLevel.VERBOSE,
                "Online SDK URL: " + onlineSdkUrl
                        + "\nFuel API URL: " + fuelApiUrl
                        + "\nTournament API URL: " + tournamentApiUrl
                        + "\nChallenge API URL: " + challengeApiUrl
                        + "\nCDN API URL: " + fuelCdnUrl
                        + "\nTransaction API URL: " + transactionApiUrl
                        + "\nAnalytics ID: "
                        + analyticsId);
    }

    /**
     * Host hook for activity results. A result is accepted only for this SDK's request code and a
     * non-cancelled result code, and a canceled result reaches no listener. The intent is only
     * stored here, and the next onResume dispatches it. A missing intent is reported as a failure
     * straight away.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        setActivity(activity);
        PropellerSDK instance = PropellerSDK.instance();

        if (instance == null || requestCode != PROPELLER_REQUEST_CODE || resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (data == null) {
            instance.reportSdkFailed(activity, "Missing or undefined expected Intent");
        }
        else {
            instance.mResultData = data;
        }
    }

    /**
     * Host hook for onCreate. When the launcher brings an existing task to the front with a MAIN
     * intent, the new Activity is finished at once and none of the setup below runs for it.
     * Otherwise it becomes the current Activity, posted notifications are cleared and application
     * data is stored.
     */
    public static void onCreate(Activity activity) {
        Intent intent = activity.getIntent();

        // If the activity is brought to the front by a launcher MAIN intent, just close this activity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)) {
            activity.finish();
        }
        else {
            setActivity(activity);
            PropellerSDKUtil.clearNotifications(activity);
            PropellerSDKStorage.storeApplicationData(activity);
        }
    }

    /**
     * Host hook for onPause. A pause caused by the SDK's own launch only clears
     * sIsStartingPropellerSDKActivity. Any other pause marks the app as backgrounded unless the
     * Activity is finishing, and the next onResume then reports a "resume" run to analytics.
     */
    public static void onPause(Activity activity) {
        setActivity(activity);

        // Sequence example: launch() sets the flag, the host pauses and the flag is cleared
        // without marking background; on return from the SDK the host resumes with nothing to
        // report.
        if (sIsStartingPropellerSDKActivity) {
            sIsStartingPropellerSDKActivity = false;
        }
        else {
            sApplicationHasResumedFromBackground = !activity.isFinishing();
        }
    }

    /**
     * Host hook for onResume, doing three things in order. After a background pause it sends
     * "resume" APP_RUN analytics, plus ACTIVE_USER for a valid stored user. It then broadcasts an
     * implicit launch if handleNotification recorded an application state. Finally it dispatches
     * any result intent stored by onActivityResult by its SUCCESS or FAILED state. Each piece of
     * stored state is cleared before use, so nothing is handled twice.
     */
    public static void onResume(Activity activity) {
        setActivity(activity);

        if (sApplicationHasResumedFromBackground) {
            sApplicationHasResumedFromBackground = false;

            PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();

            // analytics may be null when the SDK has not been initialised yet, so it is checked
            // here, unlike in the instance methods.
            if (analytics != null && analytics.shouldSendAnalytics(activity)) {
                Map<Property, Object> data = new HashMap<Property, Object>();
                data.put(Property.APP_RUN_TYPE, "resume");
                analytics.sendAnalytics(sActivity, Event.APP_RUN, data);
                if (PropellerSDKUtil.hasValidUser(activity)) {
                    data = new HashMap<Property, Object>();
                    data.put(Property.CONTEXT, "resume");
                    analytics.sendAnalytics(activity, Event.ACTIVE_USER, data);
                }
            }
        }

        // The state is copied and cleared before the broadcast, so a receiver that re-enters the
        // lifecycle cannot replay it.
        if (sNotificationApplicationState != null) {
            PropellerSDKApplicationState notificationApplicationState = sNotificationApplicationState;
            sNotificationApplicationState = null;

            if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.NOTIFICATIONS)) {
                PropellerSDKUtil.log(LogLevel.DEBUG, "Notification application state: " + notificationApplicationState.value());
            }

            broadcastImplicitLaunch(activity, notificationApplicationState);
        }
        else if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.NOTIFICATIONS)) {
            PropellerSDKUtil.log(LogLevel.DEBUG, "Notification application state is not defined");
        }

        PropellerSDK instance = PropellerSDK.instance();

        if (instance != null && instance.mResultData != null) {
            Intent resultData = instance.mResultData;
            // Cleared before dispatch so a failure during handling does not make the next onResume
            // process the same result again.
            instance.mResultData = null;
            String packageName = activity.getApplicationContext().getPackageName();
            String key = packageName + INTENT_EXTRA_KEY_RESULT;
            PropellerSDKResult result = (PropellerSDKResult)resultData.getParcelableExtra(key);

            if (result == null) {
                instance.reportSdkFailed(activity, "Missing or undefined Intent extra " + key);
            }
            else {
                PropellerSDKResult.State state = result.getState();

                if (state == null) {
                    instance.reportSdkFailed(activity, "Result state is not set");
                }
                else {
                    switch (state) {
                        case SUCCESS:
                            instance.handleActivityResultSuccess(activity, result);
                            break;
                        case FAILED:
                            instance.handleActivityResultFailed(activity, result);
                            break;
                    }

                    if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.MEMORY)) {
                        PropellerSDKUtil.dumpMemoryInfo(true);
                    }
                }
            }
        }
    }

    /**
     * Parses {"social":[{"provider":name,"cap":[...]}]} into a provider manager. A missing or null
     * "social" gives an empty manager, a null "cap" gives a provider with no capabilities, and
     * null capability entries are skipped. A JSON error stops parsing and logs a warning, keeping
     * the providers added before it.
     */
    private static PropellerSDKSocialProviderManager parseSocialProviderManager(String socialData) {
        JSONObject socialDataJson;
        JSONArray socialProviders;
        JSONArray socialProviderCapabilities;
        JSONObject socialProvider;
        String socialProviderName;
        Set<String> socialProviderCapabilitySet;
        int length;
        String socialProviderCapability;
        PropellerSDKSocialProviderManager providerManager = new PropellerSDKSocialProviderManager();

        if (!TextUtils.isEmpty(socialData)) {
            try {
                socialDataJson = new JSONObject(socialData);

                if (!socialDataJson.isNull(SOCIAL_DATA_KEY)) {
                    socialProviders = socialDataJson.getJSONArray(SOCIAL_DATA_KEY);
                    length = socialProviders.length();

                    for (int i = 0; i < length; i++) {
                        socialProvider = socialProviders.getJSONObject(i);
                        socialProviderName = socialProvider.isNull(SOCIAL_PROVIDER_KEY_PROVIDER) ? null : socialProvider.getString(SOCIAL_PROVIDER_KEY_PROVIDER);

                        if (socialProvider.isNull(SOCIAL_PROVIDER_KEY_CAP)) {
                            socialProviderCapabilities = new JSONArray();
                        }
                        else {
                            socialProviderCapabilities = socialProvider.getJSONArray(SOCIAL_PROVIDER_KEY_CAP);
                        }

                        socialProviderCapabilitySet = new HashSet<String>();
                        int clen = socialProviderCapabilities.length();

                        for (int j = 0; j < clen; j++) {
                            socialProviderCapability = socialProviderCapabilities.isNull(j) ? null : socialProviderCapabilities.getString(j);

                            if (socialProviderCapability != null) {
                                socialProviderCapabilitySet.add(socialProviderCapability);
                            }
                        }

                        providerManager.add(socialProviderName, socialProviderCapabilitySet);
                    }
                }
            }
            catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.WARN, e, "Problem parsing social provider data");
            }
        }

        return providerManager;
    }

    /**
     * Schedules a later submission attempt. new Handler() binds to the calling thread's Looper, so
     * this must be called on a thread that has one, and the retry then runs on that thread.
     */
    private void performSubmitMatchResult(final Bundle matchResult, final long retryCount, long delayMillis) {
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PropellerSDK.this.performSubmitMatchResult(matchResult, retryCount);
            }
        };

        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Sends a match result through FuelAPI. A completed request, or one the server answered with
     * an error, clears the saved backlog copy. A failed HTTP response or an exception schedules a
     * retry after the configured delay. The retry limit counts extra attempts, and a limit of zero
     * or less means retrying without end. Example with limit 3: retryCount 0, 1 and 2 each
     * schedule another try, and at 3 it stops, giving at most four requests.
     */
    private boolean performSubmitMatchResult(final Bundle matchResult, final long retryCount) {
        RequestCallback requestCallback = new RequestCallback() {
            private void retrySubmitMatchResult() {
                // Attempt to repeat the request
                long retryLimit = ((Long)PropellerSDKDynamicData.REQUEST_RETRY_LIMIT_SUBMIT_MATCH_RESULT.value(sActivity)).longValue();

                if (retryLimit <= 0 || retryCount < retryLimit) {
                    long retryDelay = ((Long)PropellerSDKDynamicData.REQUEST_RETRY_DELAY_SUBMIT_MATCH_RESULT.value(sActivity)).longValue();

                    performSubmitMatchResult(matchResult, retryCount + 1, retryDelay);
                }
            }

            // Clears the saved result only when it still has this match ID, so a newer result
            // saved meanwhile by submitMatchResult is kept.
            private void cleanupSubmitMatchResult() {
                Bundle lastMatchResultData = PropellerSDKStorage.loadLastMatchResultData(sActivity);

                if (lastMatchResultData != null && !lastMatchResultData.isEmpty()) {
                    String lastMatchId = lastMatchResultData.getString(PropellerSDKParam.MATCH_ID.value());
                    String currentMatchId = matchResult.getString(PropellerSDKParam.MATCH_ID.value());

                    if (TextUtils.equals(lastMatchId, currentMatchId)) {
                        PropellerSDKStorage.storeLastMatchResultData(sActivity, null);
                    }
                }
            }

            @Override
            public void onCompleted(Request request, Map<String, Object> result) {
                super.onCompleted(request, result);

                cleanupSubmitMatchResult();
            }

            // A server error answer is final: the saved result is dropped rather than retried.
            @Override
            public void onError(Request request, Map<String, Object> err) {
                super.onError(request, err);

                cleanupSubmitMatchResult();
            }

            @Override
            public void onFailed(Request request, HttpResponse response) {
                super.onFailed(request, response);

                retrySubmitMatchResult();
            }

            @Override
            public void onNonRecoverableError(Request request, Exception e) {
                super.onNonRecoverableError(request, e);

                retrySubmitMatchResult();
            }
        };

        return FuelAPI.instance().requestSubmitMatchResult(sActivity, matchResult, requestCallback);
    }

    /**
     * Moves the pending deep link into the launch params and clears it. A RESULT launch discards
     * the pending link instead, so a match-result launch never also jumps to a link target.
     * Deep-link keys that match launch parameters overwrite them through putAll. Returns true only
     * when data was merged.
     */
    private boolean processDeepLinkForLaunch(Bundle params) {
        boolean result = false;

        if (PropellerSDK.sDeepLinkData != null) {
            String action = params.getString(PropellerSDKParam.SDK_ACTION.value());

            if (!TextUtils.isEmpty(action)) {
                if (action.equals(PropellerSDKAction.RESULT.value())) {
                    PropellerSDK.sDeepLinkData = null;
                }
                else {
                    Bundle deepLinkData = PropellerSDK.sDeepLinkData;
                    PropellerSDK.sDeepLinkData = null;
                    params.putAll(deepLinkData);

                    if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEEP_LINK)) {
                        PropellerSDKUtil.log(LogLevel.DEBUG, PropellerSDKUtil.toString(PropellerSDKUtil.toMap(deepLinkData)));
                    }

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Sends the pending deep link to the showing web view by calling its JavaScript deepLink
     * function with the link as a JSON string, and clears it first. It relies on
     * sPropellerSDKActivity being non-null, which every caller checks with isLaunched()
     * beforehand.
     */
    private boolean processDeepLinkForWebView() {
        boolean result = false;

        if (PropellerSDK.sDeepLinkData != null) {
            Bundle deepLinkData = PropellerSDK.sDeepLinkData;
            PropellerSDK.sDeepLinkData = null;

            if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEEP_LINK)) {
                PropellerSDKUtil.log(LogLevel.DEBUG, PropellerSDKUtil.toString(PropellerSDKUtil.toMap(deepLinkData)));
            }

            JSONObject json = null;

            try {
                json = JSONHelper.toJSONObject(deepLinkData);
            } catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.WARN, e, "Problem coercing bundle into a JSON object");

                return result;
            }

            if (json != null) {
                String jsonString = json.toString();

                result = sPropellerSDKActivity.callJSFunction("deepLink", jsonString);
            }
        }

        return result;
    }

    /**
     * Resubmits a match result saved by submitMatchResult but not yet confirmed, starting again at
     * retry count 0. A saved bundle that is no longer valid is erased so it is not retried on
     * every start.
     */
    private void processMatchResultBacklog() {
        Bundle matchResult = PropellerSDKStorage.loadLastMatchResultData(sActivity);

        if (isValidMatchResult(matchResult)) {
            performSubmitMatchResult(matchResult, 0);
        }
        else if (matchResult != null && !matchResult.isEmpty()) {
            PropellerSDKStorage.storeLastMatchResultData(sActivity, null);
        }
    }

    /**
     * Logs the message at ERROR and passes the formatted log string to handleSdkFailed with no
     * data, so the host's sdkFailed and the debug alert both see it.
     */
    private void reportSdkFailed(Context context, String message) {
        PropellerSDKUtil.log(LogLevel.ERROR, message, 1);
        handleSdkFailed(context, PropellerSDKUtil.getLogString(message, 1), null);
    }

    /**
     * Asks the server for challenge counts and sums the "count" field of every entry in the result
     * list, for example counts 2 and 3 give a total of 5. The total is saved and broadcast. It
     * returns whether the request was issued, and syncChallengeCounts broadcasts the cached count
     * when it was not.
     */
    private boolean requestChallengeCounts(List<String> userList) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onCompleted(Request request, Map<String, Object> result) {
                super.onCompleted(request, result);

                int total = 0;
                List<Map<String, Object>> counts = (List<Map<String, Object>>)result.get(DataField.RESULT.value());

                for (Map<String, Object> map : counts) {
                    Integer count = (Integer)map.get(DataField.COUNT.value());

                    PropellerSDKUtil.log(LogLevel.DEBUG, "retrieveChallengeCount of " + count);

                    total += count;
                }

                PropellerSDK sdk = PropellerSDK.instance();

                if (sdk == null) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Propeller SDK instance is null");
                }
                else {
                    PropellerSDK.this.mChallengeCount = total;

                    sdk.broadcastChallengeCount(PropellerSDK.this.mChallengeCount);
                }
            }
        };

        return FuelAPI.instance().requestChallengeCounts(sActivity, userList, requestCallback);
    }

    /**
     * Second route for dynamic data, tried when the primary request fails; a response is handled
     * exactly like the primary one, against the same checksum.
     */
    private boolean requestDynamicDataFallback(final String checksum) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onCompleted(Request request, Map<String, Object> result) {
                super.onCompleted(request, result);

                handleDynamicData(sActivity, result, checksum);
            }
        };

        return FuelAPI.instance().requestDynamicDataFallback(sActivity, checksum, requestCallback);
    }

    /**
     * Shows a yes/no dialog on the UI thread asking to connect the login provider. "Yes" runs
     * okCallback, while "No" and cancelling the dialog both run cancelCallback, so exactly one
     * callback runs per dialog. The provider name shown is the last non-empty trimmed name from
     * the login providers, so with several providers the set's iteration order decides.
     */
    @SuppressLint("DefaultLocale")
    private boolean requestSocialLoginPermission(Context context, final Runnable okCallback, final Runnable cancelCallback) {
        String[] capabilities = new String[] { PropellerSDKSocialAction.LOGIN.value() };
        Set<String> providerNames = mSocialProviderManager.getProviders(capabilities);
        String providerName = "";

        for (String nextProviderName : providerNames) {
            String name = nextProviderName.trim();

            if (!TextUtils.isEmpty(name)) {
                providerName = name;
            }
        }

        if(providerName.length() > 0) {
            // Only the first letter is upper-cased, for example "abc" becomes "Abc"; an empty name
            // stays empty.
            providerName = providerName.substring(0, 1).toUpperCase() + providerName.substring(1, providerName.length());
        }

        final String message = LocalizedString.sharedInstance().localString(LocalizedStringEnum.LSE_Connect_Social, providerName);

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = PropellerSDKUtil.createAlertDialogBuilder(sActivity);
                alertDialog.setCancelable(true);
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(LocalizedString.sharedInstance().localString(LocalizedStringEnum.LSE_Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okCallback.run();
                    }
                });
                alertDialog.setNegativeButton(LocalizedString.sharedInstance().localString(LocalizedStringEnum.LSE_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCallback.run();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCallback.run();
                    }
                });
                alertDialog.show();
            }
        });

        // Always returns true, because the answer arrives later through the callbacks.
        return true;
    }

    /**
     * Fetches the tournament list, keeps the ones meant for this user and saves them, optionally
     * broadcasting the current one. A tournament with a "countries" list is kept when it contains
     * the user's country. One without such a list is a test tournament, kept and marked targeted
     * only when its user-ID list contains the stored user ID. Targeted tournaments, when any
     * exist, replace the others entirely. Local notification alarms are scheduled for each kept
     * tournament before the list is saved.
     */
    private boolean requestTournamentInfo(final boolean broadcast) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onCompleted(Request request, Map<String, Object> result) {
                super.onCompleted(request, result);

                if (result == null || result.isEmpty()) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Missing tournament info request result");

                    return;
                }

                List<Map<String, Object>> source = (List<Map<String, Object>>)result.get(DataField.RESULT.value());

                if (source == null) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Missing tournament info result");

                    return;
                }

                List<Map<String, Object>> nonTargetedTournaments = new ArrayList<Map<String, Object>>();
                List<Bundle> nonTargetedTournamentBundles = new ArrayList<Bundle>();
                List<Map<String, Object>> targetedTournaments = new ArrayList<Map<String, Object>>();
                List<Bundle> targetedTournamentBundles = new ArrayList<Bundle>();
                List<Map<String, Object>> tournaments;
                List<Bundle> tournamentsBundles;
                // The device locale's country is used unless the stored user has a real country
                // code, since "unknown" is treated as absent.
                String countryKey = Locale.getDefault().getCountry();
                String userId = null;

                Bundle userDetails = PropellerSDKStorage.loadUserDetails(sActivity);

                if (userDetails != null) {
                    String countryCode = userDetails.getString(PropellerSDKUserDetail.COUNTRY.value());

                    if (countryCode != null && !countryCode.equals(DEFAULT_COUNTRY_CODE)) {
                        countryKey = countryCode;
                    }

                    userId = userDetails.getString(PropellerSDKUserDetail.ID.value());
                }

                if (userId == null) {
                    // An empty ID never equals a valid target, because empty targets are rejected
                    // below.
                    userId = "";
                }

                PropellerSDK sdk = PropellerSDK.instance();

                if (sdk == null) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Propeller SDK instance is null");
                }
                else {
                    for (Map<String, Object> tournament : source) {
                        boolean grouped = false;
                        boolean targeted = false;

                        List<String> countryKeys = (List<String>)tournament.get(DataField.COUNTRIES.value());

                        // A tournament with a country list is never checked against user IDs, even
                        // when the country does not match.
                        if (countryKeys != null && !countryKeys.isEmpty()) {
                            // Country grouped tournaments are kept only for the user's country
                            for (String nextCountryKey : countryKeys) {
                                if (countryKey.equals(nextCountryKey)) {
                                    grouped = true;
                                    break;
                                }
                            }
                        }
                        else {
                            String userIdListKey = DataField.USER_ID_LIST.value();

                            if (tournament.containsKey(userIdListKey)) {
                                Object userIdListObject = tournament.get(userIdListKey);

                                if (userIdListObject instanceof List) {
                                    // Nothing
                                }
                                else {
                                    PropellerSDKUtil.log(LogLevel.WARN, "Invalid test tournament targets");

                                    // A user-ID list of the wrong type skips only this tournament.
                                    continue;
                                }

                                List<Object> userIdList = TypeAlias.<Object>list((List)userIdListObject);

                                for (Object nextUserId : userIdList) {
                                    if (nextUserId == null) {
                                        PropellerSDKUtil.log(LogLevel.WARN, "Undefined test tournament target");

                                        continue;
                                    }

                                    if (!(nextUserId instanceof String)) {
                                        PropellerSDKUtil.log(LogLevel.WARN, "Invalid test tournament target type");

                                        continue;
                                    }

                                    if (TextUtils.isEmpty((String)nextUserId)) {
                                        PropellerSDKUtil.log(LogLevel.WARN, "Invalid test tournament target");

                                        continue;
                                    }

                                    if (userId.equals(nextUserId)) {
                                        grouped = true;
                                        targeted = true;

                                        break;
                                    }
                                }
                            }
                            else {
                                PropellerSDKUtil.log(LogLevel.WARN, "Missing expected test tournament targets");

                                // A tournament with neither a country list nor a user-ID list is
                                // dropped.
                                continue;
                            }
                        }

                        if (grouped) {
                            // Two parallel forms are built: map is what gets saved as JSON, and
                            // bundle is used only for scheduling alarms, so only the ID, dates and
                            // notifications go into it.
                            Bundle bundle = new Bundle();
                            Map<String, Object> map = new HashMap<String, Object>();
                            String idKey = DataField.ID.value();

                            if (tournament.containsKey(idKey)) {
                                String currentTournamentId = (String)tournament.get(idKey);
                                map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_ID, currentTournamentId);
                                bundle.putString(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_ID, currentTournamentId);
                            }

                            String nameKey = DataField.NAME.value();

                            if (tournament.containsKey((nameKey))) {
                                map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_NAME, tournament.get(nameKey));
                            }

                            String campaignName = DataField.CAMPAIGN_NAME.value();

                            if (tournament.containsKey(campaignName)) {
                                map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_CAMPAIGN_NAME, tournament.get(campaignName));
                            }

                            String sponsorName = DataField.SPONSOR_NAME.value();

                            if (tournament.containsKey(sponsorName)) {
                                map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_SPONSOR_NAME, tournament.get(sponsorName));
                            }

                            String startDateKey = DataField.START_DATE.value();

                            if (tournament.containsKey(startDateKey)) {
                                try {
                                    // The server sends seconds as strings; they are stored in
                                    // milliseconds, for example "1700000000" becomes
                                    // 1,700,000,000,000. A value that will not parse leaves the
                                    // date out, and scheduling then finds 0.
                                    long currentStartDate = Long.parseLong((String)tournament.get(startDateKey)) * 1000;
                                    map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE, currentStartDate);
                                    bundle.putLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE, currentStartDate);
                                }
                                catch (NumberFormatException e) {
                                    PropellerSDKUtil.log(LogLevel.WARN, e, "Problem parsing start date");
                                }
                            }

                            String endDateKey = DataField.END_DATE.value();

                            if (tournament.containsKey(endDateKey)) {
                                try {
                                    long currentEndDate = Long.parseLong((String)tournament.get(endDateKey)) * 1000;
                                    map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE, currentEndDate);
                                    bundle.putLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE, currentEndDate);
                                }
                                catch (NumberFormatException e) {
                                    PropellerSDKUtil.log(LogLevel.WARN, e, "Problem parsing end date");
                                }
                            }

                            String logoKey = DataField.SDK_LOGO.value();

                            if (tournament.containsKey(logoKey)) {
                                map.put(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_LOGO, tournament.get(logoKey));
                            }

                            String notificationsKey = DataField.NOTIFICATIONS.value();

                            if (tournament.containsKey(notificationsKey)) {
                                try {
                                    bundle.putBundle(NOTIFICATIONS_EXTRA_KEY, PropellerSDKUtil.toBundle((Map<String, Object>) tournament.get(notificationsKey)));
                                }
                                catch (IllegalArgumentException e) {
                                    PropellerSDKUtil.log(LogLevel.WARN, e, "Problem converting tournament notifications data map to a bundle");
                                }
                            }

                            if (targeted) {
                                targetedTournaments.add(map);
                                targetedTournamentBundles.add(bundle);
                            }
                            else {
                                nonTargetedTournaments.add(map);
                                nonTargetedTournamentBundles.add(bundle);
                            }
                        }
                    }

                    boolean hasTargetedTournaments = !targetedTournaments.isEmpty();
                    // With any targeted match the country-grouped tournaments are neither saved
                    // nor scheduled.
                    tournaments = hasTargetedTournaments ? targetedTournaments : nonTargetedTournaments;
                    tournamentsBundles = hasTargetedTournaments ? targetedTournamentBundles : nonTargetedTournamentBundles;

                    if (isNotificationEnabled(sActivity, PropellerSDKNotificationType.LOCAL)) {
                        Class<?> receiverClass = PropellerSDKUtil.getLocalNotificationReceiverClass(sActivity);

                        for (Bundle tournament : tournamentsBundles) {
                            // A fresh set per tournament limits, within that tournament, how many
                            // notifications whose time was moved by normalisation get scheduled;
                            // the call order below decides which one that is.
                            Set<PropellerSDKLocalNotification> scheduledTournamentNotificationTypes = new HashSet<PropellerSDKLocalNotification>();
                            sdk.scheduleTournamentNotification(sActivity,  receiverClass, PropellerSDKLocalNotification.TOURNAMENT_END_NOW, tournament, scheduledTournamentNotificationTypes);
                            sdk.scheduleTournamentNotification(sActivity,  receiverClass, PropellerSDKLocalNotification.TOURNAMENT_END_WARN, tournament, scheduledTournamentNotificationTypes);
                            sdk.scheduleTournamentNotification(sActivity,  receiverClass, PropellerSDKLocalNotification.TOURNAMENT_START_NOW, tournament, scheduledTournamentNotificationTypes);
                            sdk.scheduleTournamentNotification(sActivity,  receiverClass, PropellerSDKLocalNotification.TOURNAMENT_START_WARN, tournament, scheduledTournamentNotificationTypes);
                        }
                    }

                    JSONArray jsonArray = null;

                    try {
                        jsonArray = JSONHelper.toJSONArray((List)tournaments);
                    } catch (JSONException e) {
                        PropellerSDKUtil.log(LogLevel.WARN, e, "Problem encoding the tournament info");

                        return;
                    }

                    // Replaces the whole saved list, which getTournamentInfo and
                    // cancelTournamentNotifications later read.
                    PropellerSDKStorage.storeTournamentInfoData(sActivity, jsonArray.toString());

                    if (broadcast) {
                        sdk.broadcastTournamentInfo(sdk.getTournamentInfo());
                    }
                }
            }
        };

        return FuelAPI.instance().requestTournamentInfo(sActivity, requestCallback);
    }

    /**
     * Sends the push token for this device to the server. A null token sends a flush with null
     * provider and version. It returns false without sending while no singleton exists, and
     * setInnerNotificationToken then keeps the update pending.
     */
    private static boolean requestUpdatePushNotificationDetails(String notificationToken) {
        boolean result = false;

        if (PropellerSDK.sInstance != null) {
            boolean flush = notificationToken == null;
            String notificationProvider = flush ? null : "gcms";
            String notificationVersion = flush ? null : "2";
            String deviceId = PropellerSDKUtil.getUID(sActivity);

            RequestCallback requestCallback = new RequestCallback() { };

            result = FuelAPI.instance().requestUpdatePushNotificationDetails(sActivity, notificationToken, notificationProvider, notificationVersion, deviceId, requestCallback);
        }

        return result;
    }

    /**
     * Sends user details to the server. On success it updates only the stored keys that already
     * exist and whose new value is a String, and saves the result. Example: sending
     * {"nickname":"N","x":5} when only nickname is stored updates just the nickname. Every
     * failure, and a success that changed nothing, broadcasts false. A null or empty map sends
     * nothing and returns false.
     */
    private boolean requestUpdateUserInfo(final Map<String, Object> userDetails) {
        boolean result = false;

        if (userDetails != null && !userDetails.isEmpty()) {
            RequestCallback requestCallback = new RequestCallback() {
                @Override
                public void onCompleted(Request request, Map<String, Object> result) {
                    super.onCompleted(request, result);

                    boolean updated = false;
                    Bundle userDetailsBundle = PropellerSDKStorage.loadUserDetails(sActivity);

                    for (String key : userDetails.keySet()) {
                        if (userDetailsBundle != null && userDetailsBundle.containsKey(key)) {
                            Object value = userDetails.get(key);

                            if (value instanceof String) {
                                userDetailsBundle.putString(key, (String)value);
                                updated = true;
                            }
                        }
                    }

                    if (updated) {
                        updated = PropellerSDKStorage.storeUserDetails(sActivity, userDetailsBundle);
                    }

                    broadcastUserInfoUpdated(updated);
                }

                @Override
                public void onError(Request request, Map<String, Object> err) {
                    super.onError(request, err);

                    broadcastUserInfoUpdated(false);
                }

                @Override
                public void onFailed(Request request, HttpResponse response) {
                    super.onFailed(request, response);

                    broadcastUserInfoUpdated(false);
                }

                @Override
                public void onNonRecoverableError(Request request, Exception e) {
                    super.onNonRecoverableError(request, e);

                    broadcastUserInfoUpdated(false);
                }
            };

            result = FuelAPI.instance().requestUpdateUserInfo(sActivity, userDetails, requestCallback);
        }

        return result;
    }

    /**
     * Requests avatar URLs and broadcasts them as a string array; an empty result and every
     * failure broadcast no URLs.
     */
    private boolean requestUserAvatars() {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onCompleted(Request request, Map<String, Object> result) {
                super.onCompleted(request, result);

                List<String> avatarUrls = (List<String>)result.get(DataField.RESULT.value());

                if (avatarUrls == null || avatarUrls.isEmpty()) {
                    broadcastUserAvatars(null);
                }
                else {
                    String[] urls = avatarUrls.toArray(new String[avatarUrls.size()]);
                    Bundle userAvatars = new Bundle();

                    userAvatars.putStringArray(PropellerSDK.BROADCAST_ACTION_USER_AVATARS_EXTRA_URLS, urls);

                    broadcastUserAvatars(userAvatars);
                }
            }

            @Override
            public void onError(Request request, Map<String, Object> err) {
                super.onError(request, err);

                broadcastUserAvatars(null);
            }

            @Override
            public void onFailed(Request request, HttpResponse response) {
                super.onFailed(request, response);

                broadcastUserAvatars(null);
            }

            @Override
            public void onNonRecoverableError(Request request, Exception e) {
                super.onNonRecoverableError(request, e);

                broadcastUserAvatars(null);
            }
        };

        return FuelAPI.instance().requestUserAvatars(sActivity, requestCallback);
    }

    /**
     * Logs the device in by sending its ID and current push token, then saves the returned user
     * details. A response is ignored while the SDK activity is showing. Otherwise it copies the
     * ID, player token, analytics ID, type, creation date, country, analytics properties, nickname
     * and avatar URL into storage through updateUserDetails. Once that save succeeds it sends any
     * pending push-token update and an ACTIVE_USER "login" event. Server error answers go to error
     * analytics with the error code and URL.
     */
    private static boolean requestUserInfo() {
        boolean result = false;

        if (sActivity != null && PropellerSDK.sInstance != null) {
            final String currentDeviceId = PropellerSDKUtil.getUID(sActivity);
            final String currentNotificationToken = sNotificationToken;
            final String currentNotificationVersion = "2";

            RequestCallback requestCallback = new RequestCallback() {
                // Copies one response field into the update bundle as a string. Maps and lists
                // become JSON text, and other values are trimmed with toString. A missing value, a
                // blank value or a failed conversion leaves the key out and returns false, so the
                // previous stored value is not carried over.
                private boolean setUserDetail(Bundle data, PropellerSDKUserDetail userDetailKey, Map<String, Object> json, DataField dataFieldKey) {
                    boolean isUpdated = false;
                    Object value = json.get(dataFieldKey.value());

                    if (value == null) {
                        PropellerSDKUtil.log(LogLevel.WARN, "Missing " + dataFieldKey.name() + " info field");
                    }
                    else {

                        String strValue;

                        if (value instanceof Map) {
                            JSONObject valueJSON;

                            try {
                                valueJSON = JSONHelper.toJSONObject((Map)value);
                            } catch (JSONException e) {
                                PropellerSDKUtil.log(LogLevel.WARN, e, "Unable to coerce Map into JSONObject");

                                return isUpdated;
                            }

                            strValue = valueJSON.toString();
                        }
                        else if (value instanceof List) {
                            JSONArray valueJSON;

                            try {
                                valueJSON = JSONHelper.toJSONArray((List)value);
                            } catch (JSONException e) {
                                PropellerSDKUtil.log(LogLevel.WARN, e, "Unable to coerce List into JSONArray");

                                return isUpdated;
                            }

                            strValue = valueJSON.toString();
                        }
                        else {
                            strValue = value.toString().trim();

                            if (TextUtils.isEmpty(strValue)) {
                                PropellerSDKUtil.log(LogLevel.WARN, "Invalid " + dataFieldKey.name() + " info field");

                                return isUpdated;
                            }
                        }

                        data.putString(userDetailKey.value(), strValue);

                        isUpdated = true;
                    }

                    return isUpdated;
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onCompleted(Request request, Map<String, Object> result) {
                    super.onCompleted(request, result);

                    // While the web client is showing, the stored user is left alone.
                    if (isLaunched()) {
                        PropellerSDKUtil.log(LogLevel.DEBUG, "SDK active ... user info request result ignored");
                    }
                    else {
                        // The outer map is replaced by its "result" object; the player token is
                        // read from that level, and the other fields from its "user" object.
                        result = (Map<String, Object>)result.get(DataField.RESULT.value());

                        Map<String, Object> user = (Map<String, Object>)result.get(DataField.USER.value());
                        Bundle updateKeys = new Bundle();

                        setUserDetail(updateKeys, PropellerSDKUserDetail.ID, user, DataField.ID);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.TOKEN, result, DataField.PLAYER_TOKEN);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.ANALYTICS_ID, user, DataField.ANALYTICS_ID);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.TYPE, user, DataField.USER_TYPE);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.START_DATE, user, DataField.CREATED_AT);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.COUNTRY, user, DataField.COUNTRY_CODE);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.ANALYTICS_PROPERTIES, user, DataField.ANALYTICS_PROPERTIES);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.NICKNAME, user, DataField.NICKNAME);
                        setUserDetail(updateKeys, PropellerSDKUserDetail.AVATAR_URL, user, DataField.AVATAR_URL);

                        PropellerSDK sdk = PropellerSDK.instance();

                        if (sdk == null) {
                            PropellerSDKUtil.log(LogLevel.ERROR, "Propeller SDK instance is null");
                        }
                        else if (!sdk.updateUserDetails(updateKeys)) {
                            PropellerSDKUtil.log(LogLevel.WARN, "Unable to update user details");
                        }
                        else {
                            // Sends the push-token update that setInnerNotificationToken could not
                            // issue earlier, now that the login has succeeded.
                            if (sRequestUpdatePushNotificationDetails) {
                                sRequestUpdatePushNotificationDetails = false;

                                PropellerSDK.requestUpdatePushNotificationDetails(sNotificationToken);
                            }

                            PropellerSDKUtil.log(LogLevel.DEBUG, "Logged in user");

                            PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();
                            if (analytics != null && analytics.shouldSendAnalytics(sActivity)) {
                                if (PropellerSDKUtil.hasValidUser(sActivity)) {
                                    Map<Property, Object> data = new HashMap<Property, Object>();
                                    data.put(Property.CONTEXT, "login");
                                    analytics.sendAnalytics(sActivity, Event.ACTIVE_USER, data);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Request request, Map<String, Object> err) {
                    super.onError(request, err);
                    PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();
                    if (analytics != null) {
                        Map<String,Object> details = new HashMap<String, Object>();
                        details.put(ErrorDataField.CODE.value(), err.get(DataField.ERROR_CODE.value()));
                        details.put(ErrorDataField.URL.value(), request.url);
                        analytics.sendErrorAnalytics(sActivity, Event.REQUEST_USER_INFO, "Server application error", details);
                    }
                }
            };

            result = FuelAPI.instance().requestUserInfo(sActivity, currentDeviceId, currentNotificationToken, currentNotificationVersion, requestCallback);
        }

        return result;
    }

    private boolean requestUserValues(boolean unknownUser) {
        return false;
    }

    /**
     * Schedules one local notification alarm for a tournament when that type is active. END types
     * use the end date and START types the start date. END_WARN fires 3 hours earlier and
     * START_WARN 24 hours earlier. The message comes from stored server messages or a built-in
     * default, and the alarm carries a deep link to the tournament view. A missing date (0) or
     * missing tournament ID schedules nothing. It returns whether PropellerSDKUtil.scheduleAlarm
     * succeeded.
     */
    private boolean scheduleTournamentNotification(Context context, Class<?> receiverClass, PropellerSDKLocalNotification localNotification, Bundle tournament, Set<PropellerSDKLocalNotification> scheduledTournamentNotificationTypes) {
        boolean result = false;

        if (context == null || localNotification == null || tournament == null || tournament.isEmpty() || scheduledTournamentNotificationTypes == null) {
            // Do nothing
        }
        else if (!isLocalNotificationActive(context, localNotification)) {
            // Do nothing
        }
        else {
            String tournamentId = tournament.getString(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_ID);

            if (tournamentId == null) {
                // Do nothing
            }
            else {
                long notificationDate = 0;
                String notificationMessage = null;

                switch (localNotification) {
                    case TOURNAMENT_END_WARN:
                        notificationDate = tournament.getLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE);
                        notificationMessage = getLocalNotificationMessage(context, localNotification);

                        if (notificationMessage == null) {
                            notificationMessage = "Tournament is ending soon. Play more to improve your chance of winning!";
                        }
                        break;
                    case TOURNAMENT_END_NOW:
                        notificationDate = tournament.getLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_END_DATE);
                        notificationMessage = getLocalNotificationMessage(context, localNotification);

                        if (notificationMessage == null) {
                            notificationMessage = "Tournament has ended";
                        }
                        break;
                    case TOURNAMENT_START_WARN:
                        notificationDate = tournament.getLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE);
                        notificationMessage = getLocalNotificationMessage(context, localNotification);

                        if (notificationMessage == null) {
                            notificationMessage = "A new tournament will start in 1 day";
                        }
                        break;
                    case TOURNAMENT_START_NOW:
                        notificationDate = tournament.getLong(BROADCAST_ACTION_TOURNAMENT_INFO_EXTRA_START_DATE);
                        notificationMessage = getLocalNotificationMessage(context, localNotification);

                        if (notificationMessage == null) {
                            notificationMessage = "A new tournament has started.";
                        }
                        break;
                    default:
                        return result;
                }

                // getLong returns 0 for an absent or unparsable date, which means no alarm.
                if (notificationDate == 0) {
                    // Do nothing
                }
                else {
                    switch (localNotification) {
                        case TOURNAMENT_END_WARN:
                            // 1000 * 60 * 60 * -3 = -10,800,000 ms, three hours; the int product
                            // is widened when added to the long.
                            notificationDate += (1000 * 60 * 60 * -3);
                            break;
                        case TOURNAMENT_START_WARN:
                            // -86,400,000 ms, one day, still within int range before widening.
                            notificationDate += (1000 * 60 * 60 * 24 * -1);
                            break;
                        default:
                            break;
                    }

                    // When normalisation moves the time, the notification counts as adjusted. Only
                    // the first adjusted type added to this tournament's set is scheduled, at the
                    // normalised time, and later adjusted ones are skipped. Unadjusted types are
                    // always scheduled at their original time.
                    long normalizedNotificationDate = PropellerSDKUtil.normalizeLocalNotificationTime(notificationDate);
                    boolean scheduleNotification = normalizedNotificationDate != notificationDate;

                    if (scheduleNotification) {
                        scheduledTournamentNotificationTypes.add(localNotification);

                        if (scheduledTournamentNotificationTypes.size() > 1) {
                            return result;
                        }
                    }

                    Bundle alarmData = new Bundle();
                    alarmData.putString(NOTIFICATION_KEY_TICKER, notificationMessage);
                    alarmData.putString(NOTIFICATION_KEY_TITLE, PropellerSDKUtil.getApplicationLabel(context));
                    alarmData.putString(NOTIFICATION_KEY_TEXT, notificationMessage);
                    alarmData.putInt(NOTIFICATION_KEY_NUMBER, 0);

                    Bundle deepLinkData = new Bundle();
                    // Deep link with action "tournament" and the notification type's enum name;
                    // handleLocalNotification and handleNotification later turn it into
                    // sDeepLinkData.
                    deepLinkData.putString(PropellerSDKParam.SDK_ACTION.value(), "tournament");
                    deepLinkData.putString(PropellerSDKParam.TYPE.value(), localNotification.name());
                    alarmData.putBundle(NOTIFICATION_KEY_DEEP_LINK, deepLinkData);

                    // Same ID derivation as cancelTournamentNotifications, so re-scheduling a type
                    // for the same tournament reuses its alarm ID.
                    int id = localNotification.notificationId(tournamentId);
                    long time = scheduleNotification ? normalizedNotificationDate : notificationDate;
                    int flags = Intent.FLAG_ACTIVITY_NEW_TASK;

                    result = PropellerSDKUtil.scheduleAlarm(context, id, receiverClass, alarmData, time, flags);
                }
            }
        }

        return result;
    }

    /**
     * Relaunches the SDK when the completed action is the one recorded when it started, clearing
     * the record first. A non-matching completion does nothing and returns true, while a matching
     * one returns launch()'s result.
     */
    private boolean sdkSocialActionCompleted(PropellerSDKSocialAction socialAction) {
        boolean result = true;

        if (mSocialActionInitiated == socialAction) {
            mSocialActionInitiated = null;

            result = launch(PropellerSDKAction.LAUNCH, null, mListener);
        }

        return result;
    }

    /**
     * Asserts the Activity is not null and makes it current; every later use of sActivity in this
     * class relies on it.
     */
    private static void setActivity(Activity activity) {
        Assert.assertNotNull("The Activity set for the SDK is null", activity);

        sActivity = activity;
    }

    /**
     * Updates the effective push token and tells the server. When the update cannot be sent yet,
     * for example before initialise, sRequestUpdatePushNotificationDetails is set and
     * requestUserInfo sends it after the next successful login. An unchanged token does nothing.
     */
    private static void setInnerNotificationToken(String notificationToken) {
        if (!TextUtils.equals(notificationToken, PropellerSDK.sNotificationToken)) {
            PropellerSDK.sNotificationToken = notificationToken;

            sRequestUpdatePushNotificationDetails = !PropellerSDK.requestUpdatePushNotificationDetails(PropellerSDK.sNotificationToken);
        }
    }

    public static void setNotificationListener(PropellerSDKNotificationListener notificationListener) {
        PropellerSDK.sNotificationListener = notificationListener;
    }

    /**
     * Host entry point for a new push token. The token is always cached, but it becomes the
     * effective token here only in two cases: an empty cache with push disabled clears a set
     * token, and a non-empty cache with push enabled fills an empty one. Example: first token
     * "abc" with push enabled and no effective token is applied at once. A later change to "def"
     * is only cached until sdkOnNotificationEnabled applies it. An unchanged cached token is
     * ignored.
     */
    public static void setNotificationToken(String notificationToken) {
        if (!TextUtils.equals(notificationToken, sNotificationTokenCache)) {
            sNotificationTokenCache = notificationToken;

            boolean isNotificationEnabled = isNotificationEnabled(sActivity, PropellerSDKNotificationType.PUSH);

            if ((TextUtils.isEmpty(sNotificationTokenCache) && !isNotificationEnabled && !TextUtils.isEmpty(sNotificationToken))
                    || (!TextUtils.isEmpty(sNotificationTokenCache) && isNotificationEnabled && TextUtils.isEmpty(sNotificationToken))) {
                setInnerNotificationToken(sNotificationTokenCache);
            }
        }
    }

    /**
     * PropellerSDKActivity registers itself here; isLaunched() and processDeepLinkForWebView read
     * it.
     */
    static void setPropellerSDKActivity(PropellerSDKActivity propellerSdkActivity) {
        sPropellerSDKActivity = propellerSdkActivity;
    }

    /**
     * Stores the host's social login after validating it, then resets user details and requests
     * user info so the server can resolve the account. Storing an empty bundle zeroes the
     * challenge count and broadcasts a user change, because an empty ID counts as changed in
     * updateUserDetails.
     */
    private boolean setSocialLoginData(Map<String, Object> socialData) {
        boolean result = false;

        if (sActivity != null && socialData != null && validateSocialLoginData(socialData)) {
            JSONObject json;

            try {
                json = JSONHelper.toJSONObject(socialData);
            } catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.WARN, e, "Problem coercing a Map into a JSON object");
                return result;
            }

            PropellerSDKStorage.storeSocialLoginData(sActivity, json.toString());
            updateUserDetails(new Bundle());
            PropellerSDK.requestUserInfo();

            result = true;
        }

        return result;
    }

    private boolean setUserConditionsAutos() {
        return false;
    }

    /**
     * Asks the host to log in and records LOGIN as the initiated action before the call, so a
     * synchronous sdkSocialLoginCompleted inside it still matches. Nothing happens without the
     * login capability or a listener.
     */
    private boolean socialLogin(boolean allowCache, PropellerSDKListener listener) {
        boolean result = false;

        if (!hasSocialLogin() || listener == null) {
            // Do nothing
        }
        else {
            mSocialActionInitiated = PropellerSDKSocialAction.LOGIN;
            result = listener.sdkSocialLogin(allowCache);
        }

        return result;
    }

    /**
     * Saves the result twice before sending it. The backlog copy is cleared only when the server
     * confirms it, and the online copy makes the next launch() open with this result. Invalid
     * results are neither saved nor sent.
     */
    private boolean submitMatchResult(Bundle matchResult) {
        boolean result = false;

        if (!PropellerSDK.isValidMatchResult(matchResult)) {
            // Do nothing
        }
        else {
            PropellerSDKStorage.storeLastMatchResultData(sActivity, matchResult);
            PropellerSDKStorage.storeLastOnlineMatchResultData(sActivity, matchResult);

            result = performSubmitMatchResult(matchResult, 0);
        }

        return result;
    }

    private boolean syncFuelData() {
        return false;
    }

    /**
     * Refreshes one cached loading-screen image from its URL. The cache key maps to a local file
     * path, and the file name is the last "/" segment of the URL. A cached file that still exists
     * and has the same name is kept. A stored path whose file is gone is removed from the cache
     * data first. Otherwise the file is downloaded, its path saved, and the previous file deleted.
     * Nothing is downloaded when no cached-image bundle could be loaded.
     */
    private void updateCachedImage(Context context, final String cacheKey, String url) {
        if (TextUtils.isEmpty(url)) {
            // Ignore the empty URL
        }
        else {
            final String[] splitUrl = TextUtils.split(url, "/");

            if (splitUrl.length == 0) {
                // Ignore any URL which does not correctly split
            }
            else {
                final String cachedFilename = splitUrl[splitUrl.length - 1];

                final Bundle cachedImageData = PropellerSDKStorage.loadCachedImageData(context);

                if (cachedImageData != null) {
                    final String previousCachedFilepath = cachedImageData.getString(cacheKey);

                    if (previousCachedFilepath != null) {
                        File f = new File(previousCachedFilepath);
                        boolean removeInvalidCacheData = !f.exists() || !f.isFile();

                        if (removeInvalidCacheData) {
                            cachedImageData.remove(cacheKey);

                            PropellerSDKStorage.storeCachedImageData(context, cachedImageData);
                        }
                        else if (f.getName().equals(cachedFilename)) {
                            // Ignore any previously cached data which is still the same
                            return;
                        }
                    }

                    // The callback uses only the first item; a failed download deletes the partial
                    // file and leaves the old cache entry as it was.
                    PropellerSDKDownloaderListener downloaderListener = new PropellerSDKDownloaderListener() {
                        @Override
                        public void onCompleted(PropellerSDKDownloaderItem... items) {
                            if (items == null || items.length == 0) {
                                // Do nothing
                            }
                            else {
                                final PropellerSDKDownloaderItem item = items[0];

                                if (!item.completed()) {
                                    PropellerSDKUtil.log(LogLevel.WARN, "Problem downloading image to cache");

                                    File destinationFile = item.destinationFile();

                                    if (!destinationFile.delete()) {
                                        PropellerSDKUtil.log(LogLevel.WARN, "Problem cleaning up cached image partial");
                                    }
                                }
                                else {
                                    String cachedFilepath = item.destinationFile().getAbsolutePath();
                                    // The shared cachedImageData bundle is the one loaded before
                                    // the download started and is saved again here.
                                    cachedImageData.putString(cacheKey, cachedFilepath);

                                    PropellerSDKStorage.storeCachedImageData(context, cachedImageData);

                                    if (previousCachedFilepath != null && !new File(previousCachedFilepath).delete()) {
                                        PropellerSDKUtil.log(LogLevel.WARN, "Problem cleaning up previous cached image");
                                    }
                                }
                            }
                        }
                    };

                    PropellerSDKUtil.downloadFile(context, url, null, cachedFilename, downloaderListener);
                }
            }
        }
    }

    /**
     * Runs for the landscape and the portrait loading screen, each under its own dynamic-data key.
     */
    private void updateCachedImages(Context context) {
        String cacheKey;
        String url;

        // Download the landscape loading screen, if there is a new image URL
        cacheKey = PropellerSDKDynamicData.LANDSCAPE_LOADING_SCREEN.key();
        url = (String)PropellerSDKDynamicData.LANDSCAPE_LOADING_SCREEN.value(context);
        updateCachedImage(context, cacheKey, url);

        // Download the portrait loading screen, if there is a new image URL
        cacheKey = PropellerSDKDynamicData.PORTRAIT_LOADING_SCREEN.key();
        url = (String)PropellerSDKDynamicData.PORTRAIT_LOADING_SCREEN.value(context);
        updateCachedImage(context, cacheKey, url);
    }

    /**
     * Chooses the named debug environment; only possible before any environment is set, because
     * initializeCore fixes PRODUCTION when none was chosen.
     */
    private static boolean useDebugServers(String environmentName) {
        boolean result = false;

        if (sEnvironment != null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Attempting to use a Debug configuration on an already defined " + sEnvironment.value() + " environment");
        }
        else if (!PropellerSDKEnvironment.setDebugEnvironment(environmentName)) {
            PropellerSDKUtil.log(LogLevel.WARN, "Failed to set the debug environment. Invalid or undefined environment name specified");
        }
        else {
            sEnvironment = PropellerSDKEnvironment.DEBUG;

            result = true;
        }

        return result;
    }

    /**
     * Chooses a debug environment from explicit server URLs; refused once an environment is set or
     * when PropellerSDKEnvironment rejects the URLs.
     */
    private static boolean useDebugServers(String onlineSdkUrl, String fuelApiUrl, String tournamentApiUrl, String challengeApiUrl, String cdnApiUrl, String transactionApiUrl, String analyticsApiUrl) {
        boolean result = false;

        if (sEnvironment != null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Attempting to use a Debug configuration on an already defined " + sEnvironment.value() + " environment");
        }
        else if (!PropellerSDKEnvironment.setDebugEnvironment(onlineSdkUrl, fuelApiUrl, tournamentApiUrl, challengeApiUrl, cdnApiUrl, transactionApiUrl, analyticsApiUrl)) {
            PropellerSDKUtil.log(LogLevel.WARN, "Failed to set the debug environment. One or more debug server URLs is either invalid or undefined");
        }
        else {
            sEnvironment = PropellerSDKEnvironment.DEBUG;

            result = true;
        }

        return result;
    }

    /**
     * A launch is delayed for the social-login prompt only when the host offers login, and neither
     * valid social login data nor a valid user is stored.
     */
    private boolean validateDelayedLaunch(Context context) {
        boolean result = hasSocialLogin();

        if (result) {
            String socialData = PropellerSDKStorage.loadSocialLoginData(context);

            if (validateSocialLoginData(socialData) || PropellerSDKUtil.hasValidUser(context)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * A notification counts as the SDK's own only when its marker field equals
     * NOTIFICATION_VALUE_GRANTOO_ID; null data, a missing marker or any other value are rejected
     * with a warning.
     */
    private static boolean validateNotification(Context context, Bundle pushData) {
        boolean result = false;

        if (pushData != null) {
            String grantooId = pushData.getString(NOTIFICATION_KEY_GRANTOO_ID);

            if (grantooId == null) {
                PropellerSDKUtil.log(LogLevel.WARN, "Notification ID is missing");
            }
            else if (!grantooId.equals(NOTIFICATION_VALUE_GRANTOO_ID)) {
                PropellerSDKUtil.log(LogLevel.WARN, "Notification ID is invalid");
            }
            else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Parses stored social login JSON and checks it with the map overload; null, unparsable or
     * unconvertible text is invalid.
     */
    static boolean validateSocialLoginData(String socialData) {
        boolean result = false;

        if (socialData == null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Social login data is undefined");
        }
        else {
            JSONObject socialJson = JSONHelper.parseJSONObject(socialData);

            if (socialJson == null) {
                PropellerSDKUtil.log(LogLevel.WARN, "Problem parsing social login data");
            }
            else {
                Map<String, Object> social;

                try {
                    social = JSONHelper.toMap(socialJson);
                } catch (JSONException e) {
                    PropellerSDKUtil.log(LogLevel.WARN, e, "Problem coercing JSON object into a Map");

                    return result;
                }

                result = validateSocialLoginData(social);
            }
        }

        return result;
    }

    /**
     * Requires the provider, ID and token parameters to be present as non-empty Strings. It stops
     * at the first failure and logs the offending parameter; extra keys are allowed.
     */
    private static boolean validateSocialLoginData(Map<String, Object> socialData) {
        boolean result = false;

        if (socialData == null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Social login data is undefined");
        }
        else if (socialData.isEmpty()) {
            PropellerSDKUtil.log(LogLevel.WARN, "Social login data is empty");
        }
        else {
            PropellerSDKSocialParam requiredParams[] = new PropellerSDKSocialParam[] {
                    PropellerSDKSocialParam.PROVIDER,
                    PropellerSDKSocialParam.ID,
                    PropellerSDKSocialParam.TOKEN,
            };

            boolean valid = true;

            for (PropellerSDKSocialParam nextParam : requiredParams) {
                String nextParamKey = nextParam.value();

                if (!socialData.containsKey(nextParamKey)) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Missing expected required parameter: " + nextParamKey);

                    valid = false;
                    break;
                }

                Object nextParamValue = socialData.get(nextParamKey);

                if (nextParamValue == null) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Invalid value for parameter: " + nextParamKey);

                    valid = false;
                    break;
                }

                if (!(nextParamValue instanceof String)) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Invalid value type for parameter: " + nextParamKey);

                    valid = false;
                    break;
                }

                if (TextUtils.isEmpty((String)nextParamValue)) {
                    PropellerSDKUtil.log(LogLevel.WARN, "Empty value for parameter: " + nextParamKey);

                    valid = false;
                    break;
                }
            }

            result = valid;
        }

        return result;
    }

    /**
     * Acknowledges the specified list of virtual goods tokens.
     *
     * @param tag           The tag attached to the request.
     * @param ackTokenList  The list of tokens to be acknowledged.
     *
     * @return              A boolean value indicating the success of the
     *                      request action.
     *
     */
    public boolean acknowledgeVirtualGoods(String tag, List<String> ackTokenList) {
        boolean result = false;

        if (TextUtils.isEmpty(tag)) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Tag is invalid or undefined.");
        }
        else if (ackTokenList == null) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Acknowledgement token list is undefined.");
        }
        else if (ackTokenList.isEmpty()) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Acknowledgement token list is empty.");
        }
        else if (!PropellerSDKUtil.hasNetworkConnection(sActivity)) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Unable to acknowledge virtual goods. No network connectivity.");
        }
        else {
            // Example payload after appendBasicTransactionFields:
            // {"currency":"goods","acknowledgementTokens":["t1","t2"],"tag":"ack1","version":2},
            // posted to the "consume" endpoint.
            JSONObject request = new JSONObject();

            try {
                request.put(CONSUME_CURRENCY_FIELD, VIRTUAL_GOODS_CONSUME_CURRENCY);
                request.put(ACK_LIST_FIELD, new JSONArray(ackTokenList));
            }
            catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.ERROR,
                                     "Problem constructing the " +
                                     "virtual goods acknowledgement payload.");

                return result;
            }

            if (appendBasicTransactionFields(tag, request)) {
                PropellerSDKTransactionAPI transactionAPI = PropellerSDKTransactionAPI.instance();

                // The answer comes back asynchronously through onTransactionEvent as a "consume"
                // event.
                result = transactionAPI.post(VIRTUAL_GOODS_ACK_API, request);
            }
        }

        return result;
    }

    /**
     * Closes the connection to the server when a transaction interaction
     * is completed.
     *
     * @return              A boolean value indicating the success of the
     *                      request action.
     *
     */
    public boolean closeVirtualGoodsConnection() {
        // Refuses without a network connection; otherwise the transaction API disconnects, and
        // onTransactionDisconnect broadcasts the change.
        boolean result = false;

        if (!PropellerSDKUtil.hasNetworkConnection(sActivity)) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Unable close a connection with the transaction server. No network connectivity.");
        }
        else {
            PropellerSDKTransactionAPI transactionAPI = PropellerSDKTransactionAPI.instance();

            result = transactionAPI.disconnect();
        }

        return result;
    }

    /**
     * Capability checks against the host's declared providers; INVITE, LOGIN and SHARE gate
     * socialInvite, socialLogin and socialShare.
     */
    boolean hasSocialInvite() {
        return mSocialProviderManager.hasCapabilities(PropellerSDKSocialAction.INVITE.value());
    }

    boolean hasSocialLogin() {
        return mSocialProviderManager.hasCapabilities(PropellerSDKSocialAction.LOGIN.value());
    }

    boolean hasSocialShare() {
        return mSocialProviderManager.hasCapabilities(PropellerSDKSocialAction.SHARE.value());
    }

    /**
     * Host entry point that opens the SDK unless it is already showing. A saved, valid online
     * match result takes priority and launches with RESULT. A stale invalid one is erased.
     * Otherwise a LAUNCH event is sent to analytics, and the launch goes either through the
     * social-login prompt, when validateDelayedLaunch allows it, or straight to the SDK activity.
     */
    public boolean launch(PropellerSDKListener listener) {
        boolean result = false;

        if (PropellerSDK.isLaunched()) {
            // Already launched
        }
        else {
            // The online copy is written by submitMatchResult and read here; launch() does not
            // clear it.
            Bundle matchResults = PropellerSDKStorage.loadLastOnlineMatchResultData(sActivity);

            if (PropellerSDK.isValidMatchResult(matchResults)) {
                result = launchWithMatchResult(matchResults, listener);
            }
            else {
                if (matchResults != null && !matchResults.isEmpty()) {
                    PropellerSDKStorage.storeLastOnlineMatchResultData(sActivity, null);
                }

                PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();
                if (analytics.shouldSendAnalytics(sActivity)) {
                    analytics.sendAnalytics(sActivity, Event.LAUNCH);
                }

                boolean isDelayedLaunch = validateDelayedLaunch(sActivity);

                // If the delayed path refuses, for example with a null listener, a direct launch
                // is tried instead.
                if (isDelayedLaunch && delayedLaunch(listener)) {
                    result = true;
                }
                else {
                    result = launch(PropellerSDKAction.LAUNCH, null, listener);
                }
            }
        }

        return result;
    }

    @Override
    public void onTransactionConnect() {
        Intent connectEvent = new Intent(BROADCAST_ACTION_VIRTUAL_GOODS_TRANSACTION_CONNECTED);
        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(connectEvent);
    }

    @Override
    public void onTransactionDisconnect() {
        Intent disconnectEvent = new Intent(BROADCAST_ACTION_VIRTUAL_GOODS_TRANSACTION_DISCONNECTED);
        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(disconnectEvent);
    }

    @Override
    public void onTransactionError(Exception e) {
        // Transport errors have no event or tag, so only the exception message reaches the
        // broadcast.
        broadcastTransactionError(null, null, e.getMessage());
    }

    @Override
    public void onTransactionEvent(String event, JSONObject data) {
        // Turns one transaction-server event into a broadcast. A missing success flag, success
        // false, a missing result or a missing tag each become an error broadcast. A "goods" event
        // broadcasts the converted goods list, and a "consume" event broadcasts an
        // acknowledgement. Every other event name is reported as unsupported. The tag is read
        // before the success check so error broadcasts can carry it when present.
        String tag = null;
        /*
         * Get the tag if it's in there. Not all API's include
         * it so don't return when it's not included.
         */
        JSONObject result = null;
        try {
            // If the result object is present but has no tag, result stays set and tag stays null,
            // so the missing-tag branch below reports it.
            result = data.getJSONObject(JSON_RESULT_KEY);
            tag = result.getString(JSON_TAG_KEY);
        }
        catch (JSONException e) {
           // Ignore the exception
        }

        /*
         * Parse the JSON and check for errors. Do not proceed
         * on errors. Instead broadcast an error message. Except
         * with low likelihood of error, the error message is
         * in the 'error' field of the JSON payload, so pass
         * it along in the error message.
         */
        boolean success = false;
        try {
            // getBoolean also accepts the strings "true" and "false" but throws for a missing key
            // or any other value.
            success = data.getBoolean(JSON_SUCCESS_KEY);
        }
        catch (JSONException e) {
            broadcastTransactionError(event,
                                      tag,
                                      "Missing or invalid 'success' field " +
                                      "in the server event payload.");

            return;
        }

        /*
         * Virtual goods APIs which do not have errors have 'success'
         * set to 'true'.
         */
        if (!success) {
            String errorDescription = null;

            try {
                errorDescription = data.getString(JSON_ERROR_KEY);
            }
            catch (JSONException e) {
                // Without an error field the whole payload is put into the description.
                errorDescription =
                    "Server event '" + event + "' payload '" + data.toString() + "'.";
            }

            broadcastTransactionError(event, tag, errorDescription);
        }
        else if (result == null) {
            broadcastTransactionError(event,
                                      tag,
                                      "Missing or invalid 'result' field " +
                                      "in the server event payload.");
        }
        else if (tag == null) {
            broadcastTransactionError(event,
                                      tag,
                                      "Missing or invalid 'tag' field " +
                                      "in the server event payload.");
        }
        else {
            String broadcastActionName = null;
            Map<String, Object> broadcastEventParams =
                new HashMap<String, Object>();
            Bundle broadcastEvent = null;

            /*
             * Gather up the data from the server.
             */
            broadcastEventParams.put("tag", tag);

            // List of virtual goods.
            if (event.equals(VIRTUAL_GOODS_LIST_API)) {
                // Reads the "goods" array from the result object, not from the top level of the
                // payload.
                JSONArray jsonVirtualGoodsList = null;

                try {
                    jsonVirtualGoodsList =
                        result.getJSONArray(VIRTUAL_GOODS_LIST_KEY);
                } catch (JSONException e) {
                    broadcastTransactionError(
                        event,
                        tag,
                        "Missing or invalid 'goods' field in the " +
                        "server event payload.");

                    return;
                }

                List<Object> virtualGoodsList = null;

                try {
                    virtualGoodsList = JSONHelper.toList(jsonVirtualGoodsList,
                                                         false);
                }
                catch (JSONException e) {
                    broadcastTransactionError(
                        event,
                        tag,
                        "Problem converting the virtual goods " +
                        "JSON array into a native list.");

                    return;
                }

                /*
                 * Add the virtual goods list to the broadcast data.
                 */
                broadcastEventParams.put(VIRTUAL_GOODS_EXTRA_KEY, virtualGoodsList);

                /*
                 * Set the intent broadcast action name.
                 */
                broadcastActionName = BROADCAST_ACTION_VIRTUAL_GOODS_LIST;
            }
            // Acknowledgement of purchased goods.
            else if (event.equals(VIRTUAL_GOODS_ACK_API)) {
                /*
                 * Set the intent broadcast action name.
                 */
                broadcastActionName = BROADCAST_ACTION_VIRTUAL_GOODS_ACKED;
            }
            // Can't determine the event
            else {
                broadcastTransactionError(
                    event,
                    tag,
                    "Unsupported transaction server event.");

                return;
            }

            /*
             * Send along the broadcast message.
             */
            try {
                broadcastEvent =
                    PropellerSDKUtil.toBundle(broadcastEventParams);
            }
            catch (IllegalArgumentException e) {
                broadcastTransactionError(
                    event,
                    tag,
                    "Problem converting the virtual goods " + "payload into a bundle.");

                return;
            }

            /*
             * Broadcast the message locally.
             */
            Intent intent = new Intent(broadcastActionName);
            // Broadcast extras are the tag plus, for goods events, the list converted into Bundle
            // form by PropellerSDKUtil.toBundle.
            intent.putExtras(broadcastEvent);
            LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
        }

        return;
    }

    /**
     * Opens a connection to the server when initiating a transaction
     * interaction.
     *
     * @return              A boolean value indicating the success of the
     *                      request action.
     *
     */
    public boolean openVirtualGoodsConnection() {
        // Refuses without a network connection; otherwise the transaction API connects, and
        // onTransactionConnect broadcasts the connection.
        boolean result = false;

        if (!PropellerSDKUtil.hasNetworkConnection(sActivity)) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Unable to open a connection to the transaction server. No network connectivity.");
        }
        else {
            PropellerSDKTransactionAPI transactionAPI = PropellerSDKTransactionAPI.instance();

            result = transactionAPI.connect();
        }

        return result;
    }

    /**
     * Requests dynamic data only when some was stored before, sending its checksum so the server
     * can answer with new data or with the same checksum. With nothing stored no request is made
     * and false is returned. Server errors, failed responses and exceptions all retry once through
     * requestDynamicDataFallback with the same checksum, without calling the base callback.
     */
    boolean requestDynamicData() {
        Bundle data = PropellerSDKStorage.loadDynamicData(sActivity);

        if (data == null) {
            // No checksum value could be retrieved for dynamic data request
        }
        else {
            final String checksum = data.getString(DataField.CHECKSUM.value());
            RequestCallback requestCallback = new RequestCallback() {
                @Override
                public void onCompleted(Request request, Map<String, Object> result) {
                    super.onCompleted(request, result);

                    handleDynamicData(sActivity, result, checksum);
                }

                @Override
                public void onError(Request request, Map<String, Object> err) {
                    requestDynamicDataFallback(checksum);
                }

                @Override
                public void onFailed(Request request, HttpResponse response) {
                    requestDynamicDataFallback(checksum);
                }

                @Override
                public void onNonRecoverableError(Request request, Exception e) {
                    requestDynamicDataFallback(checksum);
                }
            };

            return FuelAPI.instance().requestDynamicData(sActivity, checksum, requestCallback);
        }

        return false;
    }

    /**
     * This and the other package-private sdkOn methods forward PropellerSDKActivity lifecycle
     * events to the host listener, and do nothing until a launch has set mListener.
     */
    void sdkOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (mListener != null) {
            mListener.sdkOnActivityResult(context, requestCode, resultCode, data);
        }
    }

    void sdkOnCreate(Context context, Bundle savedInstanceState) {
        if (mListener != null) {
            mListener.sdkOnCreate(context, savedInstanceState);
        }
    }

    void sdkOnDestroy(Context context) {
        if (mListener != null) {
            mListener.sdkOnDestroy(context);
        }
    }

    /**
     * Reacts to a notification type being switched off. For PUSH the effective token is cleared,
     * which sends a flush to the server. For LOCAL the four tournament alarm types are cancelled
     * for every saved tournament. Other types are only logged, and the host's notification
     * listener is not told.
     */
    @Override
    public void sdkOnNotificationDisabled(Context context, PropellerSDKNotificationType notificationType) {
        boolean result = true;
        Class<?> receiverClass;
        List<Object> tournaments;

        switch (notificationType) {
            case PUSH:
                setInnerNotificationToken(null);
                break;
            case LOCAL:
                receiverClass = PropellerSDKUtil.getLocalNotificationReceiverClass(context);
                tournaments = getTournaments();
                // All four types must be cancelled because requestTournamentInfo may have
                // scheduled each of them per tournament.
                cancelTournamentNotifications(context, receiverClass, PropellerSDKLocalNotification.TOURNAMENT_END_NOW, tournaments);
                cancelTournamentNotifications(context, receiverClass, PropellerSDKLocalNotification.TOURNAMENT_END_WARN, tournaments);
                cancelTournamentNotifications(context, receiverClass, PropellerSDKLocalNotification.TOURNAMENT_START_NOW, tournaments);
                cancelTournamentNotifications(context, receiverClass, PropellerSDKLocalNotification.TOURNAMENT_START_WARN, tournaments);
                break;
            default:
                PropellerSDKUtil.log(LogLevel.WARN, "Unhandled notification type " + notificationType.name());
                return;
        }

        if (result) {
            if (sNotificationListener != null) {
                sNotificationListener.sdkOnNotificationDisabled(context, notificationType);
            }
        }
        else {
            PropellerSDKNotificationManager.setEnabled(context, true, null, notificationType);
        }
    }

    /**
     * Reacts to a notification type being switched on. For PUSH the cached host token becomes
     * effective again. For LOCAL the tournament-sync cooldown is cleared in memory and in storage,
     * and the list is re-synced, which reschedules the alarms. Then the host's notification
     * listener is told.
     */
    @Override
    public void sdkOnNotificationEnabled(Context context, PropellerSDKNotificationType notificationType) {
        boolean result = true;
        String cooldownKey;

        switch (notificationType) {
            case PUSH:
                setInnerNotificationToken(sNotificationTokenCache);
                break;
            case LOCAL:
                cooldownKey = PropellerSDKDynamicData.COOLDOWN_SYNC_TOURNAMENT_INFO.key();
                // Clearing the cooldown first keeps a running cooldown from holding back the sync
                // below.
                PropellerSDKCooldownManager.instance().clear(cooldownKey);
                PropellerSDKStorage.storeCooldownData(context, cooldownKey, 0);
                syncTournamentInfo();
                break;
            default:
                PropellerSDKUtil.log(LogLevel.WARN, "Unhandled notification type " + notificationType.name());
                return;
        }

        if (result) {
            if (sNotificationListener != null) {
                sNotificationListener.sdkOnNotificationEnabled(context, notificationType);
            }
        }
        else {
            PropellerSDKNotificationManager.setEnabled(context, false, null, notificationType);
        }
    }

    void sdkOnPause(Context context) {
        if (mListener != null) {
            mListener.sdkOnPause(context);
        }
    }

    void sdkOnRestart(Context context) {
        if (mListener != null) {
            mListener.sdkOnRestart(context);
        }
    }

    void sdkOnRestoreInstanceState(Context context, Bundle savedInstanceState) {
        if (mListener != null) {
            mListener.sdkOnRestoreInstanceState(context, savedInstanceState);
        }
    }

    void sdkOnResume(Context context) {
        if (mListener != null) {
            mListener.sdkOnResume(context);
        }
    }

    void sdkOnSaveInstanceState(Context context, Bundle outState) {
        if (mListener != null) {
            mListener.sdkOnSaveInstanceState(context, outState);
        }
    }

    void sdkOnStart(Context context) {
        if (mListener != null) {
            mListener.sdkOnStart(context);
        }
    }

    void sdkOnStop(Context context) {
        if (mListener != null) {
            mListener.sdkOnStop(context);
        }
    }

    /**
     * Host call after an invite finishes; it relaunches the SDK when the invite was the recorded
     * action.
     */
    public boolean sdkSocialInviteCompleted() {
        return sdkSocialActionCompleted(PropellerSDKSocialAction.INVITE);
    }

    /**
     * Host call after its social login. A null map means the host did not log in: sHasHostLoggedIn
     * becomes false and nothing is stored. A non-null map is stored through setSocialLoginData.
     * Either way the SDK relaunches when LOGIN was the recorded action, and the result is true
     * only when both the relaunch step and the storage step succeed.
     */
    public boolean sdkSocialLoginCompleted(Map<String, Object> socialData) {
        boolean socialDataStored = false;

        sHasHostLoggedIn = socialData != null;

        if (socialData == null) {
            socialDataStored = true;
        }
        else {
            boolean success = setSocialLoginData(socialData);

            if (success) {
                socialDataStored = true;
            }
            else {
                String socialDataString = PropellerSDKUtil.toString(socialData);

                PropellerSDKUtil.log(LogLevel.WARN, "Unable to store the social login data: " + socialDataString);
            }
        }

        // The relaunch runs even when storing failed, so the user returns to the SDK in both
        // cases.
        return sdkSocialActionCompleted(PropellerSDKSocialAction.LOGIN) && socialDataStored;
    }

    public boolean sdkSocialShareCompleted() {
        return sdkSocialActionCompleted(PropellerSDKSocialAction.SHARE);
    }

    /**
     * Sets the cached total without broadcasting; the next syncChallengeCounts that cannot reach
     * the server broadcasts it.
     */
    void setChallengeCounts(int count) {
        mChallengeCount = count;
    }

    /**
     * Keeps the first two characters, lower-cased, as the language for launches and localized
     * strings, for example "EN_us" becomes "en". A null code or one shorter than two characters is
     * ignored with a warning.
     */
    @SuppressLint("DefaultLocale")
    public void setLanguageCode(String languageCode) {
        if(languageCode == null) {
            PropellerSDKUtil.log(LogLevel.WARN, "Undefined language code");

            return;
        }

        if(languageCode.length() < 2) {
            PropellerSDKUtil.log(LogLevel.WARN, "Invalid language code: " + languageCode);

            return;
        }

        PropellerSDKUtil.log(LogLevel.DEBUG, "Setting language code to " + languageCode);
        mGameLangCode = languageCode.substring(0,2).toLowerCase();
        LocalizedString.sharedInstance().setLanguage(mGameLangCode);
    }

    /**
     * Stores the drawable resource used as the small notification icon.
     */
    public boolean setNotificationIcon(int smallIcon) {
        return PropellerSDKUtil.setNotificationSmallIconResId(sActivity, smallIcon);
    }

    /**
     * Looks up a drawable by name in the host package. An unknown name returns false without
     * changing the icon, and a null name passes 0 through to the integer overload.
     */
    public boolean setNotificationIcon(String smallIconName) {
        int smallIcon = 0;

        if (smallIconName != null) {
            String packageName = sActivity.getPackageName();
            smallIcon = sActivity.getResources().getIdentifier(smallIconName, "drawable", packageName);

            if (smallIcon == 0) {
                PropellerSDKUtil.log(LogLevel.WARN, "Unable to retrieve the drawable resource ID for " + smallIconName);

                return false;
            }
        }

        return setNotificationIcon(smallIcon);
    }

    /**
     * A value PropellerSDKOrientation does not recognise fails the assertion and throws before the
     * field is changed.
     */
    public void setOrientation(String gameOrientation) {
        PropellerSDKUtil.log(LogLevel.DEBUG, "setOrientation to " + gameOrientation);

        Assert.assertTrue("The gameOrientation format is invalid", isValidGameOrientation(gameOrientation));

        mGameOrientation = PropellerSDKOrientation.findByValue(gameOrientation);
    }

    public boolean setUserConditions(String user) {
        return false;
    }

    public boolean setUserConditions(Map<String, Object> user) {
        return false;
    }

    /**
     * Asks the host to post an invite, recording INVITE as the action to complete; needs the
     * invite capability and a listener.
     */
    boolean socialInvite(Map<String, Object> invite) {
        boolean result = false;

        if (!hasSocialInvite() || mListener == null) {
            // Do nothing, cannot initiate a social invite
        }
        else {
            mSocialActionInitiated = PropellerSDKSocialAction.INVITE;
            result = mListener.sdkSocialInvite(invite);
        }

        return result;
    }

    /**
     * Uses the stored listener; the boolean goes through as socialLogin's allowCache argument.
     */
    boolean socialLogin(boolean forceLogin) {
        return socialLogin(forceLogin, mListener);
    }

    /**
     * Asks the host to share, recording SHARE as the action to complete; needs the share
     * capability and a listener.
     */
    boolean socialShare(Map<String, Object> share) {
        boolean result = false;

        if (!hasSocialShare() || mListener == null) {
            // Do nothing, cannot initiate a social share
        }
        else {
            mSocialActionInitiated = PropellerSDKSocialAction.SHARE;
            result = mListener.sdkSocialShare(share);
        }

        return result;
    }

    /**
     * Host entry point taking a map; a map that cannot be converted to a Bundle returns false and
     * is not saved.
     */
    public boolean submitMatchResult(Map<String, Object> matchResult) {
        Bundle matchResultData;

        try {
            matchResultData = PropellerSDKUtil.toBundle(matchResult);
        }
        catch (IllegalArgumentException e) {
            PropellerSDKUtil.log(LogLevel.ERROR, e, "Problem converting match result data map to a bundle");

            return false;
        }

        return submitMatchResult(matchResultData);
    }

    /**
     * Requests challenge counts for a list holding the single entry "0". When the request cannot
     * be issued, the cached total is broadcast straight away, so receivers always get an answer.
     */
    public void syncChallengeCounts() {
        List<String> userList = new ArrayList<String>();
        userList.add("0");

        if (requestChallengeCounts(userList)) {
            return;
        }

        broadcastChallengeCount(mChallengeCount);
    }

    /**
     * Refreshes tournaments and broadcasts the current one when the response arrives. When the
     * request cannot be issued, the current tournament from the saved list is broadcast
     * immediately instead.
     */
    public void syncTournamentInfo() {
        if (requestTournamentInfo(true)) {
            return;
        }

        broadcastTournamentInfo(getTournamentInfo());
    }

    public boolean syncUserValues() {
        return setUserConditionsAutos();
    }

    /**
     * Attempts to synchronize the client with the server to get the latest
     * set of virtual goods for the user.
     *
     * @param tag           The tag attached to the request.
     *
     * @return              A boolean value indicating the success of the
     *                      request action.
     *
     */
    public boolean syncVirtualGoods(String tag) {
        boolean result = false;

        if (TextUtils.isEmpty(tag)) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Tag is invalid or undefined.");
        }
        else if (!PropellerSDKUtil.hasNetworkConnection(sActivity)) {
            PropellerSDKUtil.log(LogLevel.WARN,
                                 "Unable to sync virtual goods. " +
                                 "No network connectivity.");
        }
        else {
            // Example payload after appendBasicTransactionFields:
            // {"currency":"goods","tag":"sync1","version":2}, posted to the "query" endpoint; the
            // list comes back as a "goods" event.
            JSONObject request = new JSONObject();

            try {
                request.put(QUERY_CURRENCY_FIELD, VIRTUAL_GOODS_QUERY_CURRENCY);
            }
            catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.ERROR,
                                     "Problem constructing the " +
                                     "virtual goods query payload.");

                return result;
            }

            if (appendBasicTransactionFields(tag, request)) {
                PropellerSDKTransactionAPI transactionAPI = PropellerSDKTransactionAPI.instance();

                result = transactionAPI.post(VIRTUAL_GOODS_QUERY_API, request);
            }
        }

        return result;
    }

    /**
     * Saves a new user-details bundle and broadcasts a user change when the user looks different.
     * With no stored non-empty ID any save counts as a change. Otherwise a change means the new ID
     * is empty or different. Examples: stored "u1", new "u1" gives no broadcast; stored "u1", new
     * "u2" or an empty bundle broadcasts. An empty bundle also resets the challenge count to 0,
     * and a null bundle does nothing and returns false.
     */
    boolean updateUserDetails(Bundle userDetails) {
        boolean result = false;

        if (userDetails != null) {
            if (userDetails.isEmpty()) {
                mChallengeCount = 0;
            }

            boolean changed = true;
            Bundle previousUserDetails = PropellerSDKStorage.loadUserDetails(sActivity);

            if (previousUserDetails != null) {
                String previousUserId = previousUserDetails.getString(PropellerSDKUserDetail.ID.value());

                if (!TextUtils.isEmpty(previousUserId)) {
                    String currentUserId = userDetails.getString(PropellerSDKUserDetail.ID.value());
                    changed = TextUtils.isEmpty(currentUserId) || !currentUserId.equals(previousUserId);
                }
            }

            result = PropellerSDKStorage.storeUserDetails(sActivity, userDetails);

            if (changed) {
                broadcastUserChange(null);
            }
        }

        return result;
    }

    /**
     * Unchecked cast of a List<Object> to a typed list, with no copying or element checks, so a
     * wrong element type only fails when an element is used.
     */
    private static class TypeAlias {
        @SuppressWarnings("unchecked")
        public static <T> List<T> list(List<Object> baseList) {
            return (List<T>)baseList;
        }
    }
}
