// Stand-in for the app store's in-app billing helper (a billing service, not rebuilt): a product
// that the store sells, as the store describes it in JSON.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String id;
    private final String title;
    private final String price;

    /**
     * Built from fields; the sample's SkuDetails parses the store's JSON.
     */
    public SkuDetails(String id, String title, String price) {
        this.id = id;
        this.title = title;
        this.price = price;
    }

    public JSONObject getJSON() throws JSONException {
        return new JSONObject().put("productId", id).put("title", title).put("price", price);
    }
}
