/*
 * Click handler that makes the login fragment's forgot-password view invisible, hiding that panel.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.view.View;

final class HideRegisterListener implements View.OnClickListener {
	final LoginFragment loginFragment;
	
	HideRegisterListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public final void onClick(View v) {
		loginFragment.forgotPasswordView.setVisibility(View.INVISIBLE);
	}

}
