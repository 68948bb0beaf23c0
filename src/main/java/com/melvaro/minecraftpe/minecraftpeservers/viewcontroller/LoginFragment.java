/*
 * Shared state for the login screen's click listeners: the loading dialog, the forgot-password
 * panel and the credential fields.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.view.View;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

public final class LoginFragment {
	/**
	 * Static reference kept so other code can reach the login screen.
	 */
	public static LoginFragment instance;
	public LoadingDialog spinner = new LoadingDialog();
	public View forgotPasswordView;
	TextView usernameField;
	TextView passwordField;
}
