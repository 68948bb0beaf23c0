/*
 * Sets up the app on each launch and hosts its four pages. onCreate loads the saved favourites and
 * the ads-removed flag, reads the server id to show from the starting Intent, and starts billing,
 * the constants and the background service. It registers the device when the app version has
 * changed, then builds the pager, wires each tab button to its page and finally shows the start
 * dialog. Much shared state sits in public static fields that other classes can read.
 * sendNotification is static, so it can post without an instance.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.melvaro.minecraftpe.minecraftpeservers.AnalyticsTrackers;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.io.FavouriteServers;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.services.BackgroundListener;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.util.InApBilling;
import com.melvaro.minecraftpe.minecraftpeservers.view.PreRatingDialog;
import com.melvaro.minecraftpe.minecraftpeservers.view.SurveyDialog;

/**
 * The launcher: a pager of the server list, favourites, manage and FAQ pages, reached through a
 * row of four buttons.
 */
public class MainActivity extends AppCompatActivity
{
	/**
	 * Extra of the starting Intent that asks the server list to show one server.
	 */
	public static final String EXTRA_SERVER_ID = "server_id";
	/**
	 * The channel id is used both when creating the channel and when building each notification,
	 * so the two must match.
	 */
	private static final String NOTIFICATION_CHANNEL = "servers";
	/**
	 * The start on which the rating dialog is shown.
	 */
	private static final int RATING_START = 3;
	/**
	 * Pre-incremented on each post, so ids run 1, 2, 3 and a new notification does not replace an
	 * earlier one while the process lives.
	 */
	private static int notificationId = 0;

	public static MainActivity instance;
	public static boolean adsRemoved = false;
	public static ViewPager viewPager;
	/**
	 * The server id asked for by the starting Intent, or -1 when the Intent carries no
	 * EXTRA_SERVER_ID.
	 */
	public static int search_specific = -1;
	public static int orientation;
	public static boolean canGetExtension = false;
	public static int surveyDeclines = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		AnalyticsTrackers.initialize(this);
		FavouriteServers.instance.readFile();
		// Read before showStartDialog, because the survey check there depends on adsRemoved.
		readPurchases();
		search_specific = getIntent().getIntExtra(EXTRA_SERVER_ID, -1);

		InApBilling.initialise();
		AppConstants.initialise(this);
		// BackgroundListener sends its reminder once a day passes without a start.
		getSharedPreferences("last_boot", 0).edit().putLong("last_boot", System.currentTimeMillis()).commit();
		startService(new Intent(this, BackgroundListener.class));
		registerDeviceOnce();
		HttpHelper.grabPlatformMessage(this);

		viewPager = findViewById(R.id.pager);
		// Four pages, in the same order as the tabs array below: 0 servers, 1 favourites, 2
		// manage, 3 FAQ.
		viewPager.setAdapter(new PagerAdapter(getFragmentManager(), 4));
		int[] tabs = {R.id.tabServers, R.id.tabFavourites, R.id.tabManage, R.id.tabFAQ};
		for (int i = 0; i < tabs.length; i++)
		{
			// A final copy for each pass, because the anonymous listener cannot capture the loop
			// variable i, which keeps changing.
			final int page = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					viewPager.setCurrentItem(page);
				}
			});
		}

		showStartDialog();
	}

	/**
	 * The device is registered once per app version: HttpHelper.registerDevice stores the version
	 * under the preference "1" once the backend has taken it.
	 */
	private void registerDeviceOnce()
	{
		try
		{
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// The lookup returns -1 when nothing is stored, so a first install goes on to
			// register.
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("1", -1) != versionCode)
			{
				String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				HttpHelper.registerDevice(this, deviceId, "Android " + Build.VERSION.RELEASE);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			// A failed lookup of the app's own package only skips registration; the rest of
			// onCreate still runs.
			e.printStackTrace();
		}
	}

	/**
	 * Counts the starts: the rating dialog comes on the third, the survey on the other later
	 * starts while ads are not removed and the user has not declined it.
	 */
	private void showStartDialog()
	{
		SharedPreferences prefs = getSharedPreferences("starts", 0);
		// The count is saved before any dialog shows. Start 1 shows nothing and start 3 shows the
		// rating dialog. Starts 2, 4, 5 and later show the survey, but only while adsRemoved is
		// false and surveyDeclines is 0.
		int starts = prefs.getInt("starts", 0) + 1;
		prefs.edit().putInt("starts", starts).commit();
		if (starts == RATING_START)
		{
			FragmentUtil.removeFrag(this, "pre_rate");
			new PreRatingDialog().show(getFragmentManager(), "pre_rate");
		}
		else if (starts > 1 && !adsRemoved && surveyDeclines == 0)
		{
			FragmentUtil.removeFrag(this, "survey");
			new SurveyDialog().show(getFragmentManager(), "survey");
		}
	}

	private void readPurchases()
	{
		adsRemoved = getSharedPreferences("purchases", 0).getBoolean("adsRemoved", false);
	}

	public final void writePurchases()
	{
		// Writes whatever adsRemoved holds at the moment of the call, so the flag must be set
		// before calling this.
		getSharedPreferences("purchases", 0).edit().putBoolean("adsRemoved", adsRemoved).commit();
	}

	public static void disableAdvertisements(Activity activity)
	{
		// While ads are still on, nothing happens; when they are off, only the bottom banner is
		// hidden.
		if (adsRemoved)
		{
			Appodeal.hide(activity, Appodeal.BANNER_BOTTOM);
		}
	}

	public static int getScreenOrientation(Activity activity)
	{
		return activity.getResources().getConfiguration().orientation;
	}

	/**
	 * Posts a notification that opens this activity.
	 */
	public static void sendNotification(Context context, String title, String message)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from API 26 on. Creating a channel whose id already exists adds no second
		// channel, so repeating this on each post is fine.
		if (Build.VERSION.SDK_INT >= 26)
		{
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Request code 0 with UPDATE_CURRENT makes every notification share one PendingIntent that
		// opens MainActivity; FLAG_IMMUTABLE keeps its Intent from being altered when sent.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Auto-cancel removes the notification once the user taps it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
				.setSmallIcon(R.drawable.no_banner)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(open)
				.setAutoCancel(true);
		manager.notify(++notificationId, builder.build());
	}
}
