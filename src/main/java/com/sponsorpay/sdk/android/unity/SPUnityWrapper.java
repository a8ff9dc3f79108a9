package com.sponsorpay.sdk.android.unity;

import com.sponsorpay.sdk.android.SponsorPay;
import com.unity3d.player.UnityPlayer;

/**
 * Facade class which provides specialized Unity API to Java API pass-throughs
 * required in order to start the SponsorPay SDK,
 * configurable on a game object received as parameter.
 * 
 * Pass-through messages from native SDK to client apps are sent using the
 * interface provided by the parent class {@link SPUnityAsynchronousBridge}
 */

public class SPUnityWrapper extends SPUnityAsynchronousBridge {

    /**
     * Same status strings that the brand engage wrapper uses as message prefixes.
     */
    public static final String REQUEST_RESULT_SUCCESS = "REQUEST_RESULT_SUCCESS";
    public static final String REQUEST_RESULT_ERROR = "REQUEST_RESULT_ERROR";
    
    public SPUnityWrapper(String listenerObjectName) {
        setListenerObjectName(listenerObjectName);
    }

    /**
     * Returns at once; the SDK start runs later on the main thread with the application context.
     * Failures go to OnExceptionFromSDK.
     */
    public void start(final String appId, final String userId, final String securityToken) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
            	try {
    				SponsorPay.start(appId,userId,securityToken,
    						UnityPlayer.currentActivity.getApplicationContext());
    			} catch (Exception e) {
                    sendNativeException(e);
    			}
            }
        });
    }

}
