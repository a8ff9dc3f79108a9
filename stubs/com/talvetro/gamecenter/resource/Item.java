// Stand-in for the payment service's item (outside service, not rebuilt): a product with how many
// the player holds, when it expires (seconds), whose it is, and its params in ParamCodec's form.
package com.talvetro.gamecenter.resource;

public class Item {
    public Product product;
    public int itemCount;
    public long expireDate;
    public String myId;
    public String params;
}
