/*
 * Holds the registration form's four text fields and a loading dialog; close() returns the manage
 * tab to login by setting the shared state and calling setLogin.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

public final class RegisterFragment {
    TextView usernameField;
    TextView emailField;
    TextView emailConfirmField;
    TextView passwordField;

    public static void close()
    {
        PagerAdapter.manageFragmentState = PagerAdapter.ManageFragmentState.LOGIN;
        ManageServersPlaceholder.instance.setLogin();
    }

    public LoadingDialog spinner = new LoadingDialog();
}
