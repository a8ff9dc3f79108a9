/*
 * Requests an offer banner for Unity and shows it over the current Unity activity.
 * requestOfferBanner posts the request to the main thread; its listener stores an available banner
 * and sends Unity one of the two result constants or an error text. showLastReceivedOfferBanner
 * places the stored banner at the top or bottom of a full-size vertical container. That container
 * is added to the activity once and reused, and removeOfferBanner empties it. A banner must be
 * received before it can be shown.
 */
package com.sponsorpay.sdk.android.unity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sponsorpay.sdk.android.publisher.OfferBanner;
import com.sponsorpay.sdk.android.publisher.OfferBannerRequest;
import com.sponsorpay.sdk.android.publisher.SPOfferBannerListener;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.unity3d.player.UnityPlayer;

public class SPUnityOfferBannerWrapper extends SPUnityAsynchronousBridge {

    /**
     * These strings are sent to the Unity listener's banner method to report the request result.
     */
    public static final String OFFER_BANNER_AVAILABLE = "OFFER_BANNER_AVAILABLE";
    public static final String OFFER_BANNER_NOT_AVAILABLE = "OFFER_BANNER_NOT_AVAILABLE";

    private static final String UNITY_CALLBACK_METHOD_NAME = "OnSPOfferBannerMessageFromSDK";

    private static final String BANNER_POSITION_TOP = "TOP";
    private static final String BANNER_POSITION_BOTTOM = "BOTTOM";

    /**
     * Set only by the availability callback; later not-available or error results leave it set, so
     * the last banner can be shown again.
     */
    private OfferBanner mLastReceivedOfferBanner;
    /**
     * Created on the first show and null until then, so removeOfferBanner does nothing before any
     * banner has been shown.
     */
    LinearLayout mBannerContainer;

    public SPUnityOfferBannerWrapper(String listenerObjectName) {
        setListenerObjectName(listenerObjectName);
    }

    public void removeOfferBanner() {
        if (mBannerContainer != null) {
            // Every child WebView is destroyed first, and then the views are detached from the
            // container.
            final int childCount = mBannerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mBannerContainer.getChildAt(i);
                // isAssignableFrom also matches subclasses of WebView.
                if (WebView.class.isAssignableFrom(child.getClass()))
                    ((WebView) child).destroy();
            }
            if (childCount > 0)
                mBannerContainer.removeAllViews();
        }
    }

    public void requestOfferBanner(final String idForOptionalCurrency) {
        
        final SPOfferBannerListener listener = new SPOfferBannerListener() {

            @Override public void onSPOfferBannerAvailable(OfferBanner offerBanner) {
                mLastReceivedOfferBanner = offerBanner;
                sendMessageToUnityListenerObject(
                        UNITY_CALLBACK_METHOD_NAME, OFFER_BANNER_AVAILABLE);
            }

            @Override public void onSPOfferBannerNotAvailable(OfferBannerRequest offerBannerRequest) {
                sendMessageToUnityListenerObject(
                    UNITY_CALLBACK_METHOD_NAME, OFFER_BANNER_NOT_AVAILABLE);
            }

            @Override public void onSPOfferBannerRequestError(OfferBannerRequest offerBannerRequest) {
                Throwable throwable = offerBannerRequest.getRequestThrownError();
                // For example, an IOException with message "timeout" produces "IOException
                // (timeout)". It goes to the same Unity method as the two result constants.
                String errorMessage = String.format("%s (%s)", 
                        throwable.getClass().getSimpleName(),
                        throwable.getMessage());
                sendMessageToUnityListenerObject(
                        UNITY_CALLBACK_METHOD_NAME, errorMessage);
            }
        };
        
        runOnMainThread(new Runnable() {
            @Override public void run() {
                try {
                     SponsorPayPublisher.requestOfferBanner(
                            UnityPlayer.currentActivity.getApplicationContext(), listener, null,
                            idForOptionalCurrency, null);
                } catch ( Exception e) {
                    sendNativeException(e);
                }
            }
        });
    }

    /**
     * Does nothing if no banner has been received. Any position other than exactly "TOP",
     * including null or "top", places the banner at the bottom.
     */
    public void showLastReceivedOfferBanner(final String position) {
        if (mLastReceivedOfferBanner != null) {
            runOnMainThread(new Runnable() {
                @Override public void run() {
                    if (mBannerContainer == null) {
                        mBannerContainer
                            = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
                        mBannerContainer.setOrientation(LinearLayout.VERTICAL);
                        // Added to the activity only once, filling the parent; the container's
                        // gravity decides where the banner sits.
                        UnityPlayer.currentActivity.addContentView(mBannerContainer,
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        // Clears the previous banner when the container is reused, so only one
                        // banner is shown at a time.
                        removeOfferBanner();
                    }

                    if (BANNER_POSITION_TOP.equals(position))
                        mBannerContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    else
                        mBannerContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                    View bannerView =
                        mLastReceivedOfferBanner.getBannerView(UnityPlayer.currentActivity);

                    // A null view adds nothing, so the container stays empty.
                    if (bannerView != null)
                        mBannerContainer.addView(bannerView, bannerView.getLayoutParams());
                }
            });
        }
    }

}
