// Stand-in for the SponsorPay SDK's entry point (an ad and offer-wall service, not rebuilt):
// start keeps the credentials; the requests of the other stand-ins are made with them.
package com.sponsorpay.sdk.android;

import android.content.Context;
import android.provider.Settings;

import com.sponsorpay.sdk.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SponsorPay {
    static final Map<String, SPCredentials> started = new HashMap<>();
    static SPCredentials current;

    /** With no user id, the device's id stands for the user. */
    public static synchronized void start(String appId, String userId, String securityToken, Context context) {
        if (!StringUtils.notNullNorEmpty(appId)) throw new IllegalArgumentException("An app id is needed to start SponsorPay");
        if (!StringUtils.notNullNorEmpty(userId))
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        current = new SPCredentials(appId, userId, securityToken);
        started.put(current.getCredentialsToken(), current);
    }

    public static synchronized SPCredentials getCurrentCredentials() {
        if (current == null) throw new IllegalStateException("SponsorPay has not been started");
        return current;
    }

    public static synchronized SPCredentials getCredentials(String credentialsToken) {
        SPCredentials credentials = started.get(credentialsToken);
        if (credentials == null) throw new IllegalArgumentException("No SponsorPay start gave the token " + credentialsToken);
        return credentials;
    }
}
