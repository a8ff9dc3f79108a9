/*
 * Checks that GoogleGameServicesUnityPlayerActivity registers itself as the shared instance and as
 * Unity's current activity, and writes one banner_2 log entry. It also checks that it forwards its
 * lifecycle and activity results to the FuelSDKUnitySharedActivity bridge, and that it gives an
 * empty advertising id when Play services fail.
 */
package com.renveno.googlegameservicesinunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameServicesUnityPlayerActivityTest {
    @After
    public void clearFailure() {
        // The failure is static, so it is cleared after each test to keep it out of the next one.
        AdvertisingIdClient.setFailure(null);
    }

    /**
     * The bridge's calls are read back from the log under its tag, one message per call.
     */
    private static List<String> fuelCalls() {
        return ShadowLog.getLogsForTag("FuelSDKUnitySharedActivity").stream()
                .map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void lifecycleReachesUnityAndTheFuelBridge() {
        ActivityController<GoogleGameServicesUnityPlayerActivity> c =
                Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
        GoogleGameServicesUnityPlayerActivity a = c.get();
        assertSame(a, GoogleGameServicesUnityPlayerActivity.getInstance());
        assertSame(a, UnityPlayer.currentActivity);
        assertEquals(1, ShadowLog.getLogsForTag("banner_2").size());
        c.pause();
        // The result is delivered after pause and logged as the request code then the result code;
        // RESULT_OK is -1.
        shadowOf(a).callOnActivityResult(3, Activity.RESULT_OK, null);
        assertEquals(List.of("onCreate", "onResume", "onPause", "onActivityResult 3 -1"), fuelCalls());
    }

    @Test
    public void advertisingIdIsEmptyWhenPlayServicesFail() {
        Robolectric.buildActivity(GoogleGameServicesUnityPlayerActivity.class).setup();
        assertFalse(GoogleGameServicesUnityPlayerActivity.getAndroidAdvertisingId().isEmpty());
        AdvertisingIdClient.setFailure(new IOException("no service"));
        // With the failure set, the same call gives an empty string rather than throwing.
        assertEquals("", GoogleGameServicesUnityPlayerActivity.getAndroidAdvertisingId());
    }
}
