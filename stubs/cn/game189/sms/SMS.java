// Stand-in for China Telecom's SMS billing SDK (a billing service, not rebuilt). checkFee answers
// the listener at once: unpaid, unless setPaid (a test's own call only) makes fees go
// through; no SMS is sent.
package cn.game189.sms;

import android.app.Activity;
import android.util.Log;

public class SMS {
    public interface FeeListener {
        void onFeeResult(String feeName, boolean paid);
    }

    private static boolean paid;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean checkFee(String feeName, Activity activity, FeeListener listener, String feeCode,
            String feeDescription, String successMessage) {
        Log.i("SMS", "checkFee " + feeName + " code " + feeCode + (paid ? ": paid" : ": unpaid"));
        listener.onFeeResult(feeName, paid);
        return paid;
    }
}
