// Stand-in for the payment service's order (outside service, not rebuilt). The service's server
// is not rebuilt: createOrder numbers the order here and answers at once, unless setFailure (a
// test's or the example's own call) makes orders fail with its message.
package com.talvetro.gamecenter.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PaymentOrder {
    public interface Callback {
        void onOrderCreated(PaymentOrder order);

        void onOrderFailed(String message);
    }

    private static int lastNumber;
    private static String failure;
    public String orderId;
    public int method;
    public int type;
    public float quantity;
    public float wapMoney;
    public Map<String, Object> extras;

    /** Makes each later order fail with {@code message}; null makes them succeed. */
    public static void setFailure(String message) {
        failure = message;
    }

    public static void createOrder(int method, int type, float quantity, float wapMoney,
            Map<String, Object> extras, Callback callback) {
        if (failure != null) {
            callback.onOrderFailed(failure);
            return;
        }
        PaymentOrder order = new PaymentOrder();
        order.orderId = String.valueOf(System.currentTimeMillis() / 1000) + (++lastNumber);
        order.method = method;
        order.type = type;
        order.quantity = quantity;
        order.wapMoney = wapMoney;
        order.extras = extras;
        callback.onOrderCreated(order);
    }

    public JSONObject generate() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("order_id", orderId);
        o.put("method", method);
        o.put("type", type);
        o.put("quantity", quantity);
        o.put("wap_money", wapMoney);
        if (extras != null) o.put("extras", new JSONObject(extras));
        return o;
    }
}
