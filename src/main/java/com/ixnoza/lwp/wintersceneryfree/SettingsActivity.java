/*
 * Runs the live wallpaper's settings screen over a named preferences file, adding a rating popup,
 * full-screen ads, a screenshot action, live theme switching and a locket-image flow. onCreate
 * binds the preferences file, inflates the XML, builds AppPreferences, wires the popup and click
 * handlers, and starts whichever ad loads AppPreferences allows. Picking a locket image takes two
 * activity results: the gallery pick starts a crop app that writes a temporary file on external
 * storage, and the crop result masks that file into a PNG in private storage. The static
 * popupWindow is shared by init, onPause and onKeyDown.
 */
package com.ixnoza.lwp.wintersceneryfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.ixnoza.lwp.LocketPreferences;
import com.ixnoza.lwp.common.AppPreferences;
import com.ixnoza.lwp.common.RemoteSettings;
import com.ixnoza.lwp.common.ScreenshotHandler;
import com.ixnoza.lwp.common.SettingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, AdListener {

	/**
	 * Name of the SharedPreferences file; onCreate binds the preference manager to it and the
	 * listener, theme lookup and remote settings all use it, so they all touch the same store.
	 */
	public static final String PREFS_NAME = "com.ixnoza.lwp.wintersceneryfree";
	
	/**
	 * Static and null until the rate popup is first built, so every user checks for null before
	 * dismissing it.
	 */
	public static PopupWindow popupWindow = null;

	private AppPreferences prefs = null;

	/**
	 * Loaded in onCreate only when AppPreferences allows it, and shown from onReceiveAd as soon as
	 * it arrives.
	 */
	private InterstitialAd startInterstitial = null;

	/**
	 * Loaded in onCreate when allowed, but shown only from onBackPressed and only if it has
	 * finished loading by then.
	 */
	private InterstitialAd stopInterstitial = null;

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the popup from staying on screen after the activity leaves the
		// foreground.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
		// While the popup is showing, Back only closes it and returns false, so the activity stays
		// open; any other case goes to the normal key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
	}

	private void init() {
		// The popup needs a laid-out anchor view, so showing it waits for the content view's first
		// global layout.
		if (prefs.showRatePopup()) {
			final View content = findViewById(android.R.id.content);
			content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// The listener removes itself first, so the popup is built and shown only once
					// even though layout passes repeat.
					content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView = inflater.inflate(R.layout.rate_me, null, false);
					popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupView.findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (Service.mTracker != null) {
								Service.mTracker.sendEvent("settings", "rate", "rate", 1L);
							}
							FlurryAgent.logEvent("rate_popup__rate");
							// Each of the three buttons records a different response through
							// AppPreferences before dismissing the popup.
							prefs.saveRateResponse();
							popupWindow.dismiss();
							Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_uri)));
							// NO_HISTORY keeps the opened rating page out of the back stack, and
							// CLEAR_WHEN_TASK_RESET drops it when the task is reset.
							rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							startActivity(rateIntent);
						}
					});
					popupView.findViewById(R.id.button_rate_no).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (Service.mTracker != null) {
								Service.mTracker.sendEvent("settings", "rate", "no", 1L);
							}
							FlurryAgent.logEvent("rate_popup__no");
							prefs.saveNoResponse();
							popupWindow.dismiss();
						}
					});
					popupView.findViewById(R.id.button_rate_later).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (Service.mTracker != null) {
								Service.mTracker.sendEvent("settings", "rate", "later", 1L);
							}
							FlurryAgent.logEvent("rate_popup__later");
							prefs.saveLaterResponse();
							popupWindow.dismiss();
						}
					});
					popupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
				}
			});
		}
		// Captured because inside the anonymous listener this refers to the listener, not the
		// activity.
		final SettingsActivity activity = this;
		Preference p = this.findPreference("send_screenshot");
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ScreenshotHandler sh = new ScreenshotHandler();
				// Whatever ScreenshotHandler.process returns becomes the click's handled flag.
				return sh.process(activity, preference.getContext(), (ViewGroup) findViewById(android.R.id.content));
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The stop ad runs after super.onBackPressed has started finishing the activity, and only
		// if it is already loaded; AppPreferences is told before it is shown.
		if (stopInterstitial != null && stopInterstitial.isReady()) {
			prefs.fullScreenStopAdShown();
			stopInterstitial.show();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before addPreferencesFromResource, so the inflated preferences read and write
		// PREFS_NAME instead of the default file.
		this.getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
		// Defaults are checked before the XML is inflated.
		SettingsHelper.checkDefaults(this);
		this.addPreferencesFromResource(R.xml.preferences);

		prefs = new AppPreferences(this, SettingsActivity.class.getName());
		// Runs after inflation and after prefs is set, because init looks up preferences and calls
		// prefs.
		init();

		// Both interstitials use this one unit id.
		String fullScreenAdUnitId = prefs.getFullScreenAdUnitId();

		if (prefs.showStartFullScreenAd()) {
			AdRequest adRequest = new AdRequest();
			startInterstitial = new InterstitialAd(this, fullScreenAdUnitId);
			startInterstitial.loadAd(adRequest);
			// onReceiveAd tells the two ads apart by identity, so one listener serves both.
			startInterstitial.setAdListener(this);
		}

		if (prefs.showStopFullScreenAd()) {
			AdRequest adRequest = new AdRequest();
			stopInterstitial = new InterstitialAd(this, fullScreenAdUnitId);
			stopInterstitial.loadAd(adRequest);
			stopInterstitial.setAdListener(this);
		}

		Preference p = this.findPreference("insert_locket_image");
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				EasyTracker.getTracker().sendEvent("preferences", "lockets", "customize", 1L);

				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, SELECT_LOCKET_IMAGE_FROM_FILE);
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local SharedPreferences hides the AppPreferences field; the listener it registers
		// is removed again in onStop.
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String prefs_theme = getResources().getString(R.string.prefs_theme);
		// Only a change to the theme key rebuilds the screen; other keys are ignored here.
		if (key.equals(prefs_theme)) {
			String value = prefs.getString(prefs_theme, "default");
			SettingsHelper.applyTheme(this, value);
			// Clearing the screen and re-adding the XML rebuilds every preference, so the newly
			// applied theme takes effect while the screen is open; the rebuilt rows get the old
			// rows' click listeners.
			Preference.OnPreferenceClickListener screenshot = findPreference("send_screenshot").getOnPreferenceClickListener();
			Preference.OnPreferenceClickListener locket = findPreference("insert_locket_image").getOnPreferenceClickListener();
			this.setPreferenceScreen(null);
			this.addPreferencesFromResource(R.xml.preferences);
			findPreference("send_screenshot").setOnPreferenceClickListener(screenshot);
			findPreference("insert_locket_image").setOnPreferenceClickListener(locket);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		final SettingsActivity activity = this;
		// Remote settings load on a background thread on every start, into the same PREFS_NAME
		// file.
		new Thread(new Runnable() {
			public void run() {
				RemoteSettings.getInstance().load(activity, PREFS_NAME, getString(R.string.remoteSettingsUrl));
			}
		}).start();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sets a static flag on Renderer each time the settings screen stops.
		Renderer.reload = true;
		SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		sp.unregisterOnSharedPreferenceChangeListener(this);

		String prefs_theme = getResources().getString(R.string.prefs_theme);
		// Reads the current theme, falling back to "default", only to report it as an analytics
		// event.
		String value = sp.getString(prefs_theme, "default");
		EasyTracker.getTracker().sendEvent("preferences", "themes", "theme #" + value, 1L);
		EasyTracker.getInstance().activityStop(this);
	}

	private Uri mImageCaptureUri = null;
	
	/**
	 * Request code for the gallery pick; its result starts the crop step.
	 */
	private static final int SELECT_LOCKET_IMAGE_FROM_FILE = 3;

	/**
	 * Request code for the crop step; its result is masked and cached.
	 */
	private static final int PROCESS_LOCKET = 2;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceiveAd(Ad ad) {
		// Only the start ad is shown on arrival; the stop ad waits for Back.
		if (ad == startInterstitial) {
			prefs.fullScreenStartAdShown();
			startInterstitial.show();
		}
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	public void onLeaveApplication(Ad ad) {
	}

	public void onPresentScreen(Ad ad) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Results that come with no Intent are ignored; resultCode is not checked.
		if (imageReturnedIntent != null) {
			switch (requestCode) {
			

			case PROCESS_LOCKET:
				Resources res = getResources();
				
				
			    FileOutputStream fos = null;
				try {
					String mask_file = res.getString(R.string.locket_mask_file);
					// The same path that crop passes to the crop app as EXTRA_OUTPUT.
					String filePath = Environment.getExternalStorageDirectory() + "/" + "temporary_holder.jpg";
					Bitmap photo = BitmapFactory.decodeFile(filePath);
					InputStream maskStream = getAssets().open(mask_file);
					Bitmap mask = BitmapFactory.decodeStream(maskStream);
					maskStream.close();
					// Only widths are compared: a 200x200 photo with a 256x256 mask is scaled to
					// 256x256, while a wider photo is drawn unscaled from the top-left and clipped
					// to the mask's size.
					if (photo.getWidth() < mask.getWidth()) {
						Bitmap b = photo;
						photo = Bitmap.createScaledBitmap(photo, mask.getWidth(), mask.getHeight(), false);
						// createScaledBitmap may return the same object, so the old bitmap is
						// recycled only when a new one was made.
						if (b != photo) {
							b.recycle();
						}
					}
					// keep only the photo pixels covered by the mask
					Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// DST_IN keeps the photo pixels already drawn and multiplies their alpha by
					// the mask's alpha, so fully transparent mask areas become transparent and
					// opaque ones stay unchanged.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvas.drawBitmap(photo, 0, 0, null);
					canvas.drawBitmap(mask, 0, 0, paint);
					fos = this.openFileOutput(LocketPreferences.CACHE_FILE_NAME, Context.MODE_PRIVATE);
					// PNG keeps the alpha from masking; being lossless, it ignores the quality
					// value of 75.
					result.compress(Bitmap.CompressFormat.PNG, 75, fos);
					// The temporary file is deleted only when every step above succeeds.
					new File(filePath).delete();
				} catch (Exception e) {
					// Any failure is printed and leaves the previously cached locket file as it
					// was.
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
						}	
					}
				}
				break;

			case SELECT_LOCKET_IMAGE_FROM_FILE:
				mImageCaptureUri = imageReturnedIntent.getData();
				int w = getResources().getInteger(R.integer.object_mask_width);
				int h = getResources().getInteger(R.integer.object_mask_height);
				// The mask's width and height give both the crop's aspect ratio and its output
				// size, so the cropped image matches the mask.
				crop(w, h, 1, 1, PROCESS_LOCKET);
				break;

			}
		}
	}

	private void crop(int w, int h, int x, int y, int process) {
		// start cropping activity for pre-acquired image saved on the device
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();

		// With no app able to handle the crop action, the user gets a toast and the locket flow
		// ends here.
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();

			return;
		} else {
			intent.setData(mImageCaptureUri);

			intent.putExtra("return-data", true);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", w);
			intent.putExtra("aspectY", h);
			intent.putExtra("outputX", w);
			intent.putExtra("outputY", h);

			// This intent, not the one above, is the one started; it names data and type together.
			Intent i = new Intent("com.android.camera.action.CROP");

			i.setDataAndType(mImageCaptureUri, "image/*");
			i.putExtra("crop", "true");
			i.putExtra("aspectX", w);
			i.putExtra("aspectY", h);
			i.putExtra("outputX", w);
			i.putExtra("outputY", h);

			File f = new File(Environment.getExternalStorageDirectory(), "/" + "temporary_holder.jpg");
			try {
				// The empty file is created up front so the crop app has a target to write into; a
				// failure is only logged.
				f.createNewFile();
			} catch (IOException ex) {
				Log.e("io", ex.getMessage());
			}

			Uri uri = Uri.fromFile(f);

			// The crop app writes its result to this file, and the PROCESS_LOCKET branch reads it
			// back from the same path.
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(i, process);
		}
	}

}
