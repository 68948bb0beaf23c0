/*
 * Handles the register button: it hides the keyboard, clears focus on all four fields, then reads
 * and validates their text. Each failed check appends a localized message and a newline, so
 * several problems show together in one toast and no request is sent. On success it shows the
 * fragment's loading dialog under the tag "register" and passes the fragment and values to
 * HttpHelper.registerUser.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;

final class RegisterFragmentSubmitListener implements View.OnClickListener {
    /**
     * The {@link RegisterFragment} that this {@link
     * android.view.View.OnClickListener} is attached to.
     */
    final RegisterFragment fragment;

    RegisterFragmentSubmitListener(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        // Hide any possible keyboard.
        final InputMethodManager inputMethodManager =
                (InputMethodManager) ManageServersPlaceholder.instance.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed by each field's window token, one call per field.
        inputMethodManager.hideSoftInputFromWindow(fragment.usernameField.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fragment.emailField.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fragment.emailConfirmField.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fragment.passwordField.getWindowToken(), 0);

        // Clear the focus of all fields.
        fragment.usernameField.clearFocus();
        fragment.emailField.clearFocus();
        fragment.emailConfirmField.clearFocus();
        fragment.passwordField.clearFocus();


        final String username = fragment.usernameField.getText().toString();
        final String email = fragment.emailField.getText().toString();
        final String emailConfirm = fragment.emailConfirmField.getText().toString();
        final String password = fragment.passwordField.getText().toString();

        // Example: an empty username and mismatched emails give two lines, the enter_username text
        // and then the email_match text. An empty email with an empty confirmation adds only
        // enter_email, since the two still match.
        String errors = "";
        if(username.length() <= 0)
            errors += ManageServersPlaceholder.instance.getResources().getString(R.string.enter_username) + "\n";
        if(password.length() <= 0)
            errors += ManageServersPlaceholder.instance.getResources().getString(R.string.enter_password) + "\n";
        if(email.length() <= 0)
            errors += ManageServersPlaceholder.instance.getResources().getString(R.string.enter_email) + "\n";
        if(!email.equals(emailConfirm))
            errors += ManageServersPlaceholder.instance.getResources().getString(R.string.email_match) + "\n";

        if(errors != "") {
            ToastUtil.createToast(errors, ManageServersPlaceholder.instance.getActivity());
            return;
        }

        // removeFrag is given the same tag that the spinner is then shown under.
        FragmentUtil.removeFrag(ManageServersPlaceholder.instance.getActivity(), "register");
        fragment.spinner.show(ManageServersPlaceholder.instance.getActivity().getFragmentManager(), "register");


        HttpHelper.registerUser(fragment, username, password, email);
    }
}
