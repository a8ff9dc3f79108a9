// Stand-in for the game-tournament SDK's Unity bridge (outside code; its SDK is kept out of the
// build): it notes each lifecycle call that the Unity activity hands on.
package com.solvefen.lib.fuelsdk.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FuelSDKUnitySharedActivity {
    private static final String TAG = "FuelSDKUnitySharedActivity";

    public static void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
