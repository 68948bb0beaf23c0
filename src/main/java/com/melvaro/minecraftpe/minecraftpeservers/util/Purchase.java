/*
 * Holds the product id that the billing code compares against to recognise the remove-ads
 * purchase.
 */
package com.melvaro.minecraftpe.minecraftpeservers.util;

public final class Purchase {
    public static String REMOVE_ADS_SKU = "com.melvaro.minecraftpe.minecraftpeservers.remove_ads";

}
