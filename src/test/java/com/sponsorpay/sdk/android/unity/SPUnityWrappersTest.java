/*
 * Checks the SponsorPay wrappers that Unity calls; each wrapper is named after its Unity object
 * and sends its results or exceptions there as messages. SPServer records every request and can be
 * set to pay coins, offer engagements, return a banner or fail. Each test chooses whether to start
 * the SDK and runs the main looper until idle after each call, since results arrive through it. It
 * then checks the last message, the last request or the activities started.
 */
package com.sponsorpay.sdk.android.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.sponsorpay.sdk.android.SPServer;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.sdk.android.unity.helper.SPUnityCurrencyHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SPUnityWrappersTest {
    private static final String EXCEPTION = "OnExceptionFromSDK";
    /**
     * The exception text that each wrapper sends when it is called before start.
     */
    private static final String NOT_STARTED = "SponsorPay has not been started";
    private Activity activity;

    private void startUnity(boolean startSdk) {
        // Server state and Unity messages are reset so that each test starts empty.
        SPServer.reset();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup().get();
        // Started only when asked, so tests can check calls made before start.
        if (startSdk) new SPUnityWrapper("sp").start("app", "user", "secret");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLastMessage(String object, String method, String message) {
        // Compares only the newest message and ignores earlier ones; an empty list throws.
        assertArrayEquals(new String[] {object, method, message}, UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    private static Map<String, String> lastRequest() {
        List<Map<String, String>> requests = SPServer.getRequests();
        // The parameters of the newest request; an empty list throws.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void startStartsTheSdkOrReportsTheFailure() {
        startUnity(false);
        SPUnityWrapper wrapper = new SPUnityWrapper("sp");
        // An empty app id is refused with an exception message; the non-empty one below sets the
        // current credentials.
        wrapper.start("", "user", "secret");
        idle();
        assertLastMessage("sp", EXCEPTION, "An app id is needed to start SponsorPay");
        wrapper.start("app", "user", "secret");
        idle();
        assertEquals("app", SponsorPay.getCurrentCredentials().getAppId());
    }

    @Test
    public void requestNewCoinsReportsTheDeltaOrTheServerError() {
        startUnity(false);
        SPUnityCurrencyWrapper wrapper = new SPUnityCurrencyWrapper("coins");
        wrapper.requestNewCoins();
        idle();
        // Before start, the call only reports the exception and stores no error type.
        assertLastMessage("coins", EXCEPTION, NOT_STARTED);
        assertNull(wrapper.getLastErrorType());

        new SPUnityWrapper("sp").start("app", "user", "secret");
        SPServer.earnCoins(5, "tx1");
        // With notifications off, the 5-coin delta is reported as success, its transaction id is
        // kept, the chosen currency is sent as currency_id, and no toast is shown.
        wrapper.showVCSNotification(false);
        wrapper.requestNewCoins("gold");
        idle();
        assertLastMessage("coins", "OnSPCurrencyDeltaOfCoinsMessageFromSDK", "REQUEST_RESULT_SUCCESS");
        assertEquals(5, wrapper.getLastReceivedDeltaOfCoins(), 0);
        assertEquals("tx1", wrapper.getLastReceivedTransactionId());
        assertEquals("gold", lastRequest().get("currency_id"));
        assertNull(ShadowToast.getLatestToast());
        wrapper.showVCSNotification(true);
        SPServer.earnCoins(2, "tx2");
        wrapper.requestNewCoins();
        idle();
        // With notifications on, the toast shows the delta as a float, so 2 appears as 2.0.
        assertTrue(ShadowToast.showedToast("You earned 2.0 coins"));

        // A server error is stored as a code, a message and a type, while the transaction id from
        // the last success is kept.
        SPServer.setError("E1", "bad user");
        wrapper.requestNewCoins();
        idle();
        assertLastMessage("coins", "OnSPCurrencyDeltaOfCoinsMessageFromSDK", "REQUEST_RESULT_ERROR");
        assertEquals("E1", wrapper.getLastErrorCode());
        assertEquals("bad user", wrapper.getLastErrorMessage());
        assertEquals("SERVER_RETURNED_ERROR", wrapper.getLastErrorType());
        assertEquals("tx2", wrapper.getLastReceivedTransactionId());
    }

    @Test
    public void brandEngageOffersStartAnEngagementThatPaysThroughTheCurrencyListener() {
        startUnity(true);
        SPUnityBrandEngageWrapper wrapper = new SPUnityBrandEngageWrapper("mbe");
        // With no offers the status is success with false, and starting an engagement then starts
        // no activity.
        wrapper.requestOffers("gold", false);
        wrapper.showRewardsNotification(true);
        idle();
        assertLastMessage("mbe", "OnSPBrandEngageStatusMessageFromSDK", "REQUEST_RESULT_SUCCESS:false");
        wrapper.startEngagement();
        assertNull(shadowOf(activity).getNextStartedActivity());

        SPServer.setOffersAvailable(true);
        wrapper.requestOffers("gold", true);
        idle();
        assertLastMessage("mbe", "OnSPBrandEngageStatusMessageFromSDK", "REQUEST_RESULT_SUCCESS:true");
        SPServer.earnCoins(3, "tx-mbe");
        // With offers, starting an engagement launches SPBrandEngageActivity; building it pays the
        // 3 coins through the currency listener and shows the reward toast.
        wrapper.startEngagement();
        Intent engagement = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(SPBrandEngageActivity.class, engagement).setup();
        idle();
        assertLastMessage("mbe", "OnSPCurrencyDeltaOfCoinsMessageFromSDK", "REQUEST_RESULT_SUCCESS");
        assertEquals("tx-mbe", SPUnityCurrencyHelper.getLastReceivedTransactionId());
        assertTrue(ShadowToast.showedToast("Thanks! Your reward will be paid out shortly"));
        // After one engagement, another start launches nothing.
        wrapper.startEngagement();
        assertNull(shadowOf(activity).getNextStartedActivity());

        SPServer.setError("E2", "no fill");
        wrapper.requestOffers("gold", false);
        idle();
        // An error status carries the server's message after the colon.
        assertLastMessage("mbe", "OnSPBrandEngageStatusMessageFromSDK", "REQUEST_RESULT_ERROR:no fill");
    }

    @Test
    public void launchSPInterstitialSendsItsCurrency() {
        startUnity(true);
        new SPUnityInterstitialWrapper("ads").launchSPInterstitial("gold");
        idle();
        // The interstitial request carries the currency and the user id given at start.
        assertEquals("interstitial", lastRequest().get("request"));
        assertEquals("gold", lastRequest().get("currency_id"));
        assertEquals("user", lastRequest().get("uid"));
    }

    @Test
    public void launchOfferWallStartsTheWallForResult() {
        startUnity(true);
        new SPUnityOfferWallWrapper("ads").launchOfferWall("gold");
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The wall is started for a result with request code 255 and carries the currency and app
        // id as extras.
        assertEquals(255, started.requestCode);
        assertEquals(OfferWallActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("gold", started.intent.getStringExtra("currency_id"));
        assertEquals("app", started.intent.getStringExtra("appid"));
    }

    @Test
    public void reportActionCompletionSendsTheAction() {
        startUnity(true);
        SPUnityRewardedActionWrapper wrapper = new SPUnityRewardedActionWrapper("ads");
        wrapper.reportActionCompletion("LEVEL_1");
        idle();
        assertEquals("LEVEL_1", lastRequest().get("action_id"));
        // An empty action id is refused with an exception message.
        wrapper.reportActionCompletion("");
        idle();
        assertLastMessage("ads", EXCEPTION, "An action id is needed");
    }

    @Test
    public void eachCallBeforeStartReachesUnityAsAnException() {
        startUnity(false);
        new SPUnityInterstitialWrapper("a").launchSPInterstitial(null);
        new SPUnityOfferWallWrapper("b").launchOfferWall(null);
        new SPUnityRewardedActionWrapper("c").reportActionCompletion("A");
        new SPUnityOfferBannerWrapper("d").requestOfferBanner(null);
        new SPUnityBrandEngageWrapper("e").requestOffers(null, false);
        idle();
        // Every call made before start gives exactly one exception message and sends no request,
        // even with null currencies.
        assertEquals(5, UnityPlayer.messages.size());
        for (String[] m : UnityPlayer.messages) assertEquals(EXCEPTION, m[1]);
        assertTrue(SPServer.getRequests().isEmpty());
    }

    @Test
    public void offerBannerIsShownAtTheChosenEdgeReplacedAndRemoved() {
        startUnity(true);
        SPUnityOfferBannerWrapper wrapper = new SPUnityOfferBannerWrapper("banner");
        wrapper.requestOfferBanner("gold");
        idle();
        // With no banner available, showing one creates no container.
        assertLastMessage("banner", "OnSPOfferBannerMessageFromSDK", "OFFER_BANNER_NOT_AVAILABLE");
        wrapper.showLastReceivedOfferBanner("TOP");
        idle();
        assertNull(wrapper.mBannerContainer);

        SPServer.setOfferBanner("<b>Win coins</b>");
        wrapper.requestOfferBanner("gold");
        idle();
        assertLastMessage("banner", "OnSPOfferBannerMessageFromSDK", "OFFER_BANNER_AVAILABLE");
        wrapper.showLastReceivedOfferBanner("TOP");
        idle();
        LinearLayout container = wrapper.mBannerContainer;
        // TOP adds the container to the content view and places it at the top, centred
        // horizontally.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, container.getGravity());
        // The position is matched by case, so "top" is not TOP and falls to the bottom; the same
        // container is reused and keeps one child.
        wrapper.showLastReceivedOfferBanner("top");
        idle();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, container.getGravity());
        assertEquals(1, container.getChildCount());
        // Removing the banner leaves the container with no children.
        wrapper.removeOfferBanner();
        assertEquals(0, container.getChildCount());

        SPServer.setError("E3", "timeout");
        wrapper.requestOfferBanner("gold");
        idle();
        // A failed banner request is reported as an IOException message with the server's text in
        // brackets.
        assertLastMessage("banner", "OnSPOfferBannerMessageFromSDK", "IOException (timeout)");
    }

    @Test
    public void pluginVersionReachesEachRequest() {
        startUnity(true);
        SPUnityPlugin plugin = new SPUnityPlugin();
        SPUnityRewardedActionWrapper wrapper = new SPUnityRewardedActionWrapper("ads");
        // Every request carries framework "unity" and the version that was set; a null version is
        // sent as an empty string.
        plugin.setPluginVersion("2.1");
        wrapper.reportActionCompletion("A");
        idle();
        assertEquals("unity", lastRequest().get("framework"));
        assertEquals("2.1", lastRequest().get("plugin_version"));
        plugin.setPluginVersion(null);
        wrapper.reportActionCompletion("A");
        idle();
        assertEquals("", lastRequest().get("plugin_version"));
    }
}
