/*
 * Wraps the in-app billing helper for one product, the remove-ads item. initialise builds the
 * shared helper and the purchase callback, purchase starts the buy flow, and bought records the
 * unlock. Both static fields are set only in initialise, so it has to run before purchase, which
 * reads them. After a finished purchase of remove-ads, the callback queries the inventory again
 * and consumes that purchase, and only a successful consume calls bought. If that query fails with
 * response 7, bought is called directly.
 */
package com.melvaro.minecraftpe.minecraftpeservers.util;

import android.util.Log;

import com.melvaro.minecraftpe.minecraftpeservers.util.iab.IabHelper;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.IabResult;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.Inventory;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerListFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ToastUtil;

public final class InApBilling {

    /**
     * Shared with RemoveAdsDialog, which uses it to restore purchases; it stays null until
     * initialise runs.
     */
    public static IabHelper mHelper;

    //purchase remove ads
    public static void purchase() {
        // Once ads are removed the call does nothing, so a second tap cannot start another flow.
        if (!MainActivity.adsRemoved) {
            try {
                // Request code 1001 and the SKU as payload go with the flow, and the result comes
                // back through mPurchaseFinishedListener. Any exception thrown while launching
                // becomes a toast instead of a crash.
                mHelper.launchPurchaseFlow(MainActivity.instance, Purchase.REMOVE_ADS_SKU, "inapp",
                        1001, mPurchaseFinishedListener, Purchase.REMOVE_ADS_SKU);
            } catch (Exception e) {
                ToastUtil.createToast("Unable to purchase", MainActivity.instance);
            }
        }

    }


    /**
     * Sets the flag, saves it through writePurchases and tells the server list to drop its ads
     * button. Any other SKU is ignored, and a null sku throws on equals.
     */
    public static void bought(String sku) {
        if (sku.equals(Purchase.REMOVE_ADS_SKU)) {
            MainActivity.adsRemoved = true;
            MainActivity.instance.writePurchases();
            ServerListFragment.instance.removeAdsButton();
        }
    }

    /**
     * Built inside initialise rather than at declaration, so it is null until initialise has run.
     */
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    public static void initialise() {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC" +
                "AQEAw12KL8dMs1oBC+DSN57C7VsI6xvoPw1+BRNRHiW9M5lI04vMYz03eOWcj28oi7qfVZyt" +
                "jH21aQb9p7U+yx40Hs3zhFv3m8hCOXf1Bgj8dxVmSvNmGMma4MhYGHLQCw4BMH0i5Z1Jv5TH" +
                "Ibz3i6ZTTjyqECaVjELkOKNCQfT+d+AGsUxDyKawv7pD2ygRlNIRuSh97taeL7/X6hExd/Pr" +
                "TUqk2hOFU+x0I6K2qTs9N5rW/7BLEsFgr3ZFECmW3KNxXkma3NKDUK88Km6UodRu0X98uIkQ" +
                "Cjtug1R1VCaAz3v/88c6dEFe9l53dx+BlUqLxo8fbOKzPz6zoHDPOfIU1wIDAQAB";


        // The helper is bound to the current MainActivity instance. Setup is asynchronous and its
        // result is only logged, so nothing here blocks purchase when setup fails.
        mHelper = new IabHelper(MainActivity.instance, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("app", "In-app Billing setup failed: " + result);
                } else {


                    Log.d("app", "In-app Billing is set up OK");
                }
            }

        });
        // Does nothing for a failed result or for any SKU other than remove-ads. For remove-ads it
        // does not unlock at once, but first queries the inventory again.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult res, com.melvaro.minecraftpe.minecraftpeservers.util.iab.Purchase purchase) {
                if (res.isFailure()) {
                } else if (purchase.getSku().equals(Purchase.REMOVE_ADS_SKU)) {
                    final String sku = purchase.getSku();

                    // The unlock waits in this listener, so the flag is set only once the consume
                    // reports success.
                    final IabHelper.OnConsumeFinishedListener consumeListener =
                            new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(IabResult result) {
                                    if (result.isSuccess()) {
                                        InApBilling.bought(sku);
                                    }
                                }
                            };


                    // true asks for item details as well, with a null list of extra SKUs.
                    mHelper.queryInventoryAsync(true, null,
                            new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(IabResult result,
                                                                     Inventory inventory) {
                                    if (result.isFailure()) {

                                        if (result.getResponse() == 7) {
                                            //already owned
                                            InApBilling.bought(sku); //unlock the content anyway
                                        }
                                    } else {
                                        // On success, the remove-ads purchase from the new
                                        // inventory is consumed, and consumeListener then performs
                                        // the unlock.
                                        com.melvaro.minecraftpe.minecraftpeservers.util.iab.Purchase purchase =
                                                inventory.getPurchase(Purchase.REMOVE_ADS_SKU);
                                        mHelper.consumeAsync(purchase, consumeListener);
                                    }

                                }
                            });
                }
            }
        };

    }

}
