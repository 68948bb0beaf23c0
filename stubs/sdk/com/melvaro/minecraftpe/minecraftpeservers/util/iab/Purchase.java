// Stand-in for Google Play in-app billing (see IabHelper): one purchase of one item.
package com.melvaro.minecraftpe.minecraftpeservers.util.iab;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
