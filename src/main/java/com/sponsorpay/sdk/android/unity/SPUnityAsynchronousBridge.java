package com.sponsorpay.sdk.android.unity;

import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;
import com.unity3d.player.UnityPlayer;

/**
 * Base class to provide functionality for all SponsorPay Unity facades
 * which need to inter-operate asynchronously with the Unity Plugin.
 */

public class SPUnityAsynchronousBridge {
    
    /**
     * Unity-side method that receives native exceptions. Its message is the exception's
     * getMessage(), which can be null.
     */
    protected final static String NATIVE_EXCEPTION_FROM_SDK = "OnExceptionFromSDK";

    /**
     * Default source for the last-error getters. Subclasses such as the currency wrapper override
     * getLastErrorResponse and read from elsewhere, so this field is then ignored.
     */
    protected AbstractResponse lastReceivedErrorResponse;
    
    /**
     * This field stores the name of the target listener object in Unity,
     * to which Unity callback methods will send their messages to.
     * 
     * @see #getListenerObjectName()
     * @see #setListenerObjectName(String)
     */
    private String mListenerObjectName;

    private Handler mMainThreadHandler;

    protected String getCurrentCredentials() {
        return SponsorPay.getCurrentCredentials().getCredentialsToken();
    }

    /**
     * The last-error getters return null when no error response is held, so Unity should read null
     * as "no error".
     */
    public String getLastErrorCode() {
        AbstractResponse lastErrorResponse = getLastErrorResponse();
        return lastErrorResponse == null ? null : lastErrorResponse.getErrorCode();
    }

    public String getLastErrorMessage() {
        AbstractResponse lastErrorResponse = getLastErrorResponse();
        return lastErrorResponse == null ? null : lastErrorResponse.getErrorMessage();
    }

    // Meant to be overriden by subclasses to return the corresponding last error
    // response of each specific Unity API wrapper.
    protected AbstractResponse getLastErrorResponse() {
        return lastReceivedErrorResponse;
    }

    public String getLastErrorType() {
        AbstractResponse lastErrorResponse = getLastErrorResponse();
        // Both the response and its error type are checked, so a response with no type gives null
        // instead of throwing.
        return lastErrorResponse != null && lastErrorResponse.getErrorType() != null ?
                lastErrorResponse.getErrorType().toString() : null;
    }

    /**
     * Returns the name of the target game object for messages send from
     * callback methods.
     */
    protected String getListenerObjectName() {
        return mListenerObjectName;
    }

    /**
     * The handler is created on first use and bound to the main looper. Runnables always run later
     * on the UI thread, even when the caller is already on it.
     */
    protected void runOnMainThread(Runnable runnable) {
    	if (mMainThreadHandler == null) {
    		mMainThreadHandler = new Handler(Looper.getMainLooper());
    	}
    	mMainThreadHandler.post(runnable);
    }

    /**
     * Sends the string given as the message parameter to the listener object 
     * configured in {@link #mListenerObjectName} with {@link #setListenerObjectName(String)},
     * calling the method with name given in the methodName parameter.
     */
    protected void sendMessageToUnityListenerObject(String methodName, String message) {
        // Logged before sending, so the log shows the target even if the send fails.
        SponsorPayLogger.d("SPUnityAsynchronousBridge",
                 "Sending message from Java to game object:" 
                +  mListenerObjectName
                + " method: " + methodName + " message: " + message);
        UnityPlayer.UnitySendMessage(mListenerObjectName, methodName, message);
     }

    protected void sendNativeException(Exception e) {
        sendMessageToUnityListenerObject(NATIVE_EXCEPTION_FROM_SDK, e.getMessage());
    }

	protected void sendNativeException(String message) {
		sendMessageToUnityListenerObject(NATIVE_EXCEPTION_FROM_SDK, message);
	}

    
    /**
     * @param listenerObjectName Sets the {@link #mListenerObjectName} field
     */
    protected void setListenerObjectName(String listenerObjectName) {
        this.mListenerObjectName = listenerObjectName;
    }

}
