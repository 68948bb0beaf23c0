/*
 * Hosts the account tab and swaps its content between the login, registration and
 * server-management layouts inside one container. onCreateView stores itself in the static
 * instance, keeps the layout params of the layout's placeholder ViewStub, and picks a layout from
 * PagerAdapter.manageFragmentState. Each set method clears the container and inflates its layout
 * through a fresh ViewStub that uses those params. It then creates a plain holder object
 * (LoginFragment, RegisterFragment or ManageServersFragment), binds the holder's fields and click
 * listeners, and reports a screen view to analytics. The set methods depend on instance and on the
 * saved params, so they can run only after onCreateView.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvaro.minecraftpe.minecraftpeservers.AnalyticsTrackers;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.util.Keyboard;

/**
 * A placeholder fragment containing a simple view.
 */
public final class ManageServersPlaceholder extends Fragment
{
	/**
	 * Static handle that the set methods, the row adapter and the click listeners use to reach the
	 * activity; it points at the fragment whose view was created most recently.
	 */
	public static ManageServersPlaceholder instance;
	public LoginFragment loginFragment;
	public RegisterFragment registerFragment;
	public ManageServersFragment manageServersFragment;

	/**
	 * Layout params copied from the original placeholder stub and reused for each replacement
	 * stub, because that stub is cleared along with the rest of the container.
	 */
	private ViewGroup.LayoutParams params;
	/**
	 * The container whose children the set methods swap.
	 */
	private RelativeLayout layout;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Pan mode keeps the focused text field visible when the keyboard opens by shifting the
		// window instead of resizing it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View rootView = inflater.inflate(R.layout.manage_servers_placeholder, container, false);

		layout = rootView.findViewById(R.id.manageContainer);

		// Set before any set method runs, because they all call instance.getActivity().
		instance = this;

		ViewStub intro = rootView.findViewById(R.id.viewStub);
		// Read before setLogin, setRegister or setManage clears the container, which removes this
		// stub.
		params = intro.getLayoutParams();

		// Any state other than LOGIN or REGISTER shows the management screen.
		if (PagerAdapter.manageFragmentState == PagerAdapter.ManageFragmentState.LOGIN)
		{
			setLogin();
		}
		else if (PagerAdapter.manageFragmentState == PagerAdapter.ManageFragmentState.REGISTER)
		{
			setRegister();
		}
		else
		{
			setManage();
		}

