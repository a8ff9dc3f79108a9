/*
 * Singleton bridge between the currency server listener and a Unity GameObject. Unity first sets
 * the listener object's name, then hands getListener() to the SDK. Each success or error callback
 * stores the response and sends OnSPCurrencyDeltaOfCoinsMessageFromSDK with a success or error
 * code. After a success message, Unity reads the stored values through the static getters.
 */
package com.sponsorpay.sdk.android.unity.helper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.unity.SPUnityAsynchronousBridge;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;

public class SPUnityCurrencyHelper extends SPUnityAsynchronousBridge {
	
	protected static final String TAG = "SPUnityCurrencyHelper";
	
	private static final String UNITY_CALLBACK_METHOD_NAME = "OnSPCurrencyDeltaOfCoinsMessageFromSDK";
	
	/**
	 * Built eagerly, and the private constructor keeps it the only instance.
	 */
	public static final SPUnityCurrencyHelper INSTANCE = new SPUnityCurrencyHelper();
	
	/**
	 * This is null until the first success and is replaced on each one; error callbacks leave it
	 * alone, so after an error it still holds the previous success.
	 */
	protected CurrencyServerDeltaOfCoinsResponse mLastDeltaOfCoinsSuccessResponse;

	private SPUnityCurrencyHelper() {
		super();		
	}
	
	/**
	 * Static entry for Unity that forwards to the inherited setter on the singleton.
	 */
	public static void setListenerObjetcName(String listenerObjectName) {
		INSTANCE.setListenerObjectName(listenerObjectName);
	}
	
	private SPCurrencyServerListener mVCSListener = new SPCurrencyServerListener() {

		@Override
		public void onSPCurrencyDeltaReceived(
				CurrencyServerDeltaOfCoinsResponse response) {

			SponsorPayLogger.d(TAG, "VCS coins received - " + response.getDeltaOfCoins());
			mLastDeltaOfCoinsSuccessResponse = response;
			
            // Send a callback message to the UNITY GameObject listener indicating
            // a successful VCS response
			sendMessageToUnityListenerObject(
					UNITY_CALLBACK_METHOD_NAME,
					"REQUEST_RESULT_SUCCESS");
		}

		@Override
		public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
			
			SponsorPayLogger.e(TAG, "VCS error received - " + response.getErrorMessage());
			// This goes into a base-class field kept apart from the success response, so an error
			// does not wipe the last success.
			lastReceivedErrorResponse = response;
			
            // Send a callback message to the UNITY GameObject listener indicating
            // an error VCS response
			sendMessageToUnityListenerObject(
					UNITY_CALLBACK_METHOD_NAME,
					"REQUEST_RESULT_ERROR");
		}
	};
	
	/**
	 * Call only after a success message, because the stored response is null until then.
	 */
	public static double getLastReceivedDeltaOfCoins() {
		return INSTANCE.mLastDeltaOfCoinsSuccessResponse.getDeltaOfCoins();
	}
	
	public static String getLastReceivedTransactionId() {
		return INSTANCE.mLastDeltaOfCoinsSuccessResponse.getLatestTransactionId();
	}
	
	/**
	 * Returns the same listener object on every call.
	 */
	public static SPCurrencyServerListener getListener() {
		return INSTANCE.mVCSListener;
	}
		
}
