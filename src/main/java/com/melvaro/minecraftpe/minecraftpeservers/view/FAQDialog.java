/*
 * Shows one FAQ entry in an alert dialog: the question is the title, the answer goes into an
 * inflated text view, and one button closes it.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.servers.FAQ;

public final class FAQDialog extends DialogFragment {

    private FAQ faq;

    /**
     * Empty constructor for when the framework recreates the fragment; faq then stays null.
     */
    public FAQDialog() {
    }

    @SuppressLint("ValidFragment")
    public FAQDialog(FAQ faq) {
        this.faq = faq;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.faq_dialog, null);
        TextView tv = layout.findViewById(R.id.textmsg);
        // A recreated dialog has lost its FAQ, so a placeholder asking the user to reload is shown
        // instead of failing on null fields.
        if (faq == null) {
            faq = new FAQ("Reload", "Please reload the FAQ question.");
        }
        tv.setText(faq.answer);
        final Resources resources = getResources();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(faq.question);
        dialog.setView(layout);
        dialog.setPositiveButton(resources.getString(R.string.close), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });
        return dialog.create();
    }
}
