// Stand-in for the app store's in-app billing helper (a billing service, not rebuilt). Its store
// knows only the products registered with addProduct, answers each purchase unpaid unless setPaid
// was called for that product, and keeps what the account owns until it is consumed. Answers go
// to the listeners on the calling thread, with the billing API's response codes: 0 ok, 1 not
// paid, 3 store unreachable, 4 unknown product, 7 already owned, 8 not owned.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    /** Action of the store's purchase screen, started for a result by launchPurchaseFlow. */
    private static final String PURCHASE_ACTION = "com.example.android.trivialdrivesample.util.PURCHASE";

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Set<String> owned = new LinkedHashSet<>();
    private static String failure;

    private int purchaseRequestCode;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Registers a product in the store. */
    public static void addProduct(String id, String title, String price) {
        products.put(id, new SkuDetails(id, title, price));
    }

    /** Makes the purchase flows of product {@code id} answer paid. */
    public static void setPaid(String id) {
        paid.add(id);
    }

    /** Records product {@code id} as bought earlier by this account and not yet consumed. */
    public static void addPurchase(String id) {
        owned.add(id);
    }

    /** Makes setup and inventory queries fail with {@code message}; null clears it. */
    public static void setFailure(String message) {
        failure = message;
    }

    /** Forgets every product, payment, purchase and failure. */
    public static void reset() {
        products.clear();
        paid.clear();
        owned.clear();
        failure = null;
    }

    public IabHelper(Context context, String publicKey) {
        // This store's purchases carry no signature, so the key is not needed.
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(failure != null ? new IabResult(3, failure) : new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Lists what the account owns, and with {@code querySkuDetails} the known details of {@code moreSkus}. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (failure != null) {
            listener.onQueryInventoryFinished(new IabResult(3, failure), null);
            return;
        }
        Inventory inv = new Inventory();
        for (String id : owned) {
            inv.purchases.put(id, new Purchase(id));
        }
        if (querySkuDetails) {
            for (String id : moreSkus) {
                if (products.containsKey(id)) {
                    inv.details.put(id, products.get(id));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
    }

    /** Starts the store's purchase screen for a result; handleActivityResult then answers the listener. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // No setup is checked here, whereas the real IabHelper throws IllegalStateException for a
        // purchase made before setup has finished.
        if (!products.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(4, "Unknown product " + sku), null);
        } else if (owned.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item already owned: " + sku), null);
        } else {
            purchaseRequestCode = requestCode;
            purchaseSku = sku;
            purchaseListener = listener;
            act.startActivityForResult(new Intent(PURCHASE_ACTION).putExtra("sku", sku), requestCode);
        }
    }

    /** Returns false for a result that is not the running purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The data intent is ignored here, whereas the real helper reads the purchase data and its
        // signature from it and verifies them.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && paid.contains(purchaseSku)) {
            owned.add(purchaseSku);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseSku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(1, "Purchase of " + purchaseSku + " was not paid"), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        String sku = purchase.getSku();
        listener.onConsumeFinished(purchase, owned.remove(sku)
                ? new IabResult(0, "Consumed " + sku) : new IabResult(8, "Item not owned: " + sku));
    }

    public void dispose() {
        // This only drops the pending listener, whereas the real helper also unbinds from the
        // billing service.
        purchaseListener = null;
    }
}
