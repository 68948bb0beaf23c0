// Stand-in for Google Play in-app billing (see IabHelper): the purchases the store says are owned.
package com.melvaro.minecraftpe.minecraftpeservers.util.iab;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
