/*
 * Exercises GoogleGameServicesUnityPlayerActivity, AndroidUtilPlugin and InterstitialActivity
 * under Robolectric and prints every answer. getInstance is read both before and after the
 * activity is set up, and then a result is delivered between pause and resume. The device facts
 * AndroidUtilPlugin reports are arranged on shadows first: the phone-state permission and device
 * id, no active network, and an advertising-id failure that is cleared again afterwards.
 * InterstitialActivity is handed a proxy ActivityInterface that prints each method called on it.
 */
package com.renveno.example;

import static com.renveno.example.UnityExample.show;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.oblario.wtads.ActivityInterface;
import com.oblario.wtads.InterstitialActivity;
import com.renveno.AndroidUtilPlugin;
import com.renveno.googlegameservicesinunity.GoogleGameServicesUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class GameServicesExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        show("GoogleGameServicesUnityPlayerActivity.getInstance() before start",
                GoogleGameServicesUnityPlayerActivity.getInstance());
        ActivityController<GoogleGameServicesUnityPlayerActivity> c =
                Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
        Activity activity = c.get();
        show("getInstance() after start", GoogleGameServicesUnityPlayerActivity.getInstance());
        c.pause();
        // Delivered while the activity is paused, as Android does when a screen it started
        // returns; the request code is passed as is.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        c.resume();
        show("GoogleGameServicesUnityPlayerActivity.getAndroidAdvertisingId()",
                GoogleGameServicesUnityPlayerActivity.getAndroidAdvertisingId());

        // Reading the device id needs READ_PHONE_STATE, so the permission is granted before the
        // IMEI is asked for.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        show("AndroidUtilPlugin.getAndroidIMEI()", AndroidUtilPlugin.getAndroidIMEI());
        show("AndroidUtilPlugin.getAndroidId()", AndroidUtilPlugin.getAndroidId());
        show("AndroidUtilPlugin.getAndroidSerialNumber()", AndroidUtilPlugin.getAndroidSerialNumber());
        show("AndroidUtilPlugin.getMACAddress()", AndroidUtilPlugin.getMACAddress());
        show("AndroidUtilPlugin.getUUID()", AndroidUtilPlugin.getUUID());
        show("AndroidUtilPlugin.getSecureRandomInt()", AndroidUtilPlugin.getSecureRandomInt());
        show("AndroidUtilPlugin.getBuildVersion()", AndroidUtilPlugin.getBuildVersion());
        show("AndroidUtilPlugin.isNetworkConnected()", AndroidUtilPlugin.isNetworkConnected());
        // With a null active network, the same call is repeated to show its answer when offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        show("AndroidUtilPlugin.isNetworkConnected() with no network", AndroidUtilPlugin.isNetworkConnected());
        show("AndroidUtilPlugin.getAndroidAdvertisingId()", AndroidUtilPlugin.getAndroidAdvertisingId());
        AdvertisingIdClient.setFailure(new GooglePlayServicesNotAvailableException(1));
        show("AndroidUtilPlugin.getAndroidAdvertisingId() with Play services missing",
                AndroidUtilPlugin.getAndroidAdvertisingId());
        // Clearing the failure keeps it from reaching later calls to AdvertisingIdClient.
        AdvertisingIdClient.setFailure(null);

        // Each ActivityInterface call prints its name. Boolean methods answer true and all others
        // null, so any other primitive return type in the interface would make the proxy throw.
        InterstitialActivity.setActivityObject((ActivityInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ActivityInterface.class}, (p, m, a) -> {
                    System.out.println("ActivityInterface." + m.getName());
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        ActivityController<InterstitialActivity> ic =
                Robolectric.buildActivity(InterstitialActivity.class).setup();
        // The back key goes straight to onKeyDown, and the boolean it returns is printed.
        show("InterstitialActivity.onKeyDown(BACK)", ic.get().onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ic.pause().stop().destroy();
    }
}
