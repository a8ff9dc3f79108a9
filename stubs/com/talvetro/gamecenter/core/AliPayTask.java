// Stand-in for the Alipay payment task (a billing service, not rebuilt). It answers the callback
// at once: unpaid, unless setPaid (a test's own call only) makes payments go through.
package com.talvetro.gamecenter.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class AliPayTask {
    public interface Callback {
        void onPayResult(boolean paid, String message);
    }

    private static boolean paid;
    private final String itemName;
    private final float price;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public AliPayTask(Activity activity, Intent intent, float price) {
        this.itemName = intent.getStringExtra("name");
        this.price = price;
    }

    public void pay(Callback callback) {
        Log.i("AliPayTask", "pay " + price + " for " + itemName + (paid ? ": paid" : ": unpaid"));
        callback.onPayResult(paid, paid ? "支付成功" : "支付未完成");
    }
}
