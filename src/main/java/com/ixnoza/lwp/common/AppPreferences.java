/*
 * Tracks app launches in SharedPreferences to decide when to show full-screen ads and a rate
 * prompt. The constructor increments the launch counter and saves it. It then loads when each ad
 * was last shown, the next launch for the prompt, and whether the prompt was answered today;
 * thresholds come from RemoteSettings. The show methods compare these values, and the shown and
 * save methods record results for later launches.
 */
package com.ixnoza.lwp.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPreferences {
	private static String COUNT = "launch_count";
	private static String NEXT = "next_show_count";
	private static String SHOW_DATE = "show_date";
	private static String FULL_SCREEN_START_AD_SHOWN_ON = "full_screen_start_ad_shown";
	private static String FULL_SCREEN_STOP_AD_SHOWN_ON = "full_screen_stop_ad_shown";
	private SharedPreferences prefs;
	private int launchCount;
	private int fullScreenStartAdLastShown;
	private int fullScreenStopAdLastShown;
	private int nextShowCount;
	private boolean shownToday = false;
	Settings settings = null;

	public AppPreferences(Context context, String sharedPreferencesName) {
		prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		// Each construction counts as one launch, so creating two instances in one launch raises
		// the count twice.
		launchCount = prefs.getInt(COUNT, 0) + 1;
		prefs.edit().putInt(COUNT, launchCount).commit();

		fullScreenStartAdLastShown = prefs.getInt(FULL_SCREEN_START_AD_SHOWN_ON, 0);
		fullScreenStopAdLastShown = prefs.getInt(FULL_SCREEN_STOP_AD_SHOWN_ON, 0);

		// With the default 9, the prompt can first appear on the ninth launch of a fresh install.
		nextShowCount = prefs.getInt(NEXT, 9);

		String dateString = prefs.getString(SHOW_DATE, "");
		shownToday = dateString.equals(getStringDate());

		this.settings = RemoteSettings.getInstance().getSettings();

	}

	public String getFullScreenAdUnitId() {
		return settings.fullScreenAdUnitId;
	}

	public boolean showStartFullScreenAd() {
		// A frequency of 0 turns the ad off; otherwise, with frequency 3 and the ad last shown at
		// launch 4, it shows again from launch 7.
		return (settings.fullScreenAdFrequencyOnOpen != 0 ) && (launchCount - this.fullScreenStartAdLastShown >= settings.fullScreenAdFrequencyOnOpen);
	}
	
	
	public boolean showStopFullScreenAd() {
		return (settings.fullScreenAdFrequencyOnClose != 0 ) && (launchCount - this.fullScreenStopAdLastShown >= settings.fullScreenAdFrequencyOnClose);
	}
	
	
	public void fullScreenStartAdShown() {
		prefs.edit().putInt(FULL_SCREEN_START_AD_SHOWN_ON, this.launchCount).commit();
	}
	
	public void fullScreenStopAdShown() {
		prefs.edit().putInt(FULL_SCREEN_STOP_AD_SHOWN_ON, this.launchCount).commit();
	}
	
	

	public boolean showRatePopup() {
		// -1 is the marker written by saveRateResponse and turns the prompt off for good.
		if(nextShowCount == -1 )
			return false;
		return !this.shownToday && this.launchCount >= this.nextShowCount;
	}

	public void saveNoResponse() {
		int nextCount = launchCount + settings.rateMeNoCountIncrement;
		save(nextCount);
	}

	public void saveRateResponse() {
		save(-1);
	}

	public void saveLaterResponse() {
		int nextCount = launchCount + settings.rateMeLaterIncrement;
		save(nextCount);
	}

	private void save(int nextShowCount) {
		prefs.edit().putInt(NEXT, nextShowCount).commit();
		prefs.edit().putString(SHOW_DATE, getStringDate()).commit();
	}

	@SuppressLint("SimpleDateFormat")
	private String getStringDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
