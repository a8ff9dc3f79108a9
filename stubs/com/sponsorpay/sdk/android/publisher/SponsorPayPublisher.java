// Stand-in for the SponsorPay SDK's publisher calls (an ad and offer-wall service, not rebuilt):
// each sends its values to the service with the current credentials, and fails before
// SponsorPay.start.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.SPServer;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageRequestListener;

import java.io.IOException;
import java.util.Map;

public class SponsorPayPublisher {
    public static void requestNewCoins(Context context, SPCurrencyServerListener listener, String currencyId) {
        VirtualCurrencyConnector.fetchDeltaOfCoins(context, listener, currencyId);
    }

    /** Asks for brand-engage offers; the answer reaches the listener. */
    public static void getIntentForMBEActivity(String credentialsToken, Activity activity, SPBrandEngageRequestListener listener,
            String currencyId, Map<String, String> customParameters, SPCurrencyServerListener currencyListener) {
        SPBrandEngageClient.INSTANCE.requestOffers(SponsorPay.getCredentials(credentialsToken), activity, listener,
                currencyId, customParameters, currencyListener);
    }

    /** Asks for an interstitial (a null user id is the started one's); there is none to show here. */
    public static void loadShowInterstitial(Activity activity, String userId, boolean shouldStayOpen, String backgroundUrl,
            String skinName, int loadingTimeoutSecs, String currencyId, Map<String, String> customParameters) {
        SPServer.request("interstitial", SponsorPay.getCurrentCredentials(), customParameters, "uid", userId,
                "stay_open", String.valueOf(shouldStayOpen), "background", backgroundUrl, "skin", skinName,
                "timeout", String.valueOf(loadingTimeoutSecs), "currency_id", currencyId);
    }

    /** The offer wall's intent, whose extras are the request sent. */
    public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen, String currencyId,
            Map<String, String> customParameters) {
        Map<String, String> request = SPServer.request("offer_wall", SponsorPay.getCurrentCredentials(), customParameters,
                "stay_open", String.valueOf(shouldStayOpen), "currency_id", currencyId);
        Intent intent = new Intent(context, OfferWallActivity.class);
        for (Map.Entry<String, String> e : request.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        return intent;
    }

    public static void requestOfferBanner(Context context, final SPOfferBannerListener listener,
            Map<String, String> customParameters, String currencyId, String placementId) {
        SPServer.request("offer_banner", SponsorPay.getCurrentCredentials(), customParameters, "currency_id", currencyId,
                "placement_id", placementId);
        final String[] error = SPServer.getError();
        final String html = SPServer.getOfferBanner();
        SPServer.answer(() -> {
            if (error != null) listener.onSPOfferBannerRequestError(new OfferBannerRequest(new IOException(error[1])));
            else if (html != null) listener.onSPOfferBannerAvailable(new OfferBanner(html));
            else listener.onSPOfferBannerNotAvailable(new OfferBannerRequest(null));
        });
    }
}