		return rootView;
	}

	public final void setLogin()
	{
		// Drops the previous screen; addView below then adds the new stub in its place.
		layout.removeAllViewsInLayout();
		ViewStub s = new ViewStub(getActivity());
		s.setLayoutParams(params);
		s.setLayoutResource(R.layout.login_fragment);
		layout.addView(s);
		// Inflating replaces the stub with the layout's root view, which is returned and used for
		// every lookup below.
		View inflated = s.inflate();
		loginFragment = new LoginFragment();

		// keyboardDismiss is applied to the two surrounding views and to both text fields.
		Keyboard.keyboardDismiss(inflated.findViewById(R.id.login_activity_view1), instance.getActivity());
		Keyboard.keyboardDismiss(inflated.findViewById(R.id.login_activity_view3), instance.getActivity());
		loginFragment.usernameField = inflated.findViewById(R.id.usernameLoginField);
		loginFragment.passwordField = inflated.findViewById(R.id.passwordLoginField);
		Keyboard.keyboardDismiss(loginFragment.usernameField, instance.getActivity());
		Keyboard.keyboardDismiss(loginFragment.passwordField, instance.getActivity());
		inflated.findViewById(R.id.loginButton).setOnClickListener(new LoginSubmitListener(loginFragment));
		inflated.findViewById(R.id.registerButton).setOnClickListener(new RegisterButtonListener(loginFragment));
		inflated.findViewById(R.id.forgot_pass_button).setOnClickListener(new ShowRegisterListener(loginFragment));
		inflated.findViewById(R.id.forgotpassclosebutton).setOnClickListener(new HideRegisterListener(loginFragment));
		inflated.findViewById(R.id.requestPassChangeButton).setOnClickListener(new ForgotPasswordListener(loginFragment, inflated));
		loginFragment.forgotPasswordView = inflated.findViewById(R.id.forgot_pass_view);
		// The forgot-password panel starts hidden; the buttons that open and close it are wired
		// just above.
		loginFragment.forgotPasswordView.setVisibility(View.INVISIBLE);
		// Published statically only after all of its fields are bound.
		LoginFragment.instance = loginFragment;

		//GA
		try
		{
			Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
			t.setScreenName("Login Activity");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Shows the bottom banner ad each time the login layout is built.
		AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, instance.getActivity());
	}

	public final void setRegister()
	{
		layout.removeAllViewsInLayout();
		ViewStub s = new ViewStub(getActivity());
		s.setLayoutParams(params);
		s.setLayoutResource(R.layout.register_fragment);
		layout.addView(s);
		View inflated = s.inflate();
		registerFragment = new RegisterFragment();

		Keyboard.keyboardDismiss(inflated, instance.getActivity());
		Keyboard.keyboardDismiss(inflated.findViewById(R.id.register_activity_view1), instance.getActivity());
		Keyboard.keyboardDismiss(inflated.findViewById(R.id.login_activity_view4), instance.getActivity());
		registerFragment.usernameField = inflated.findViewById(R.id.registerUsernameField);
		registerFragment.emailField = inflated.findViewById(R.id.registerEmailField);
		registerFragment.emailConfirmField = inflated.findViewById(R.id.confirmEmailField);
		registerFragment.passwordField = inflated.findViewById(R.id.registerPasswordField);
		inflated.findViewById(R.id.registerButton).setOnClickListener(new RegisterFragmentSubmitListener(registerFragment));
		inflated.findViewById(R.id.registerCancelButton).setOnClickListener(new RegisterFragmentCloseListener(registerFragment));

		//GA
		try
		{
			Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
			t.setScreenName("Register Activity");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The register screen shows the banner only when APPODEAL_ACTIVE is set.
		if (AppConstants.APPODEAL_ACTIVE)
		{
			AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, instance.getActivity());
		}
	}

	public final void setManage()
	{
		layout.removeAllViewsInLayout();
		ViewStub s = new ViewStub(getActivity());
		s.setLayoutParams(params);
		s.setLayoutResource(R.layout.manage_servers_fragment);
		layout.addView(s);
		View inflated = s.inflate();
		// A new holder is made each time, so the adapter and list of an earlier management screen
		// are not reused.
		manageServersFragment = new ManageServersFragment();

		manageServersFragment.listView = inflated.findViewById(R.id.myServersList);
		manageServersFragment.addServerButton = inflated.findViewById(R.id.addServerButton);
		manageServersFragment.addServerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				Intent intent = new Intent(instance.getActivity(), AddServerActivity.class);
				instance.startActivity(intent);
			}
		});
		manageServersFragment.editPassButton = inflated.findViewById(R.id.modifyPassButton);
		manageServersFragment.editPassButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				Intent intent = new Intent(instance.getActivity(), ChangePasswordActivity.class);
				instance.startActivity(intent);
			}
		});
		manageServersFragment.logoutButton = inflated.findViewById(R.id.logoutButton);
		manageServersFragment.logoutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				// The state is updated first, so that a later onCreateView also opens the login
				// layout.
				PagerAdapter.manageFragmentState = PagerAdapter.ManageFragmentState.LOGIN;
				instance.setLogin();
			}
		});

		// Show the loading dialog until the user's servers have arrived
		FragmentUtil.removeFrag(instance.getActivity(), "manage_load");
		// Shown under the same tag that was passed to removeFrag just before, and dismissed in
		// onServersLoaded once the rows have been added.
		manageServersFragment.spinner.show(instance.getActivity().getFragmentManager(), "manage_load");

		// A zero-length array gives an adapter with no rows; onServersLoaded adds the rows later.
		ManageServersFragment.KeyValueHolderMyServer[] servers = new ManageServersFragment.KeyValueHolderMyServer[0];
		manageServersFragment.adapter = manageServersFragment.new ServerDetailAdapter(instance.getActivity(), servers);
		manageServersFragment.listView.setAdapter(manageServersFragment.adapter);
		// Issued last, because the adapter and spinner that onServersLoaded uses must already
		// exist.
		HttpHelper.getMyServers(manageServersFragment, Session.currentSession.getUsername(), Session.currentSession.getKey());

		//GA
		try
		{
			Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
			// The screen name here is the holder class's simple name, ManageServersFragment.
			t.setScreenName(manageServersFragment.getClass().getSimpleName());
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onResume()
	{
		// Only defers to Fragment; the chosen layout is kept across a resume and is rebuilt only
		// by onCreateView or the set methods.
		super.onResume();
	}

}
