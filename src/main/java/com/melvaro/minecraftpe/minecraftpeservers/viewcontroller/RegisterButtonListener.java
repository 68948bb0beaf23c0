/*
 * Switches the manage tab to the registration screen by recording the REGISTER state in
 * PagerAdapter and then calling setRegister on the placeholder singleton.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.view.View;

final class RegisterButtonListener implements View.OnClickListener {
	final LoginFragment loginFragment;
	
	RegisterButtonListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public final void onClick(View v) {
		// Static and shared, so the state outlives this listener.
		PagerAdapter.manageFragmentState = PagerAdapter.ManageFragmentState.REGISTER;
		ManageServersPlaceholder.instance.setRegister();
	}
}
