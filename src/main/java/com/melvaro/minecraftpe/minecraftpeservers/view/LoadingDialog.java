/*
 * Builds an untitled progress dialog that shows the localized loading message, marked not
 * cancelable so it stays until code dismisses it.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.melvaro.minecraftpe.minecraftpeservers.R;

public final class LoadingDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(this.getActivity());
        setStyle(STYLE_NO_TITLE, getTheme());
        Resources resources = getResources();
        dialog.setMessage(resources.getString(R.string.loading));
        dialog.setCancelable(false);
        return dialog;
    }
}
