// Stand-in for the SponsorPay SDK's string utilities (an ad and offer-wall service, not rebuilt).
package com.sponsorpay.sdk.android.utils;

public class StringUtils {
    public static boolean notNullNorEmpty(String string) {
        return string != null && !string.isEmpty();
    }
}
