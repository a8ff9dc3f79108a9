// Stand-in for the SponsorPay servers (an ad and offer-wall service, not rebuilt): records each
// request that the SDK stand-ins send, and answers with what the example or a test set here.
// With nothing set, currency requests answer a delta of 0, and no offer or banner is available.
package com.sponsorpay.sdk.android;

import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.utils.SponsorPayParametersProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPServer {
    private static final List<Map<String, String>> requests = new ArrayList<>();
    private static double coins;
    private static String transactionId;
    private static boolean offers;
    private static String bannerHtml;
    private static String[] error;

    /** Forgets the requests, the answers and the SDK's start, as on a new install. */
    public static synchronized void reset() {
        requests.clear();
        coins = 0;
        transactionId = null;
        offers = false;
        bannerHtml = null;
        error = null;
        SponsorPay.started.clear();
        SponsorPay.current = null;
    }

    /** The user earns coins in a transaction: the next currency answer pays them. */
    public static synchronized void earnCoins(double delta, String id) {
        coins += delta;
        transactionId = id;
    }

    /** Whether brand-engage offers are there for the next requests. */
    public static synchronized void setOffersAvailable(boolean available) {
        offers = available;
    }

    /** The offer banner (HTML) that the next requests get; null for none. */
    public static synchronized void setOfferBanner(String html) {
        bannerHtml = html;
    }

    /** Makes each later request answer this error; a null code clears it. */
    public static synchronized void setError(String code, String message) {
        error = code == null ? null : new String[] {code, message};
    }

    public static synchronized List<Map<String, String>> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Sends a request of the given kind with the credentials, the providers' parameters, the
     * custom parameters (may be null) and the given keys and values (null values left out);
     * returns what was sent.
     */
    public static synchronized Map<String, String> request(String kind, SPCredentials credentials,
            Map<String, String> customParameters, String... keysAndValues) {
        Map<String, String> request = SponsorPayParametersProvider.getParameters();
        if (customParameters != null) request.putAll(customParameters);
        request.put("request", kind);
        request.put("appid", credentials.getAppId());
        request.put("uid", credentials.getUserId());
        for (int i = 0; i < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] != null) request.put(keysAndValues[i], keysAndValues[i + 1]);
        requests.add(request);
        return request;
    }

    /** {code, message} of the error that requests answer, or null. */
    public static synchronized String[] getError() {
        return error;
    }

    /** The coins earned since the last currency answer, which this one pays. */
    public static synchronized double takeCoins() {
        double delta = coins;
        coins = 0;
        return delta;
    }

    public static synchronized String getTransactionId() {
        return transactionId;
    }

    public static synchronized boolean hasOffers() {
        return offers;
    }

    public static synchronized String getOfferBanner() {
        return bannerHtml;
    }

    /** Answers reach the SDK later, on the main thread, as a network answer would. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
