// Stand-in for Unity's player activity (the host engine, not rebuilt): an Activity that makes
// itself Unity's current activity when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's, creates no player view.
        UnityPlayer.currentActivity = this;
    }
}
