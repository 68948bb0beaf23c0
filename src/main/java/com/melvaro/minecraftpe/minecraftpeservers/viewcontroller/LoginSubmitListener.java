package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;

/**
 * Hides the keyboard for both fields and drops their focus before reading them, so the inputs are
 * settled when the request starts.
 */
final class LoginSubmitListener implements View.OnClickListener {
	final LoginFragment loginFragment;
	
	LoginSubmitListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)ManageServersPlaceholder.instance.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(loginFragment.usernameField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(loginFragment.passwordField.getWindowToken(), 0);
		loginFragment.usernameField.clearFocus();
		loginFragment.passwordField.clearFocus();
		String username = 
				loginFragment.usernameField.getText()
					.toString();
		String password = 
				loginFragment.passwordField.getText()
					.toString();
		// Stays the literal empty string unless a message is appended, which the check below
		// relies on.
		String error = "";

		// Each missing field adds its own line, e.g. an empty username with password "x" gives
		// only the enter_username message.
		if(username.length() <= 0){
			error = ManageServersPlaceholder.instance.getResources().getString(R.string.enter_username)+"\n";
		}
		if(password.length() <= 0){
			error += ManageServersPlaceholder.instance.getResources().getString(R.string.enter_password)+"\n";
		}
		// Any message means a toast and no network call; otherwise the spinner is shown and
		// HttpHelper.generateSessionKey receives the trimmed-of-nothing raw username and password.
		if(error != ""){
			ToastUtil.createToast(error, ManageServersPlaceholder.instance.getActivity());
		}else{
			FragmentUtil.removeFrag(ManageServersPlaceholder.instance.getActivity(), "loading_login");
			loginFragment.spinner.show(ManageServersPlaceholder.instance.getActivity().getFragmentManager(), "loading_login");
			HttpHelper.generateSessionKey(loginFragment, username, password);
		}
	}
}
