// Stand-in for the SponsorPay SDK's offer-banner listener type (an ad and offer-wall service, not rebuilt).
package com.sponsorpay.sdk.android.publisher;

public interface SPOfferBannerListener {
    void onSPOfferBannerAvailable(OfferBanner offerBanner);

    void onSPOfferBannerNotAvailable(OfferBannerRequest offerBannerRequest);

    void onSPOfferBannerRequestError(OfferBannerRequest offerBannerRequest);
}
