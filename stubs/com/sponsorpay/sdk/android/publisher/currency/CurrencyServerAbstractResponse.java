// Stand-in for the SponsorPay SDK's currency-server answer (an ad and offer-wall service, not rebuilt).
package com.sponsorpay.sdk.android.publisher.currency;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public abstract class CurrencyServerAbstractResponse extends AbstractResponse {
}
