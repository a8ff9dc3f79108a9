// Stand-in for the game-center payment service (outside service, not rebuilt). Its items (each a
// product with the count the player holds), the signed-in player's offers-points balance and the
// sync outcome are state that a test or the example sets through setItems, setOffersPoints and
// setSyncFailure; a sync reports each item's product, owned while its count is above 0. A
// purchase starts the payment screen PurchageActivity for the product, as the service does. The
// balance lookup answers on the main thread after the service's round trip of one second, and
// fails without a signed-in player.
package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talvetro.gamecenter.DGC;

import com.talvetro.gamecenter.resource.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentAPI {
    private static final long ROUND_TRIP_MILLIS = 1000;
    private static final PaymentAPI instance = new PaymentAPI();
    private static int offersPoints;
    private static String syncFailure;
    private PaymentDelegate delegate;

    public static void setOffersPoints(int points) {
        offersPoints = points;
    }

    /** Makes each later sync fail with {@code message}; null makes them succeed. */
    public static void setSyncFailure(String message) {
        syncFailure = message;
    }

    public static PaymentAPI getInstance(Context context) {
        return instance;
    }

    public void setDelegate(PaymentDelegate paymentDelegate) {
        delegate = paymentDelegate;
    }

    public PaymentDelegate getDelegate() {
        return delegate;
    }

    public void syncProducts() {
        if (syncFailure == null) {
            List<PayableProduct> products = new ArrayList<PayableProduct>();
            for (Item item : items) {
                products.add(toPayableProduct(item));
            }
            delegate.onProductsSynced(products);
        } else {
            delegate.onProductsSyncFailed(new PaymentError(-1, syncFailure));
        }
    }

    public void purchaseProduct(Activity activity, String identifier) {
        Intent intent = new Intent().setClassName(activity, "com.talvetro.gamecenter.ui.PurchageActivity");
        activity.startActivity(intent.putExtra("identifier", identifier));
    }

    public void getOffersPoints() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (delegate == null) return;
                if (DGC.isPlayerAuthenticated()) {
                    delegate.onOffersPointsGot(offersPoints);
                } else {
                    delegate.onOffersPointsGotFailed();
                }
            }
        }, ROUND_TRIP_MILLIS);
    }

    /** Spends the product's price in offers points (a hundred to the yuan) when the balance holds it. */
    public void spendPoints(CustomProduct product) {
        int cost = Math.round(product.price * 100);
        if (DGC.isPlayerAuthenticated() && cost <= offersPoints) {
            offersPoints -= cost;
            delegate.onPointsSpentOnCustomProduct(product.identifier);
        } else {
            delegate.onPointsSpentOnCustomProductFailed(product.identifier);
        }
    }

    // For the payment screens: the service's items, with their products' details, as setItems (a
    // test's or the example's own call) sets them.
    private static List<Item> items = new ArrayList<Item>();

    public static void setItems(Item... all) {
        items = new ArrayList<Item>(Arrays.asList(all));
    }

    public List<Item> productsList() {
        return items;
    }

    public Item findItemByIdentifier(String identifier) {
        for (Item item : items) {
            if (item.product.identifier.equals(identifier)) return item;
        }
        return null;
    }

    public static PayableProduct toPayableProduct(Item item) {
        return new PayableProduct(item.product.identifier, item.itemCount > 0);
    }
}
