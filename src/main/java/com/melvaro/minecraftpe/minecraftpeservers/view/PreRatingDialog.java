/*
 * Asks for the user's opinion before any rating request. A positive answer shows RatingDialog
 * under the "rate" tag. A negative answer shows the negative_please_email string as a short toast.
 * Either button then dismisses this dialog.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;

public final class PreRatingDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Kept final so the negative button's listener can read strings after the dialog has been
        // built.
        final Resources res = getResources();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(res.getString(R.string.rate_opinion));
        dialog.setMessage(res.getString(R.string.rate_message_opinion));
        dialog.setPositiveButton(res.getString(R.string.yes_its_great), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The "rate" tag is cleared through FragmentUtil before RatingDialog is shown
                // under that same tag.
                FragmentUtil.removeFrag(MainActivity.instance, "rate");
                RatingDialog rate = new RatingDialog();
                rate.show(MainActivity.instance.getFragmentManager(), "rate");
                dialog.dismiss();
            }

        });
        dialog.setNegativeButton(res.getString(R.string.no_fuck_off), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainActivity.instance, res.getString(R.string.negative_please_email),
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        });
        return dialog.create();
    }
}
