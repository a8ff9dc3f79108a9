// Stand-in for the payment service's product record (outside service, not rebuilt): what an item
// is, its price in yuan and its texts (the general one and those for China Mobile and Telecom).
package com.talvetro.gamecenter.resource;

public class Product {
    public String id;
    public String identifier;
    public String name;
    public float price;
    public String description;
    public String descCM;
    public String descCT;
    /** 2: bought for a number of days ({@link #duration}); other types do not expire. */
    public int type;
    public int duration;
}
