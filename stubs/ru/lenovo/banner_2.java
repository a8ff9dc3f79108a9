// Stand-in for an ad banner library (an ad service, not rebuilt). It is called before the
// activity's super.onCreate, so it only notes the request and needs no window.
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void lenovo(Activity activity) {
        Log.i("banner_2", "banner requested for " + activity.getClass().getName());
    }
}
