/*
 * Preference row that shows an ad banner. The row's key suffix picks one of the ad unit ids from
 * RemoteSettings. When the app is locked and an id applies, a banner is created, a load is
 * requested, and the banner is placed in a full-size container.
 */
package com.ixnoza.lwp.common;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdmobPreference extends Preference {

	public AdmobPreference(Context context) {
		super(context, null);
	}

	public AdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Settings settings = RemoteSettings.getInstance().getSettings();

		String key = this.getKey();
		String adUnitId = "";
		// Keys matching none of the suffixes keep the empty id, which stops the ad from being
		// created below.
		if (key.endsWith("open")) {
			adUnitId = settings.openAdUnitId;
		} else if (key.endsWith("settings1")) {
			adUnitId = settings.settingsAd1UnitId;
		} else if (key.endsWith("settings2")) {
			adUnitId = settings.settingsAd2UnitId;
		}

		LinearLayout adContainer = new LinearLayout(getContext());

		// An empty container is still returned when the app is unlocked or no id applies, so the
		// row shows no ad.
		if (!SettingsHelper.unlocked(getContext()) && !adUnitId.equals("")) {
			// The preference's context must be an Activity, or this cast throws.
			AdView adView = new AdView((Activity) getContext(), AdSize.BANNER, adUnitId);

			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);

			adContainer.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		return adContainer;
	}

}
