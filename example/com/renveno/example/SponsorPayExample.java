/*
 * Calls each SPUnity wrapper as Unity would, on top of the Unity player activity, while SPServer
 * is set to answer with coins, offers, banners or errors. SPServer.reset clears its state first.
 * Coin requests are made before start, after two starts and while the server fails. Brand
 * engagement, interstitial, offer wall, rewarded action and offer banner follow. After each call,
 * idle runs the main thread, and lastRequest prints what the wrapper sent.
 */
package com.renveno.example;

import static com.renveno.example.UnityExample.show;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.sponsorpay.sdk.android.SPServer;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.sdk.android.unity.SPUnityBrandEngageWrapper;
import com.sponsorpay.sdk.android.unity.SPUnityCurrencyWrapper;
import com.sponsorpay.sdk.android.unity.SPUnityInterstitialWrapper;
import com.sponsorpay.sdk.android.unity.SPUnityOfferBannerWrapper;
import com.sponsorpay.sdk.android.unity.SPUnityOfferWallWrapper;
import com.sponsorpay.sdk.android.unity.SPUnityPlugin;
import com.sponsorpay.sdk.android.unity.SPUnityRewardedActionWrapper;
import com.sponsorpay.sdk.android.unity.SPUnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

/** Plays Unity's part for the SponsorPay wrappers; SPServer plays the service's answers. */
@RunWith(RobolectricTestRunner.class)
public class SponsorPayExample {
    /**
     * Runs every task queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The most recent request SPServer recorded; at least one request must exist, or get throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, String> lastRequest() {
        List<Map<String, String>> requests = SPServer.getRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup().get();
        SPServer.reset();
        new SPUnityPlugin().setPluginVersion("1.0");
        SPUnityCurrencyWrapper currency = new SPUnityCurrencyWrapper("SPCurrency");
        System.out.println("SPUnityCurrencyWrapper.requestNewCoins() before start:");
        // Asked before any start, so the printed answer is the one for a wrapper used without
        // credentials.
        currency.requestNewCoins();
        idle();

        SPUnityWrapper sponsorPay = new SPUnityWrapper("SponsorPay");
        System.out.println("SPUnityWrapper.start(\"\", \"player1\", \"secret\"):");
        // Started twice with different app ids; only the second start is followed by reading the
        // current credentials.
        sponsorPay.start("", "player1", "secret");
        idle();
        System.out.println("SPUnityWrapper.start(\"1234\", \"player1\", \"secret\"):");
        sponsorPay.start("1234", "player1", "secret");
        idle();
        show("  started: SponsorPay.getCurrentCredentials().getCredentialsToken()",
                SponsorPay.getCurrentCredentials().getCredentialsToken());

        // Earns 25 coins under tx-1001, so the next request has a delta and a transaction id to
        // report.
        SPServer.earnCoins(25, "tx-1001");
        System.out.println("SPUnityCurrencyWrapper.requestNewCoins() after 25 coins were earned:");
        currency.requestNewCoins();
        idle();
        show("  request sent", lastRequest());
        show("getLastReceivedDeltaOfCoins()", currency.getLastReceivedDeltaOfCoins());
        show("getLastReceivedTransactionId()", currency.getLastReceivedTransactionId());
        currency.showVCSNotification(false);
        System.out.println("SPUnityCurrencyWrapper.requestNewCoins(\"gems\") while the server fails:");
        // The error is set before the request and cleared only after the three getters have read
        // it.
        SPServer.setError("ERROR_INVALID_USER", "unknown user");
        currency.requestNewCoins("gems");
        idle();
        show("getLastErrorCode()", currency.getLastErrorCode());
        show("getLastErrorMessage()", currency.getLastErrorMessage());
        show("getLastErrorType()", currency.getLastErrorType());
        SPServer.setError(null, null);

        SPUnityBrandEngageWrapper brandEngage = new SPUnityBrandEngageWrapper("SPBrandEngage");
        System.out.println("SPUnityBrandEngageWrapper.requestOffers(null, false) with no offers:");
        // Offers stay unavailable until setOffersAvailable(true), so this first request finds
        // none.
        brandEngage.requestOffers(null, false);
        idle();
        SPServer.setOffersAvailable(true);
        brandEngage.showRewardsNotification(true);
        System.out.println("SPUnityBrandEngageWrapper.requestOffers(null, true) with offers:");
        brandEngage.requestOffers(null, true);
        idle();
        // Coins are earned before the engagement, so its screen has 10 to pay, as the printed line
        // says.
        SPServer.earnCoins(10, "tx-1002");
        brandEngage.startEngagement();
        ShadowActivity shadow = shadowOf(activity);
        // peekNextStartedActivity leaves the intent queued, so the next lines can still build
        // SPBrandEngageActivity from it.
        show("startEngagement() starts", shadow.peekNextStartedActivity().getComponent().getClassName());
        System.out.println("The engagement screen runs and pays 10 coins:");
        Robolectric.buildActivity(SPBrandEngageActivity.class, shadow.getNextStartedActivity()).setup();
        idle();

        System.out.println("SPUnityInterstitialWrapper.launchSPInterstitial(\"gems\"):");
        new SPUnityInterstitialWrapper("SPInterstitial").launchSPInterstitial("gems");
        idle();
        show("  request sent", lastRequest());
        new SPUnityOfferWallWrapper("SPOfferWall").launchOfferWall("gems");
        idle();
        // The offer wall is started for a result, and its request code is printed with the class.
        ShadowActivity.IntentForResult wall = shadow.getNextStartedActivityForResult();
        show("SPUnityOfferWallWrapper.launchOfferWall(\"gems\") starts for result " + wall.requestCode,
                wall.intent.getComponent().getClassName());
        new SPUnityRewardedActionWrapper("SPAction").reportActionCompletion("LEVEL_10_CLEARED");
        idle();
        show("SPUnityRewardedActionWrapper.reportActionCompletion(\"LEVEL_10_CLEARED\") sends", lastRequest());

        SPUnityOfferBannerWrapper banner = new SPUnityOfferBannerWrapper("SPOfferBanner");
        System.out.println("SPUnityOfferBannerWrapper.requestOfferBanner(null) with no banner, then with one:");
        banner.requestOfferBanner(null);
        idle();
        SPServer.setOfferBanner("<b>Earn 50 coins</b>");
        banner.requestOfferBanner(null);
        idle();
        banner.showLastReceivedOfferBanner("TOP");
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view is taken as the banner container, so it must be read
        // after the banner is shown.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        show("showLastReceivedOfferBanner(\"TOP\"): views in the banner container", container.getChildCount());
        banner.removeOfferBanner();
        show("removeOfferBanner(): views in the banner container", container.getChildCount());
        System.out.println("SPUnityOfferBannerWrapper.requestOfferBanner(null) while the server fails:");
        // Set before the third banner request so that its failure path runs.
        SPServer.setError("500", "server busy");
        banner.requestOfferBanner(null);
        idle();
    }
}
