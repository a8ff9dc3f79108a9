// Stand-in for the app store's in-app billing helper (a billing service, not rebuilt): one
// product that the account bought.
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;

    /**
     * Takes a bare product id; the sample's Purchase parses purchase JSON and a signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
