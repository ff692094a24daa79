package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the old AdMob SDK's full-screen ad: loadAd reports it received on the main looper,
 * so a listener set right after loadAd hears of it; show only logs.
 */
public class InterstitialAd implements Ad {
	private final String mAdUnitId;
	private AdListener mListener = null;
	private boolean mReady = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Never fails here, unlike the real SDK.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mReady = true;
				if (mListener != null) {
					mListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		Log.d(getClass().getName(), "full-screen ad shown: " + mAdUnitId);
	}
}
