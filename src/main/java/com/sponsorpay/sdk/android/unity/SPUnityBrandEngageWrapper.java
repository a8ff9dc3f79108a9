/*
 * Connects Unity scripts to the Brand Engage video flow. requestOffers posts a request to the main
 * thread and passes this wrapper as the listener. The SDK's three callbacks each send a
 * "status:value" string to the Unity listener's status method. When offers are available, the
 * callback also keeps the launch intent, which startEngagement later starts on the current Unity
 * activity. showRewardsNotification and requestOffers post to the same main-thread handler, so a
 * flag set before a request is already stored when that request runs.
 */
package com.sponsorpay.sdk.android.unity;

import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.sdk.android.unity.helper.SPUnityCurrencyHelper;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;
import com.unity3d.player.UnityPlayer;

public class SPUnityBrandEngageWrapper extends SPUnityAsynchronousBridge
		implements SPBrandEngageRequestListener {

	private static final String TAG = "SPUnityBrandEngageWrapper";
	private boolean mShowNotification;

	private static final String MBE_STATUS_UNITY_CALLBACK_METHOD_NAME = "OnSPBrandEngageStatusMessageFromSDK";
	private Intent mBrandengageActivity;
	public SPUnityBrandEngageWrapper(final String listenerObjectName) {
		setListenerObjectName(listenerObjectName);
	}

	/**
	 * Joins the status and the value with a colon. For example, ("REQUEST_RESULT_SUCCESS",
	 * "false") becomes "REQUEST_RESULT_SUCCESS:false", which is the message Unity receives.
	 */
	private String formatMessage(final String status, final String value) {
		return String.format("%s:%s", status, value);
	}

    private SPCurrencyServerListener getListener() {
        // Points the shared currency helper at this wrapper's Unity listener name before its
        // listener is handed out.
        SPUnityCurrencyHelper.setListenerObjetcName(getListenerObjectName());
        return SPUnityCurrencyHelper.getListener();
    }

	@Override
	public void onSPBrandEngageError(final String message) {
		sendMessageToUnityListenerObject(
				MBE_STATUS_UNITY_CALLBACK_METHOD_NAME,
				formatMessage("REQUEST_RESULT_ERROR", message));
	}

	@Override
    public void onSPBrandEngageOffersAvailable(final Intent launchIntent) {
        // Kept for startEngagement and replaced by each later availability callback; a
        // not-available or error callback leaves any earlier intent in place.
        mBrandengageActivity = launchIntent;
		sendMessageToUnityListenerObject(
				MBE_STATUS_UNITY_CALLBACK_METHOD_NAME,
				formatMessage("REQUEST_RESULT_SUCCESS", "true"));
	}

	@Override
	public void onSPBrandEngageOffersNotAvailable() {
		sendMessageToUnityListenerObject(
				MBE_STATUS_UNITY_CALLBACK_METHOD_NAME,
				formatMessage("REQUEST_RESULT_SUCCESS", "false"));
	}

	public void requestOffers(final String idForOptionalCurrency, final boolean onlyVirtualGoodsCurrency) {
		runOnMainThread(new Runnable() {
			@Override public void run() {
				try {
                    // Applies the flag stored by showRewardsNotification, read on the main thread
                    // where that method wrote it.
                    SPBrandEngageClient.INSTANCE
							.setShowRewardsNotification(mShowNotification);
                    // A currency listener is passed only when onlyVirtualGoodsCurrency is true;
                    // otherwise null is passed.
                    SPCurrencyServerListener listener = onlyVirtualGoodsCurrency ?
                            getListener() : null;
                    SponsorPayPublisher.getIntentForMBEActivity(getCurrentCredentials(),
                            UnityPlayer.currentActivity, SPUnityBrandEngageWrapper.this,
                            idForOptionalCurrency, null, listener);
				} catch (RuntimeException ex) {
					// The exception's message goes to Unity's exception method, and the exception
					// is also logged; only RuntimeException is caught here.
					sendNativeException(ex);
					SponsorPayLogger.e(TAG, "SponsorPay SDK Exception: ", ex);
				}
			}
		});
	}

	/**
	 * The flag is stored later on the main thread, and the next offer request applies it.
	 */
	public void showRewardsNotification(final boolean show) {
		runOnMainThread(new Runnable() {
			@Override public void run() {
				try {
					mShowNotification = show;
				} catch (RuntimeException ex) {
					sendNativeException(ex);
					SponsorPayLogger.e(TAG, "SponsorPay SDK Exception: ", ex);
				}
			}
		});
	}

	public void startEngagement() {
		// Does nothing until an availability callback has stored an intent and the client reports
		// that an engagement can start; it runs on the calling thread, not through the handler.
		if (mBrandengageActivity != null && SPBrandEngageClient.INSTANCE.canStartEngagement()) {
			SponsorPayLogger.d(TAG, "Starting MBE engagement...");
			UnityPlayer.currentActivity.startActivity(mBrandengageActivity);
		}
	}

}
