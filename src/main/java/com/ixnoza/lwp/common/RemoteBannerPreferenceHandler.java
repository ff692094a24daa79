/*
 * Forwards messages to a RemoteBannerPreference held only weakly, so a pending handler does not
 * keep it alive; messages that arrive after it is collected are dropped.
 */
package com.ixnoza.lwp.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RemoteBannerPreferenceHandler extends Handler {
	private final WeakReference<RemoteBannerPreference> mRemoteBannerPreference;

	public RemoteBannerPreferenceHandler(RemoteBannerPreference pref) {
		mRemoteBannerPreference = new WeakReference<RemoteBannerPreference>(pref);
	}

	@Override
	public void handleMessage(Message msg) {
		RemoteBannerPreference pref = mRemoteBannerPreference.get();
		if (pref != null)
			pref.handleMessage(msg);
	}
}
