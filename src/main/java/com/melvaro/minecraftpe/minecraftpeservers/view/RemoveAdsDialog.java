/*
 * Offers three choices for the remove-ads product. Purchase starts the billing flow through
 * InApBilling. Restore asks the shared helper for owned items and unlocks if the remove-ads
 * purchase is among them. Back returns the pager to its first page. Restore reports its outcome
 * with a toast, and it also covers a missing helper and any thrown exception.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.util.InApBilling;
import com.melvaro.minecraftpe.minecraftpeservers.util.Purchase;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.IabHelper;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.IabResult;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.Inventory;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ToastUtil;

@SuppressLint("ValidFragment")
public final class RemoveAdsDialog extends DialogFragment {

    @SuppressLint("ValidFragment")
    public RemoveAdsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Remove Ads");
        builder.setMessage("Would you like to purchase remove ads?");
        // InApBilling.purchase does nothing when ads are already removed, so this button starts no
        // flow in that case.
        builder.setPositiveButton("Purchase Remove ads", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                InApBilling.purchase();
            }
        });
        builder.setNegativeButton("Restore Purchases", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The helper is null until InApBilling.initialise runs, so restore reports the
                    // failure with a toast instead of throwing.
                    if (InApBilling.mHelper == null) {
                        ToastUtil.createToast("Unable to start google billing.", getActivity());
                    } else {
                        // The query is asynchronous and the reply may come after the dialog has
                        // detached, so each branch checks getActivity before acting.
                        InApBilling.mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {

                            public void onQueryInventoryFinished(IabResult result,
                                                                 Inventory inv) {
                                // Ownership depends only on whether the inventory holds a
                                // remove-ads purchase. Unlike the purchase path, nothing is
                                // consumed here.
                                if (inv.getPurchase(Purchase.REMOVE_ADS_SKU) != null) {
                                    if (getActivity() != null) {
                                        // bought is skipped as well once the dialog has detached,
                                        // so a late reply neither unlocks nor toasts.
                                        InApBilling.bought(Purchase.REMOVE_ADS_SKU);
                                        ToastUtil.createToast("Purchase Restored!", getActivity());
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ToastUtil.createToast("Nothing to restore", getActivity());
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    ToastUtil.createToast("Unable to start google billing.", getActivity());
                }
            }
        });
        final Resources resources = getResources();
        builder.setNeutralButton(resources.getString(R.string.back),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.viewPager.setCurrentItem(0);
                        dialog.dismiss();
                    }

                });

        return builder.create();
    }

}
