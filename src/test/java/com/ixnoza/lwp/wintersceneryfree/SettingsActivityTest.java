/*
 * Robolectric tests of the settings screen. Each test opens SettingsActivity through open(), which
 * also waits for the remote settings the screen loads on its own thread. Rows are driven by
 * building their views and clicking the option children directly, or by calling their click
 * listeners. Results are read back from the stored preference strings, from the popup the screen
 * keeps in a static field, and from the activities it starts. The areas covered are default
 * values, single- and multi-select rows, locked options, themes, the locket photo flow, screenshot
 * sharing, the rate prompt, full-screen ad frequency and banner ad rows.
 */
package com.ixnoza.lwp.wintersceneryfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.ixnoza.lwp.common.RemoteSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
	private Context context;
	/**
	 * prefs holds each chosen setting as a string, such as "2,3" for a multi-select row.
	 */
	private SharedPreferences prefs;
	/**
	 * A separate preference file named after the activity class, holding the launch and ad
	 * counters.
	 */
	private SharedPreferences launches;

	@Before
	public void setUp() throws Exception {
		// Clears the renderer, remote settings and popup left by an earlier test, so each test
		// starts like a new process.
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
		launches = context.getSharedPreferences(SettingsActivity.class.getName(), 0);
		// remote settings checked today: the first screen of the test loads them, later ones keep them
		prefs.edit().putLong("remoteSettingsLastCheck", System.currentTimeMillis()).commit();
	}

	private SettingsActivity open() throws Exception {
		// setup runs create, start and resume. The remote settings are then awaited so later rows
		// and ad decisions see them.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.awaitRemoteSettings();
		return activity;
	}

	private String stored(int key) {
		// Converts the key's resource id to its string and reads the stored value, or null if none
		// is stored.
		return prefs.getString(context.getString(key), null);
	}

	/** Taps option n (1-based) of a selector row as the list shows it. */
	private static void tap(SettingsActivity activity, Preference row, int n) {
		// Building a fresh row view each time reflects the current stored value. The R.id.ll
		// layout holds one child per option, and n - 1 turns the 1-based option number into a
		// child index.
		View view = row.getView(null, activity.getListView());
		((LinearLayout) view.findViewById(R.id.ll)).getChildAt(n - 1).performClick();
	}

	private static void clickRow(SettingsActivity activity, String key) {
		Preference row = activity.findPreference(key);
		// Calls the row's listener directly instead of a list click. A row without a listener
		// would throw a NullPointerException here.
		row.getOnPreferenceClickListener().onPreferenceClick(row);
	}

	private static Preference row(SettingsActivity activity, int key) {
		return activity.findPreference(activity.getString(key));
	}

	@Test
	public void opensWithTheDefaultThemeStoredAndShowsEveryRow() throws Exception {
		SettingsActivity activity = open();

		// The default theme stores background 1, styles "2,3,4,5,6,7" and 30 fps.
		assertEquals("1", stored(R.string.prefs_background_image));
		assertEquals("2,3,4,5,6,7", stored(R.string.prefs_heart_style_type1));
		assertEquals("30", stored(R.string.pref_key_fps));
		Preference backgroundRow = row(activity, R.string.prefs_background_image);
		View background = backgroundRow.getView(null, activity.getListView());
		// The background row offers six options.
		assertEquals(6, ((LinearLayout) background.findViewById(R.id.ll)).getChildCount());
		// the list rebinds a recycled row view
		backgroundRow.getView(background, activity.getListView());
		// Rebinding a recycled view must not add its options a second time, so the count stays at
		// 6.
		assertEquals(6, ((LinearLayout) background.findViewById(R.id.ll)).getChildCount());
		View image = activity.findPreference("settings_image").getView(null, activity.getListView());
		// The settings_image row shows a preview drawable.
		assertNotNull(((ImageView) image.findViewById(R.id.background)).getDrawable());
	}

	@Test
	public void singleSelectRowsKeepOneChoiceAndNoneTakesItsPlace() throws Exception {
		SettingsActivity activity = open();
		Preference background = row(activity, R.string.prefs_background_image);
		// Choosing option 2 stores "2". Tapping it again keeps "2", because this row has no "none"
		// to fall back to.
		tap(activity, background, 2);
		assertEquals("2", stored(R.string.prefs_background_image));
		tap(activity, background, 2);
		assertEquals("2", stored(R.string.prefs_background_image));

		// the decoration row has "none" as option 1: tapping the chosen option again falls back to it
		Preference decorations = row(activity, R.string.prefs_decoration_set);
		// Tapping option 3 stores "3", and a second tap on it falls back to "1", the "none"
		// option.
		tap(activity, decorations, 3);
		assertEquals("3", stored(R.string.prefs_decoration_set));
		tap(activity, decorations, 3);
		assertEquals("1", stored(R.string.prefs_decoration_set));
	}

	@Test
	public void multiSelectRowsAddAndRemoveChoices() throws Exception {
		SettingsActivity activity = open();
		Preference styles = row(activity, R.string.prefs_heart_style_type1);
		// Choosing "none" (option 1) clears the other styles. Then 3 and 5 replace "none", giving
		// "3,5", and removing both falls back to "1".
		tap(activity, styles, 1);
		assertEquals("1", stored(R.string.prefs_heart_style_type1));
		tap(activity, styles, 3);
		tap(activity, styles, 5);
		assertEquals("3,5", stored(R.string.prefs_heart_style_type1));
		tap(activity, styles, 3);
		tap(activity, styles, 5);
		assertEquals("1", stored(R.string.prefs_heart_style_type1));

		// without "none" the last choice stays
		Preference directions = row(activity, R.string.prefs_heart_direction_type1);
		tap(activity, directions, 1);
		// New choices are added at the end in tap order, so tapping 1 on a stored "2" gives "2,1".
		// Removing 2 leaves "1", and a tap on the last choice cannot remove it.
		assertEquals("2,1", stored(R.string.prefs_heart_direction_type1));
		tap(activity, directions, 2);
		tap(activity, directions, 1);
		assertEquals("1", stored(R.string.prefs_heart_direction_type1));

		// the colour row shows a swatch of each colour
		Preference colors = row(activity, R.string.prefs_heart_color_type3);
		View view = colors.getView(null, activity.getListView());
		LinearLayout swatches = (LinearLayout) view.findViewById(R.id.ll);
		// The colour row shows five swatches, and the second one's first layer is 0xFF7FD4FF at
		// its centre (50, 50).
		assertEquals(5, swatches.getChildCount());
		LayerDrawable swatch = (LayerDrawable) ((ImageButton) swatches.getChildAt(1)).getDrawable();
		assertEquals(0xFF7FD4FF, ((BitmapDrawable) swatch.getDrawable(0)).getBitmap().getPixel(50, 50));
		tap(activity, colors, 2);
		// Adding colour 2 to the stored "1" gives "1,2".
		assertEquals("1,2", stored(R.string.prefs_heart_color_type3));
	}

	@Test
	public void lockedOptionOpensTheUnlockPopup() throws Exception {
		SettingsActivity activity = open();
		Preference background = row(activity, R.string.prefs_background_image);
		// Option 4 is locked: tapping it shows the unlock popup and leaves the stored background
		// at "1".
		tap(activity, background, 4);
		assertTrue(SettingsActivity.popupWindow.isShowing());
		assertEquals("1", stored(R.string.prefs_background_image));

		// Unlock opens the store page from playstore_url and closes the popup.
		SettingsActivity.popupWindow.getContentView().findViewById(R.id.unlock_button).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(context.getString(R.string.playstore_url)), store.getData());
		assertFalse(SettingsActivity.popupWindow.isShowing());

		// Option 6 is locked too. Cancel closes the popup without starting anything.
		tap(activity, background, 6);
		SettingsActivity.popupWindow.getContentView().findViewById(R.id.cancel_button).performClick();
		assertFalse(SettingsActivity.popupWindow.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void themeAppliesItsPresetAndRebuildsTheScreen() throws Exception {
		SettingsActivity activity = open();
		Preference before = row(activity, R.string.prefs_background_image);
		((ListPreference) row(activity, R.string.prefs_theme)).setValue("2");

		assertEquals("6", stored(R.string.prefs_background_image));
		assertEquals("3", stored(R.string.prefs_decoration_set));
		assertEquals("2", stored(R.string.prefs_heart_style_type2));
		// The screen is rebuilt, so the background row is a new Preference object.
		assertNotSame(before, row(activity, R.string.prefs_background_image));
		// the rebuilt rows still pick a locket photo and send a screenshot
		clickRow(activity, "insert_locket_image");
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// The rebuilt rows still have their listeners: picking a photo starts ACTION_PICK, and
		// screenshot sending has a click listener.
		assertNotNull(activity.findPreference("send_screenshot").getOnPreferenceClickListener());
	}

	@Test
	public void locketPhotoIsPickedCroppedAndMasked() throws Exception {
		SettingsActivity activity = open();
		ShadowActivity shadow = shadowOf(activity);

		// with no crop app a toast says so
		clickRow(activity, "insert_locket_image");
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The pick returns a content URI. With no crop app resolvable, the screen shows a toast
		// and starts nothing more.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivityForResult());

		ResolveInfo cropApp = new ResolveInfo();
		cropApp.activityInfo = new ActivityInfo();
		cropApp.activityInfo.packageName = "crop.app";
		cropApp.activityInfo.name = "Crop";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setType("image/*"), cropApp);
		clickRow(activity, "insert_locket_image");
		pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked for a 160-pixel-wide output.
		assertEquals(160, crop.getIntExtra("outputX", 0));

		// the crop app writes its result where it was told
		Uri output = crop.getParcelableExtra("output");
		// A 100x100 red JPEG is written at the output path, standing for what the crop app would
		// produce.
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

		// The result is saved as locket.png, 160 pixels wide.
		Bitmap locket = BitmapFactory.decodeFile(context.getFileStreamPath("locket.png").getPath());
		assertEquals(160, locket.getWidth());
		// The mask makes the corner pixel (2, 2) transparent while the centre (80, 80) stays red.
		// The 240 and 20 bounds allow for JPEG colour loss. The temporary crop output is then
		// deleted.
		assertEquals(0, Color.alpha(locket.getPixel(2, 2)));
		assertTrue(Color.red(locket.getPixel(80, 80)) > 240 && Color.green(locket.getPixel(80, 80)) < 20);
		assertFalse(new File(output.getPath()).exists());
	}

	@Test
	public void screenshotPopupSendsAJpegOrCloses() throws Exception {
		SettingsActivity activity = open();
		Preference send = activity.findPreference("send_screenshot");
		// With no wallpaper running, the click returns false and no popup appears.
		assertFalse(send.getOnPreferenceClickListener().onPreferenceClick(send));
		assertNull(SettingsActivity.popupWindow);

		Host.startWallpaper(540, 960);
		assertTrue(send.getOnPreferenceClickListener().onPreferenceClick(send));
		View popup = SettingsActivity.popupWindow.getContentView();
		Bitmap preview = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// The preview is scaled to 400 pixels wide while keeping the 540x960 shape: 960 × 400 /
		// 540 = 711.1, which gives 711.
		assertEquals(400, preview.getWidth());
		assertEquals(711, preview.getHeight());
		popup.findViewById(R.id.cancel_button).performClick();
		assertFalse(SettingsActivity.popupWindow.isShowing());

		send.getOnPreferenceClickListener().onPreferenceClick(send);
		// In this popup the unlock_button sends the screenshot. The share is started off the main
		// thread, so the test polls up to 200 times at 50 ms (about 10 s), idling the main looper
		// each time.
		SettingsActivity.popupWindow.getContentView().findViewById(R.id.unlock_button).performClick();
		Intent chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			Host.runFor(0);
			chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Host.runFor(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a share of type image/jpeg.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ExampleStudio_snow_globe_lwp.jpg"), jpeg);
		// The JPEG goes to external storage under a fixed name at the wallpaper's full width of
		// 540, and the popup is closed.
		assertEquals(540, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
		assertFalse(SettingsActivity.popupWindow.isShowing());
	}

	@Test
	public void ratePromptShowsOnTheNinthLaunchAndRemembersTheAnswer() throws Exception {
		// With a stored count of 7, this open is launch 8 and shows no prompt. The next open is
		// launch 9 and shows it.
		launches.edit().putInt("launch_count", 7).commit();
		open();
		assertNull(SettingsActivity.popupWindow);

		// 9th launch: rate opens the store and never asks again
		open();
		assertTrue(SettingsActivity.popupWindow.isShowing());
		SettingsActivity.popupWindow.getContentView().findViewById(R.id.button_rate).performClick();
		assertFalse(SettingsActivity.popupWindow.isShowing());
		assertEquals(Uri.parse(context.getString(R.string.rate_uri)),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		// Rating stores -1 as next_show_count, so the prompt is never due again.
		assertEquals(-1, launches.getInt("next_show_count", 0));

		// "no" and "later" move the next prompt on by the remote settings' increments
		int[] answers = {R.id.button_rate_no, R.id.button_rate_later};
		// The increments are read from the loaded remote settings, so the test does not depend on
		// their particular values.
		int[] increments = {RemoteSettings.getInstance().getSettings().rateMeNoCountIncrement,
				RemoteSettings.getInstance().getSettings().rateMeLaterIncrement};
		for (int i = 0; i < answers.length; i++) {
			// With a count of 20, this open is launch 21, and the answer sets the next prompt to
			// launch 21 plus that answer's increment.
			launches.edit().clear().putInt("launch_count", 20).commit();
			open();
			SettingsActivity.popupWindow.getContentView().findViewById(answers[i]).performClick();
			assertEquals(21 + increments[i], launches.getInt("next_show_count", 0));
			// Clearing the static popup means the later assertNull sees only a popup that the next
			// open would create.
			SettingsActivity.popupWindow = null;
			// A next_show_count of 0 makes the prompt due by count. It still stays hidden because
			// it was answered today.
			launches.edit().putInt("next_show_count", 0).commit();
			open();
			// answered today: not asked again today
			assertNull(SettingsActivity.popupWindow);
		}
	}

	@Test
	public void fullScreenAdsShowByFrequency() throws Exception {
		// launch 1 with the packaged frequencies: no ad on opening, and on leaving only every 5th
		open();
		// The frequencies are changed on the shared Settings object, which later opens keep
		// because the process is not reset between them.
		RemoteSettings.getInstance().getSettings().fullScreenAdFrequencyOnOpen = 2;
		RemoteSettings.getInstance().getSettings().fullScreenAdFrequencyOnClose = 3;

		SettingsActivity second = open();
		second.onBackPressed();
		// The counters store launch numbers: the opening ad showed on launch 2, matching frequency
		// 2, and no closing ad showed yet.
		assertEquals(2, launches.getInt("full_screen_start_ad_shown", 0));
		assertEquals(0, launches.getInt("full_screen_stop_ad_shown", 0));

		SettingsActivity third = open();
		third.onBackPressed();
		assertEquals(2, launches.getInt("full_screen_start_ad_shown", 0));
		// On launch 3 the closing ad shows and stores 3, while the opening-ad value stays at 2.
		assertEquals(3, launches.getInt("full_screen_stop_ad_shown", 0));
	}

	@Test
	public void bannerAdRowsShowAnAdOnlyWithAUnitId() throws Exception {
		SettingsActivity activity = open();
		// An empty unit id gives an empty row, and a non-empty one gives a row holding an AdView.
		RemoteSettings.getInstance().getSettings().settingsAd1UnitId = "";
		RemoteSettings.getInstance().getSettings().settingsAd2UnitId = "unit-2";

		ViewGroup first = (ViewGroup) activity.findPreference("ad_settings1").getView(null, activity.getListView());
		ViewGroup second = (ViewGroup) activity.findPreference("ad_settings2").getView(null, activity.getListView());
		assertEquals(0, first.getChildCount());
		assertTrue(second.getChildAt(0) instanceof AdView);
	}
}
