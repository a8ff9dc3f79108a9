/*
 * Checks that AndroidUtilPlugin reads device data through Unity's current activity. With none set,
 * every getter gives an empty string and isNetworkConnected gives false. With one set, the values
 * follow the telephony and connectivity state and the phone-state permission.
 */
package com.renveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilPluginTest {
    @Test
    public void withoutAnActivityEachCallGivesEmptyOrFalse() {
        UnityPlayer.currentActivity = null;
        assertEquals("", AndroidUtilPlugin.getAndroidIMEI());
        assertEquals("", AndroidUtilPlugin.getAndroidId());
        assertEquals("", AndroidUtilPlugin.getAndroidSerialNumber());
        assertEquals("", AndroidUtilPlugin.getMACAddress());
        assertEquals("", AndroidUtilPlugin.getAndroidAdvertisingId());
        assertFalse(AndroidUtilPlugin.isNetworkConnected());
    }

    @Test
    public void readsTheDeviceThroughUnitysActivity() {
        // Building this activity makes it Unity's current activity, which is where the plugin
        // reads from.
        Activity a = Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup().get();
        ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
        tm.setDeviceId("356938035643809");
        // With the device id set and READ_PHONE_STATE granted, the IMEI is returned as is.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", AndroidUtilPlugin.getAndroidIMEI());
        // Once the shadow refuses the permission, the same call gives an empty string instead of
        // failing.
        tm.setReadPhoneStatePermission(false);
        assertEquals("", AndroidUtilPlugin.getAndroidIMEI());

        // Two calls must differ, so a fresh UUID is made on each call rather than kept.
        assertNotEquals(AndroidUtilPlugin.getUUID(), AndroidUtilPlugin.getUUID());
        // Expects the SDK level that this test runs under.
        assertEquals(35, AndroidUtilPlugin.getBuildVersion());
        assertFalse(AndroidUtilPlugin.getAndroidAdvertisingId().isEmpty());
        assertTrue(AndroidUtilPlugin.isNetworkConnected());
        // A null active network makes isNetworkConnected return false.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AndroidUtilPlugin.isNetworkConnected());
    }
}
