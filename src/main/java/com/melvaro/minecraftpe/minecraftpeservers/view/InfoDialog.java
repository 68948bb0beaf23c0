/*
 * Builds an AlertDialog from the public fields title, message and type, which the caller sets
 * before showing the fragment. Type 1 picks the alert icon and any other value the info icon. The
 * single button only dismisses the dialog.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melvaro.minecraftpe.minecraftpeservers.R;

/**
 * Shows a title and a message with a close button. Type 1 is a warning.
 */
public final class InfoDialog extends DialogFragment {

    /**
     * Plain fields rather than fragment arguments: a fragment that the system re-creates starts
     * with them null and 0.
     */
    public String title;
    public String message;
    public int type;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(type == 1 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
        dialog.setPositiveButton(getResources().getString(R.string.close), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        return dialog.create();
    }
}
