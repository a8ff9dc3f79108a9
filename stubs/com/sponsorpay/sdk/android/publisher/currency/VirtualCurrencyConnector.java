// Stand-in for the SponsorPay SDK's virtual-currency connector (an ad and offer-wall service, not
// rebuilt): asks the currency server for the coins earned since the last answer, hands the answer
// to the listener, and shows a toast for earned coins unless told not to.
package com.sponsorpay.sdk.android.publisher.currency;

import android.content.Context;
import android.widget.Toast;

import com.sponsorpay.sdk.android.SPServer;
import com.sponsorpay.sdk.android.SponsorPay;

public class VirtualCurrencyConnector {
    private static boolean showToast = true;

    public static void shouldShowToastNotification(boolean show) {
        showToast = show;
    }

    public static void fetchDeltaOfCoins(final Context context, final SPCurrencyServerListener listener, String currencyId) {
        SPServer.request("currency", SponsorPay.getCurrentCredentials(), null, "currency_id", currencyId);
        final String[] error = SPServer.getError();
        final CurrencyServerDeltaOfCoinsResponse response = new CurrencyServerDeltaOfCoinsResponse(
                error == null ? SPServer.takeCoins() : 0, SPServer.getTransactionId());
        SPServer.answer(() -> {
            if (error != null) {
                response.setServerError(error[0], error[1]);
                listener.onSPCurrencyServerError(response);
                return;
            }
            if (showToast && response.getDeltaOfCoins() > 0)
                Toast.makeText(context, "You earned " + response.getDeltaOfCoins() + " coins", Toast.LENGTH_LONG).show();
            listener.onSPCurrencyDeltaReceived(response);
        });
    }
}
