// Stand-in for the payment service's custom product (outside service, not rebuilt): a product
// that the game names and prices itself; one yuan of price is a hundred offers points.
package com.talvetro.gamecenter.payment;

public class CustomProduct {
    public final String identifier;
    public final String name;
    public final float price;

    public CustomProduct(String identifier, String name, float price) {
        this.identifier = identifier;
        this.name = name;
        this.price = price;
    }
}
