/*
 * Unity player activity that forwards lifecycle events (create, pause, resume and activity
 * results) to FuelSDKUnitySharedActivity after the base Unity handling. It also keeps a static
 * reference to the most recently created instance. A static lookup uses that instance as the
 * context for fetching the Google advertising ID, so the lookup relies on onCreate having run
 * first.
 */
package com.renveno.googlegameservicesinunity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solvefen.lib.fuelsdk.unity.FuelSDKUnitySharedActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.savegame.SavesRestoringPortable;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

import ru.lenovo.banner_2;

public class GoogleGameServicesUnityPlayerActivity extends UnityPlayerActivity
{
    // Constants
    private static final String kLogTag = "GoogleGameServicesUnityPlayerActivity";
    
    // Member variables
    private static GoogleGameServicesUnityPlayerActivity sSingleton = null;
    
    public static String getAndroidAdvertisingId() {
        String adId = "";
        AdvertisingIdClient.Info adInfo;
        try {
            // Uses the stored activity as context; if any of the three caught exceptions is
            // thrown, adId keeps its empty-string default.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getInstance());
            adId = adInfo.getId();
        } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // Advertising ID unavailable; fall back to an empty string.
        }
        return adId;
    }

    public static GoogleGameServicesUnityPlayerActivity getInstance()
    {
        return sSingleton;
    }

    @Override
    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        FuelSDKUnitySharedActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // These two calls run before super.onCreate and before sSingleton is assigned.
        banner_2.lenovo(this);
        SavesRestoringPortable.DoSmth(this);

        super.onCreate(bundle);
        Log.i(kLogTag,"onCreate");
        // Assigned after super.onCreate, so getInstance returns null until then.
        sSingleton = this;
        FuelSDKUnitySharedActivity.onCreate( bundle );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The SDK is notified only after the base pause handling has finished.
        FuelSDKUnitySharedActivity.onPause();
    }

    @Override
    protected void onResume()
    {
        Log.i(kLogTag,"onResume");
        super.onResume();
        FuelSDKUnitySharedActivity.onResume();
    }
}
