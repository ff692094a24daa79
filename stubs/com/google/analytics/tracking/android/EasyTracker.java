package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Analytics v2 (not served by any registry here): activity starts and stops
 * are only logged.
 */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void activityStart(Activity activity) {
		Log.d(getClass().getName(), "start: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(getClass().getName(), "stop: " + activity.getClass().getName());
	}
}
