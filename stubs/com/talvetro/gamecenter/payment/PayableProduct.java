// Stand-in for the payment service's product (outside service, not rebuilt): its identifier and
// whether the player owns it.
package com.talvetro.gamecenter.payment;

public class PayableProduct {
    public String identifier;
    public boolean isOwned;

    public PayableProduct(String identifier, boolean isOwned) {
        this.identifier = identifier;
        this.isOwned = isOwned;
    }
}
