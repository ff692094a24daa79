/*
 * Preference row that shows a remote banner image. The constructor takes the text after the key's
 * last underscore as the banner index. getView() builds a collapsed image and registers a handler
 * with RemoteSettings. When a message arrives, handleMessage() looks up the banner, sizes the
 * image to its aspect ratio, and makes a click open the banner link.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RemoteBannerPreference extends Preference {

	protected LinearLayout mView;
	protected ImageView mImageView;
	protected String mIndex;

	public RemoteBannerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		String key = this.getKey();
		mIndex = key.substring(key.lastIndexOf('_') + 1);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		mView = new LinearLayout(getContext());

		mImageView = new ImageView(getContext());

		// Height 0 keeps the row collapsed until a banner arrives.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);

		mImageView.setLayoutParams(lp);

		mView.addView(mImageView);
		RemoteSettings.getInstance().addBannerHandler(new RemoteBannerPreferenceHandler(this));

		return mView;
	}

	public void handleMessage(Message msg) {
		RemoteSettings settings = RemoteSettings.getInstance();
		Banner banner = settings.getBanner(mIndex);
		if (banner != null && banner.getImageBmp() != null) {
			float ratio = (float) banner.getImageBmp().getHeight() / banner.getImageBmp().getWidth();

			// Height follows the current view width; e.g. a 600x150 banner on a 480-wide view
			// gives 120, and the row gets 20 more for the 10-pixel margins.
			int newHeight = (int) (this.mImageView.getWidth() * ratio);

			mImageView.setImageBitmap(banner.getImageBmp());
			mView.getLayoutParams().height = newHeight + 20;
			mImageView.getLayoutParams().height = newHeight;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 10, 0, 10);
			mImageView.setLayoutParams(lp);

			setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(banner.getLinkUrl())));
		}
	}

}
