// Stand-in for the game-center service's internal helper (outside service, not rebuilt): shows
// the service's toasts in the context that DGC.initialize hands it.
package com.talvetro.gc;

import android.content.Context;
import android.widget.Toast;

public class DGCInternal {
    private static final DGCInternal instance = new DGCInternal();
    private Context context;

    public static DGCInternal getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void makeToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
