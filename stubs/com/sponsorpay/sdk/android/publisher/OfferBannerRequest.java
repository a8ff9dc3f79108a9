// Stand-in for the SponsorPay SDK's offer-banner request (an ad and offer-wall service, not
// rebuilt): what the request threw, if anything.
package com.sponsorpay.sdk.android.publisher;

public class OfferBannerRequest {
    private final Throwable thrownError;

    OfferBannerRequest(Throwable thrownError) {
        this.thrownError = thrownError;
    }

    public Throwable getRequestThrownError() {
        return thrownError;
    }
}
