// Stand-in for the payment service's debug settings (outside service, not rebuilt). DEBUG stays
// false: true would pass the payment app's signature check.
package com.talvetro.gamecenter.config;

import android.content.Context;

public class DebugConfig {
    public static final boolean DEBUG = false;

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
