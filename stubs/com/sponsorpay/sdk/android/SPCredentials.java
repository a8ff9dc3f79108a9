// Stand-in for the SponsorPay SDK's credentials (an ad and offer-wall service, not rebuilt): the
// values that SponsorPay.start was given, known by a token made of them.
package com.sponsorpay.sdk.android;

import java.util.Objects;

public class SPCredentials {
    private final String appId;
    private final String userId;
    private final String securityToken;

    SPCredentials(String appId, String userId, String securityToken) {
        this.appId = appId;
        this.userId = userId;
        this.securityToken = securityToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCredentialsToken() {
        return Integer.toHexString(Objects.hash(appId, userId, securityToken));
    }
}
