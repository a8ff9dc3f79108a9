// Stand-in for the SponsorPay SDK's brand-engage screen (an ad and offer-wall service, not
// rebuilt): plays no video; the engagement is over as soon as it is shown.
package com.sponsorpay.sdk.android.publisher.mbe;

import android.app.Activity;
import android.os.Bundle;

public class SPBrandEngageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPBrandEngageClient.INSTANCE.engagementDone();
        finish();
    }
}
