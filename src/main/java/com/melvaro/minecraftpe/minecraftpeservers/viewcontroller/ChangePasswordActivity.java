/*
 * Screen that checks both password fields are non-empty and reports every missing one in a single
 * toast. It then shows a spinner and passes the old and new passwords, with the current session's
 * key and username, to HttpHelper.changePassword. Nothing in this class handles the reply or hides
 * the spinner.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.util.Keyboard;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

/**
 * Changes the logged-in user's password.
 */
public class ChangePasswordActivity extends AppCompatActivity
{
	public LoadingDialog spinner = new LoadingDialog();
	EditText oldPasswordField;
	EditText newPasswordField;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// Touching anywhere in the container hides the soft keyboard.
		Keyboard.keyboardDismiss(findViewById(R.id.changePasswordContainer), this);

		oldPasswordField = findViewById(R.id.oldPasswordField);
		newPasswordField = findViewById(R.id.newPasswordField);

		findViewById(R.id.changePasswordButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldPassword = oldPasswordField.getText().toString();
				String newPassword = newPasswordField.getText().toString();
				String errorMessage = "";
				if (oldPassword.length() <= 0)
				{
					// The first message comes from a string resource, while the second one is a
					// literal.
					errorMessage += getResources().getString(R.string.enter_password) + "\n";
				}
				if (newPassword.length() <= 0)
				{
					errorMessage += "Please enter a new password.\n";
				}
				if (!errorMessage.equals(""))
				{
					ToastUtil.createToast(errorMessage, ChangePasswordActivity.this);
					return;
				}

				// A spinner left under this tag by an earlier click is removed before the same
				// instance is shown again.
				FragmentUtil.removeFrag(ChangePasswordActivity.this, "change_password_loading");
				spinner.show(getFragmentManager(), "change_password_loading");
				// Session.currentSession is read at the moment of the click.
				HttpHelper.changePassword(ChangePasswordActivity.this, oldPassword, newPassword,
						Session.currentSession.getKey(), Session.currentSession.getUsername());
			}
		});

		findViewById(R.id.changePasswordBackButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
