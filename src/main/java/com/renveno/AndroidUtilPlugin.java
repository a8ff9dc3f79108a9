/*
 * Static helpers, called from Unity, that read device identifiers, the SDK level and network
 * state, or make random values. Methods that need a Context take Unity's current activity through
 * getActivity and return an empty string or false when it is null. getUUID, getSecureRandomInt and
 * getBuildVersion never touch the activity. No state is kept between calls.
 */
package com.renveno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.UUID;

public class AndroidUtilPlugin {
	private static Activity getActivity() {

		// This is whatever activity Unity's player holds at call time, and it can be null before
		// the player sets it, so each caller checks it.
		return UnityPlayer.currentActivity;
	}

	@SuppressWarnings("deprecation")
	public static String getAndroidIMEI() {
		Activity a = getActivity();
		if (a == null) return "";

		// A SecurityException, raised when the phone-state permission is not granted, is
		// swallowed, and the method falls through to the empty string.
		try {
			TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				return tm.getDeviceId();
			}
		} catch (SecurityException e) {

		}

		return "";
	}

	public static String getAndroidId() {
		Activity a = getActivity();
		if (a == null) return "";

		return Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAndroidSerialNumber() {

		Activity a = getActivity();
		if (a == null) return "";

		// Build.SERIAL exists from API level 9, so older devices get an empty string; the activity
		// check above only makes the result empty when no activity is set.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			return android.os.Build.SERIAL;
		}

		return "";
	}

	public static String getMACAddress() {
		Activity a = getActivity();
		if (a == null) return "";

		WifiManager wifiManager = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			return wifiManager.getConnectionInfo().getMacAddress();
		}

		return "";
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	@SuppressLint("TrulyRandom")
	public static int getSecureRandomInt() {
		// A fresh generator is made on each call, and the result covers the whole int range,
		// negatives included.
		SecureRandom sr = new SecureRandom();
		return sr.nextInt();
	}

	public static int getBuildVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static boolean isNetworkConnected() {
		boolean result = false;
		Activity a = getActivity();
		if (a != null) {
			ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if(networkInfo != null) {
					// A network that is still setting up counts as connected here.
					result = networkInfo.isConnectedOrConnecting();
				}
			}
		}
		return result;
	}
	
	public static String getAndroidAdvertisingId() {
		String advertisingId = "";
		Activity a = getActivity();
		if (null != a) {
			AdvertisingIdClient.Info idInfo = null;
			try {
				// Any of the three caught exceptions leaves advertisingId as the empty string it
				// started with.
				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(a);
			 	advertisingId = idInfo.getId();
			} catch (GooglePlayServicesNotAvailableException e) {
			} catch (GooglePlayServicesRepairableException e) {
			} catch (IOException e) {
			}
		}
		return advertisingId;
	}
}
