/*
 * Opens the offer wall for Unity. The intent is built on the calling thread, then started for a
 * result from the current Unity activity on the main thread. The try block covers only building
 * the intent and posting the task, so a failure inside startActivityForResult happens later and is
 * not sent to Unity.
 */
package com.sponsorpay.sdk.android.unity;

import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.unity3d.player.UnityPlayer;

public class SPUnityOfferWallWrapper extends SPUnityAsynchronousBridge {

    public SPUnityOfferWallWrapper(String listenerObjectName) {
        setListenerObjectName(listenerObjectName);
    }

    public void launchOfferWall(final String idForOptionalCurrency) {
        try {
            final Intent offerWallIntent =
                SponsorPayPublisher.getIntentForOfferWallActivity(
                            UnityPlayer.currentActivity.getApplicationContext(),
                            true, idForOptionalCurrency, null);
            runOnMainThread(new Runnable() {
                @Override public void run() {
                    // 255 is the request code of the offer wall activity
                    UnityPlayer.currentActivity.startActivityForResult(offerWallIntent, 255);
                }
            });
        } catch (Exception e) {
            sendNativeException(e);
        }
    }

}
