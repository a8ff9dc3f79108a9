// Stand-in for the SponsorPay SDK's offer banner (an ad and offer-wall service, not rebuilt): the
// banner's HTML, shown in a new web view, full width, each time a view is asked for.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class OfferBanner {
    private final String html;

    OfferBanner(String html) {
        this.html = html;
    }

    public View getBannerView(Activity activity) {
        WebView view = new WebView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.loadData(html, "text/html", "utf-8");
        return view;
    }
}
