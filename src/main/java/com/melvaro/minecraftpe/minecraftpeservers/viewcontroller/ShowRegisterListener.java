/*
 * Click handler that makes the login fragment's forgot-password view visible again.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.view.View;

final class ShowRegisterListener implements View.OnClickListener{
	final LoginFragment loginFragment;
	
	ShowRegisterListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public final void onClick(View v) {
		loginFragment.forgotPasswordView.setVisibility(View.VISIBLE);
	}

}
