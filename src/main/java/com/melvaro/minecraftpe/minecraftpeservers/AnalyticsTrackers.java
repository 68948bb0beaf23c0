/*
 * Process-wide holder that builds analytics trackers lazily. initialize stores one instance from a
 * Context and ignores later calls. getInstance returns that instance, or throws if initialize has
 * not run yet. get creates a target's tracker on its first request and hands back the same one
 * afterwards.
 */
package com.melvaro.minecraftpe.minecraftpeservers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one analytics tracker per target. MainActivity initialises it before any screen reads it.
 */
public final class AnalyticsTrackers
{
	public enum Target
	{
		APP
	}

	private static AnalyticsTrackers instance;

	private final Context context;
	private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();

	private AnalyticsTrackers(Context context)
	{
		// Only the application context is kept, so the holder does not keep a reference to the
		// activity passed to initialize.
		this.context = context.getApplicationContext();
	}

	public static synchronized void initialize(Context context)
	{
		if (instance == null)
		{
			instance = new AnalyticsTrackers(context);
		}
	}

	public static synchronized AnalyticsTrackers getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException("AnalyticsTrackers.initialize() is called from MainActivity first");
		}
		return instance;
	}

	public final synchronized Tracker get(Target target)
	{
		if (!trackers.containsKey(target))
		{
			trackers.put(target, GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id)));
		}
		return trackers.get(target);
	}
}
