// Stand-in for the SponsorPay SDK's brand-engage client (an ad and offer-wall service, not
// rebuilt): asks the server for offers, one request at a time, and hands the listener an intent
// for the engagement screen when there is one; after the engagement it can thank the user and
// asks the currency server for the coins it paid.
package com.sponsorpay.sdk.android.publisher.mbe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sponsorpay.sdk.android.SPCredentials;
import com.sponsorpay.sdk.android.SPServer;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;

import java.util.Map;

public class SPBrandEngageClient {
    public static final SPBrandEngageClient INSTANCE = new SPBrandEngageClient();

    private boolean requesting;
    private boolean offerReady;
    private boolean showRewardsNotification;
    private Context context;
    private String currencyId;
    private SPCurrencyServerListener currencyListener;

    public boolean canRequestOffers() {
        return !requesting;
    }

    public boolean canStartEngagement() {
        return offerReady;
    }

    public void setShowRewardsNotification(boolean show) {
        showRewardsNotification = show;
    }

    public void requestOffers(SPCredentials credentials, final Activity activity, final SPBrandEngageRequestListener listener,
            String currencyId, Map<String, String> customParameters, SPCurrencyServerListener currencyListener) {
        if (!canRequestOffers()) return;
        SPServer.request("brand_engage", credentials, customParameters, "currency_id", currencyId);
        requesting = true;
        offerReady = false;
        this.context = activity.getApplicationContext();
        this.currencyId = currencyId;
        this.currencyListener = currencyListener;
        final String[] error = SPServer.getError();
        final boolean offers = SPServer.hasOffers();
        SPServer.answer(() -> {
            requesting = false;
            if (error != null) {
                listener.onSPBrandEngageError(error[1]);
            } else if (offers) {
                offerReady = true;
                listener.onSPBrandEngageOffersAvailable(new Intent(activity, SPBrandEngageActivity.class));
            } else {
                listener.onSPBrandEngageOffersNotAvailable();
            }
        });
    }

    void engagementDone() {
        offerReady = false;
        if (showRewardsNotification)
            Toast.makeText(context, "Thanks! Your reward will be paid out shortly", Toast.LENGTH_LONG).show();
        if (currencyListener != null) VirtualCurrencyConnector.fetchDeltaOfCoins(context, currencyListener, currencyId);
    }
}
