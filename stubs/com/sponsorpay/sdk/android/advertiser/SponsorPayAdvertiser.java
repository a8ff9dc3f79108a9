// Stand-in for the SponsorPay SDK's advertiser calls (an ad and offer-wall service, not rebuilt):
// reports a completed rewarded action to the service; fails before SponsorPay.start.
package com.sponsorpay.sdk.android.advertiser;

import com.sponsorpay.sdk.android.SPServer;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.utils.StringUtils;

public class SponsorPayAdvertiser {
    public static void reportActionCompletion(String actionId) {
        if (!StringUtils.notNullNorEmpty(actionId)) throw new IllegalArgumentException("An action id is needed");
        SPServer.request("action", SponsorPay.getCurrentCredentials(), null, "action_id", actionId);
    }
}
