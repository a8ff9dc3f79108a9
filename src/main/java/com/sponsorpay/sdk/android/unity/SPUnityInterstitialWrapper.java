/*
 * Lets Unity load and show an interstitial. The SDK call is posted to the main thread with the
 * current Unity activity and the given currency id, and any exception's message is sent to Unity's
 * exception method.
 */
package com.sponsorpay.sdk.android.unity;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.unity3d.player.UnityPlayer;

public class SPUnityInterstitialWrapper extends SPUnityAsynchronousBridge {

    public SPUnityInterstitialWrapper(String listenerObjectName) {
        setListenerObjectName(listenerObjectName);
    }

    public void launchSPInterstitial(final String currencyId) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                try {
                    SponsorPayPublisher.loadShowInterstitial(UnityPlayer.currentActivity, null,
                            false, null, null, 0, currencyId, null);
                } catch (Exception e) {
                    sendNativeException(e);
                }
            }
        });
    }

}
