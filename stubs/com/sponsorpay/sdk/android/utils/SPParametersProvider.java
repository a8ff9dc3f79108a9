// Stand-in for the SponsorPay SDK's parameters provider type (an ad and offer-wall service, not
// rebuilt): something that adds its own parameters to every request.
package com.sponsorpay.sdk.android.utils;

import java.util.Map;

public interface SPParametersProvider {
    Map<String, String> getParameters();
}
