/*
 * Offers to disable ads in exchange for a survey. Accepting closes the dialog and shows the
 * PollFish survey. Declining closes it and raises a shared decline counter.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.pollfish.main.PollFish;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;

public final class SurveyDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
		final Resources resources = getResources();
		dialog.setTitle(resources.getString(R.string.disable_ads));
        // When canGetExtension is true the extend_disable_ads string is shown, otherwise
        // get_disable_ads.
        dialog.setMessage(MainActivity.canGetExtension?resources.getString(R.string.extend_disable_ads):resources.getString(R.string.get_disable_ads));
		dialog.setPositiveButton(resources.getString(R.string.yes_hate_ads), new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PollFish.show();
			}

		});
		dialog.setNegativeButton(resources.getString(R.string.no_thanks_love_ads), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The count lives in a static field on MainActivity, so code there can read it.
				// Nothing here saves it.
				MainActivity.surveyDeclines++;
			}
		});
		return dialog.create();
	}
}
