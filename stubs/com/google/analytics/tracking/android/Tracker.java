package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2: events are only logged.
 */
public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(getClass().getName(), "event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
