package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (not served by any registry here): events are only logged.
 */
public class FlurryAgent {
	public static void logEvent(String event) {
		Log.d(FlurryAgent.class.getName(), "event: " + event);
	}
}
