// Stand-in for the SponsorPay SDK's brand-engage listener type (an ad and offer-wall service, not rebuilt).
package com.sponsorpay.sdk.android.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
    void onSPBrandEngageOffersAvailable(Intent launchIntent);

    void onSPBrandEngageOffersNotAvailable();

    void onSPBrandEngageError(String message);
}
