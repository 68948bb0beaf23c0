/*
 * Validates the forgot-password email and, when one is given, hides the keyboard, shows the
 * loading dialog and passes the email to HttpHelper.forgotPassword. The screen is reached through
 * the ManageServersPlaceholder.instance singleton, so that instance must already be set and
 * attached to an activity.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;

final class ForgotPasswordListener implements View.OnClickListener {
	/**
	 * Layout that holds the forgotpassemail field; it is searched on every click, so the text is
	 * read at click time.
	 */
	final View view;
	final LoginFragment loginFragment;
	
	ForgotPasswordListener(LoginFragment loginFragment, View view) {
		this.loginFragment = loginFragment;
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		String email = ((TextView)view.findViewById(R.id.forgotpassemail)).getText().toString();
		// An empty field only shows a toast; no request is sent and no dialog is shown.
		if(email.equals("")){
			ToastUtil.createToast(ManageServersPlaceholder.instance.getResources().getString(R.string.enter_email), ManageServersPlaceholder.instance.getActivity());
		}else{
			InputMethodManager imm = (InputMethodManager)ManageServersPlaceholder.instance.getActivity().getSystemService(ManageServersPlaceholder.instance.getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.findViewById(R.id.forgotpassemail).getWindowToken(), 0);
			// Clears anything under the "loading_login" tag before the spinner is shown under that
			// same tag.
			FragmentUtil.removeFrag(ManageServersPlaceholder.instance.getActivity(), "loading_login");
			loginFragment.spinner.show(ManageServersPlaceholder.instance.getActivity().getFragmentManager(), "loading_login");
			HttpHelper.forgotPassword(loginFragment,email);
		}
	}

}
