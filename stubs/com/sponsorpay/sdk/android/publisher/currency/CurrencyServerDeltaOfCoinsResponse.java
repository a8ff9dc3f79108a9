// Stand-in for the SponsorPay SDK's delta-of-coins answer (an ad and offer-wall service, not
// rebuilt): the coins earned since the last answer and the latest transaction's id.
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
    private final double deltaOfCoins;
    private final String latestTransactionId;

    public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins, String latestTransactionId) {
        this.deltaOfCoins = deltaOfCoins;
        this.latestTransactionId = latestTransactionId;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    public String getLatestTransactionId() {
        return latestTransactionId;
    }
}
