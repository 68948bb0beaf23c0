package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.melvaro.minecraftpe.minecraftpeservers.R;

/**
 * Asks for a rating: yes opens the app's store page.
 */
public final class RatingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Resources res = getResources();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(res.getString(R.string.rate_title));
        dialog.setMessage(res.getString(R.string.rate_message));
        dialog.setPositiveButton(res.getString(R.string.rate_now), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
                // Dismissed after the store page is started, so the prompt is gone when the user
                // comes back.
                dialog.dismiss();
            }

        });
        dialog.setNegativeButton(res.getString(R.string.no_thanks), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        return dialog.create();
    }
}
