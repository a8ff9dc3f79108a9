// Stand-in for the payment service's order store (outside service, not rebuilt): keeps each
// order that waits for its sync in the app's preferences, by order id.
package com.talvetro.gamecenter.payment;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

public class PaymentDB {
    private static PaymentDB instance;
    private final SharedPreferences orders;

    private PaymentDB(Context context) {
        orders = context.getSharedPreferences("payment_orders", Context.MODE_PRIVATE);
    }

    public static synchronized PaymentDB getInstance(Context context) {
        if (instance == null) instance = new PaymentDB(context.getApplicationContext());
        return instance;
    }

    public void saveRequestOrder(String orderId, String order) throws IOException {
        if (!orders.edit().putString(orderId, order).commit()) throw new IOException("order " + orderId + " not saved");
    }
}
