/*
 * Connects a video ad SDK to the Unity GameObject "Vungle" through one shared instance. Unity is
 * found by reflection in the same way as the BrandBoost bridge, with the same fallbacks. init runs
 * on the UI thread, starts the SDK and registers the shared instance as its event listener. The
 * availability and display calls go straight to the SDK on the caller's thread. Each listener
 * callback logs the event and then moves to the UI thread before it sends the Unity message.
 */
package com.renveno;

import android.app.Activity;
import android.util.Log;

import com.vungle.sdk.VunglePub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VunglePlugin implements VunglePub.EventListener {
	private static final String UNITYOBJ = "Vungle";
	private static VunglePlugin _instance = null;
	public static VunglePlugin instance() {
		if (_instance == null) {
			_instance = new VunglePlugin();
		}
		return _instance;
	}
	private final static String TAG = "VunglePlugin";
	/**
	 * Fallback Activity that getActivity returns when Unity's currentActivity cannot be read.
	 */
	public Activity _activity;
	private Field _unityPlayerActivityField;
	private Class<?> _unityPlayerClass;
	private Method _unitySendMessageMethod;
	public VunglePlugin() {
		try {
			// Any failed lookup leaves the remaining fields null, which selects the fallback paths
			// in getActivity and UnitySendMessage.
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[] {String.class, String.class, String.class});
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
	}
	
	private Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}
		// Reached when the field is missing or reading it throws; the result is null unless
		// _activity was set.
		return _activity;
	}

	private void UnitySendMessage(String go, String m, String p) {
		if (_unitySendMessageMethod != null) {
			try {
				_unitySendMessageMethod.invoke(null, go, m, p);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
		} else {
			Log.i(TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
		}
	}

	public void init(final String appId) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "init");
				VunglePub.init(getActivity(), appId);
				// The listener is registered only after init, so events before this point are not
				// forwarded.
				VunglePub.setEventListener(_instance);
			}
		});
	}
	
	public boolean isVideoAvailable() {
		return VunglePub.isVideoAvailable();
	}
	
	public void displayIncentivizedAdvert(String userId, boolean showCloseButton) {
		// Called directly on the caller's thread; nothing is posted to the UI thread.
		VunglePub.displayIncentivizedAdvert(userId, showCloseButton);
	}

	@Override
	public void onVungleAdStart() {
		Log.i(TAG, "onVungleAdStart");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				UnitySendMessage(UNITYOBJ, "onVungleAdStart", "");
			}
		});
	}

	@Override
	public void onVungleAdEnd() {
		Log.i(TAG, "onVungleAdEnd");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				UnitySendMessage(UNITYOBJ, "onVungleAdEnd", "");
			}
		});
	}

	@Override
	public void onVungleView(final double watched, final double length) {
		Log.i(TAG, "onVungleAdView " + watched + " / " + length);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// A view counts as watched when at least 80% of the length was played. For a
				// 30-second ad the threshold is 24, so 24 sends "true" and 23.9 sends "false".
				if (watched >= length * 0.8) {
					UnitySendMessage(UNITYOBJ, "onVungleAdView", "true");
				} else {
					UnitySendMessage(UNITYOBJ, "onVungleAdView", "false");
				}
			}
		});
	}
}
