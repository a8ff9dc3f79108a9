package com.sponsorpay.sdk.android.unity;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.unity.helper.SPUnityCurrencyHelper;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;
import com.unity3d.player.UnityPlayer;

/**
 * Facade class which provides specialized Unity API to Java API pass-throughs
 * required in order to request coins for this user, configurable on a game
 * object received as parameter.
 * 
 * Pass-through messages from native SDK to client apps are sent using the
 * interface provided by the parent class {@link SPUnityAsynchronousBridge}
 */

public class SPUnityCurrencyWrapper extends SPUnityAsynchronousBridge {

    // Unlike other Unity wrappers where each method mirrors the functionality
    // of a wrapped public SDK method, here the corresponding class
    // {@link SPUnityCurrencyHelper} encapsulates most of the interest logic
    // (registering the callback listener) hence
    // this Unity wrapper is mainly concerned with calling the tasks once the
    // user has requested it using a Unity script.
    
    public SPUnityCurrencyWrapper(String listenerObjectName) {
        setListenerObjectName(listenerObjectName);
    }
    
    /**
     * Errors come from the shared currency helper, so the inherited getters describe the last
     * currency server response.
     */
    @Override
    protected AbstractResponse getLastErrorResponse() {
        return SPUnityCurrencyHelper.INSTANCE.getLastErrorResponse();
    }

    public double getLastReceivedDeltaOfCoins() {
        return SPUnityCurrencyHelper.getLastReceivedDeltaOfCoins();
    }

    public String getLastReceivedTransactionId() {
        return SPUnityCurrencyHelper.getLastReceivedTransactionId();
    }

    /**
     * Requests with a null currency id.
     */
    public void requestNewCoins() {
        requestNewCoins(null);
    }

    public void requestNewCoins(final String idForOptionalCurrency) {
        // Every request switches SDK logging on, and nothing here switches it off.
        SponsorPayLogger.enableLogging(true);
        runOnMainThread(new Runnable() {
            @Override public void run() {
                try {
                    // The helper holds one listener name for everyone, so the game object set by
                    // the latest caller receives the currency callbacks.
                    SPUnityCurrencyHelper.setListenerObjetcName(getListenerObjectName());
                    SPCurrencyServerListener listener = SPUnityCurrencyHelper.getListener();
                    SponsorPayPublisher.requestNewCoins(UnityPlayer.currentActivity
                                    .getApplicationContext(), listener, idForOptionalCurrency);
                } catch (Exception e) {
                    sendNativeException(e);
                }
            }
        });
    }
    
    /**
     * Applied at once on the calling thread, not posted to the main thread.
     */
    public void showVCSNotification(boolean shouldShowNotification) {
        VirtualCurrencyConnector.
            shouldShowToastNotification(shouldShowNotification);
    }

}
