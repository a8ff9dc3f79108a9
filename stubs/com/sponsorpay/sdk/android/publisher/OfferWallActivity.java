// Stand-in for the SponsorPay SDK's offer-wall screen (an ad and offer-wall service, not
// rebuilt): its intent's extras carry the request sent to the service; it shows nothing.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;

public class OfferWallActivity extends Activity {
}
