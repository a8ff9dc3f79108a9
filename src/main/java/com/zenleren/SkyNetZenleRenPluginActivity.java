/*
 * Extends the Unity plugin activity with two more calls: logEvent sends one name/value pair to
 * DGC.logEvent, and getSystemVersion returns the Android release string.
 */
package com.zenleren;

import android.os.Build;
import android.os.Bundle;

import com.talvetro.gamecenter.DGC;

import java.util.HashMap;

public class SkyNetZenleRenPluginActivity extends SkyNetUnityPluginActivity {
	/*
	 *Screen orientation
	 */
	public static final int ACTIVITY_SCREEN_ORIENTATION_LANDSCAPE = 0; // 横向屏幕
	public static final int ACTIVITY_SCREEN_ORIENTATION_PORTRAIT = 1; // 纵向屏幕
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Tracking events
	public void logEvent(String eventName, String eventValue){
		// The map has one entry keyed by the event name, so ("level_up", "5") becomes
		// {level_up=5}.
		HashMap<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(eventName, eventValue);
		DGC.logEvent(eventName, eventParams);
	}

	public String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
}
