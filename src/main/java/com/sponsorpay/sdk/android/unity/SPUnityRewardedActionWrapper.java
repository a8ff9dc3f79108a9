/*
 * Reports to the advertiser SDK, on the main thread, that the rewarded action with the given id
 * was completed; any exception's message is sent to the Unity listener's exception method.
 */
package com.sponsorpay.sdk.android.unity;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

public class SPUnityRewardedActionWrapper extends SPUnityAsynchronousBridge {

    public SPUnityRewardedActionWrapper(String listenerObjectName) {
        setListenerObjectName(listenerObjectName);
    }
    
    public void reportActionCompletion(final String actionId) {
        runOnMainThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    SponsorPayAdvertiser.reportActionCompletion(actionId);
                } catch (Exception e) {
                    sendNativeException(e);
                }
            }
        });
    }

}
