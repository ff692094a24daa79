/*
 * Tests the live wallpaper under Robolectric with native graphics, so drawn pixels are real and
 * can be counted by exact colour. Each test does one of two things: it starts the wallpaper engine
 * on a 540 by 960 host surface and advances the clock with Host.runFor, or it calls Renderer.draw
 * directly into a bitmap. Settings go into the same shared preferences file SettingsActivity uses,
 * written before the renderer starts or before a reload. Results are read back from pixel counts
 * or from the renderer's mConfig.
 */
package com.ixnoza.lwp.wintersceneryfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixnoza.lwp.common.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	private static final int W = 540, H = 960;
	/**
	 * These are exact ARGB values matched by Host.count. PHOTO is the colour the stored locket
	 * photo is filled with, so its pixels can be told apart from the scene.
	 */
	private static final int SKY = 0xFF1B2A49, MOON = 0xFFF2E8C9, LAVENDER_FLAKE = 0xFFD9C8FF, PHOTO = Color.RED;

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from a fresh host.
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
	}

	@Test
	public void drawsTheSceneOnTheHostSurface() {
		Host host = Host.startWallpaper(W, H);
		Host.runFor(500);

		assertTrue(host.frames > 5);
		// The sky must cover more than half the surface, that is more than 540 * 960 / 2 = 259200
		// pixels.
		assertTrue(Host.count(host.bitmap, SKY) > W * H / 2);
		assertTrue(Host.count(host.bitmap, MOON) > 10000);
		assertTrue(Host.count(host.bitmap, LAVENDER_FLAKE) > 0);
		// the default decorations are white trees at the bottom corners
		assertTrue(Host.count(Bitmap.createBitmap(host.bitmap, 0, H - 60, 60, 60), Color.WHITE) > 1800);
		assertTrue(Host.count(Bitmap.createBitmap(host.bitmap, W - 60, H - 60, 60, 60), Color.WHITE) > 1800);
	}

	@Test
	public void offsetsPanTheBackground() {
		Host host = Host.startWallpaper(W, H);
		// An xOffset of 1 with a step of 0.25 asks for the rightmost page. The offset eases toward
		// it, so after 300 ms it is strictly between 0 and 1, and after 3000 more it has arrived.
		host.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		Host.runFor(300);
		float halfway = Renderer.getInstance(null).mConfig.offset;
		Host.runFor(3000);

		assertTrue(halfway > 0 && halfway < 1);
		assertEquals(1f, Renderer.getInstance(null).mConfig.offset, 0);
		// the moon on the left of the art has panned off the screen
		assertTrue(Host.count(host.bitmap, MOON) < 100);
	}

	@Test
	public void swipePansAQuarterPageOnlyWithoutOffsetsAndWhenOn() {
		Host host = Host.startWallpaper(W, H);
		// A 400-pixel leftward drag, from x 500 to 100, moves the destination a quarter page, from
		// 0 to 0.25.
		swipeLeft(host);
		assertEquals(0.25f, Renderer.getInstance(null).mConfig.destinationOffset, 0);

		// a short move is no swipe
		touch(host, MotionEvent.ACTION_DOWN, 300);
		touch(host, MotionEvent.ACTION_MOVE, 290);
		touch(host, MotionEvent.ACTION_UP, 290);
		assertEquals(0.25f, Renderer.getInstance(null).mConfig.destinationOffset, 0);

		prefs.edit().putString(context.getString(R.string.pref_key_swipe), "2").commit();
		swipeLeft(host);
		assertEquals(0.25f, Renderer.getInstance(null).mConfig.destinationOffset, 0);

		prefs.edit().putString(context.getString(R.string.pref_key_swipe), "1").commit();
		host.engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		// Once the host has sent offsets, a swipe is ignored and the destination stays at the
		// offset that was sent, 0.75.
		swipeLeft(host);
		assertEquals(0.75f, Renderer.getInstance(null).mConfig.destinationOffset, 0);
	}

	@Test
	public void frameRateSettingPacesTheFrames() {
		SettingsHelper.checkDefaults(context);
		prefs.edit().putString(context.getString(R.string.pref_key_fps), "15").commit();
		Host host = Host.startWallpaper(W, H);
		int first = host.frames;
		Host.runFor(2000);

		int drawn = host.frames - first;
		// At 15 frames a second, 2000 ms gives 30 frames; the range 28 to 31 allows for timing at
		// the edges.
		assertTrue("frames: " + drawn, drawn >= 28 && drawn <= 31);
		// While hidden the engine draws nothing, so the count stays the same through another
		// second.
		host.engine.onVisibilityChanged(false);
		int hidden = host.frames;
		Host.runFor(1000);
		assertEquals(hidden, host.frames);
	}

	@Test
	public void leavingTheSettingsReloadsTheScene() throws Exception {
		Host host = Host.startWallpaper(W, H);
		Host.runFor(100);
		assertTrue(Host.count(host.bitmap, LAVENDER_FLAKE) > 0);

		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Prefs are written only after the settings screen is up. Pausing and stopping it is what
		// must make the scene reload from them.
		Host.awaitRemoteSettings();
		prefs.edit().putString(context.getString(R.string.prefs_heart_style_type1), "1")
				.putString(context.getString(R.string.prefs_background_image), "2").commit();
		settings.pause().stop();
		Host.runFor(100);

		assertEquals(0, Host.count(host.bitmap, LAVENDER_FLAKE));
		assertEquals(0, Host.count(host.bitmap, SKY));
		assertTrue(Host.count(host.bitmap, 0xFF0F3D3E) > W * H / 2);
	}

	@Test
	public void locketNoneDrawsNoLocketAndAStyleDrawsIt() throws Exception {
		storeLocketPhoto();
		SettingsHelper.checkDefaults(context);
		prefs.edit().putString(context.getString(R.string.prefs_locket_style), "1").commit();
		Renderer renderer = Renderer.getInstance(context);
		renderer.setSize(W, H);
		// Style "1" means no locket, so not one photo pixel may appear.
		assertEquals(0, Host.count(draw(renderer), PHOTO));

		prefs.edit().putString(context.getString(R.string.prefs_locket_style), "2").commit();
		// The changed pref takes effect through reloadElements before the next draw.
		renderer.reloadElements();
		Bitmap frame = draw(renderer);
		assertTrue(Host.count(frame, PHOTO) > 1000);
		assertTrue(Host.count(frame, 0xFFE8C050) > 1000);
		// full size follows the screen's scale: the 160-pixel photo spans 160 * 960 / 1080 pixels
		Bitmap row = Bitmap.createBitmap(frame, 0, (int) photoY(frame), W, 1);
		// 160 * 960 / 1080 is 142 in integer division. The row through the photo's mean y must
		// hold that many photo pixels, give or take 4.
		assertEquals(160 * H / 1080, Host.count(row, PHOTO), 4);
	}

	@Test
	public void locketMovesAsItsDirectionSays() throws Exception {
		storeLocketPhoto();
		SettingsHelper.checkDefaults(context);
		// direction 2 is up, 3 is down
		for (String direction : new String[] {"2", "3"}) {
			Host.reset();
			prefs.edit().putString(context.getString(R.string.prefs_locket_style), "2")
					.putString(context.getString(R.string.prefs_locket_direction), direction).commit();
			Renderer renderer = Renderer.getInstance(context);
			renderer.setSize(W, H);
			float before = photoY(draw(renderer));
			// An extra draw between the two measured frames gives the locket more movement before
			// the second reading.
			draw(renderer);
			float after = photoY(draw(renderer));
			assertTrue(direction + ": " + before + " -> " + after, direction.equals("2") ? after < before : after > before);
		}
	}

	private void storeLocketPhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		try (FileOutputStream out = context.openFileOutput("locket.png", 0)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Draws one frame into a fresh W by H bitmap, without going through the host.
	 */
	private static Bitmap draw(Renderer renderer) {
		Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		renderer.draw(new Canvas(frame));
		return frame;
	}

	/**
	 * Returns the mean row of all PHOTO pixels. With none, sum and n are both 0 and 0 / 0f gives
	 * NaN, which makes the direction check in the caller fail.
	 */
	private static float photoY(Bitmap frame) {
		long sum = 0, n = 0;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				if (frame.getPixel(x, y) == PHOTO) {
					sum += y;
					n++;
				}
			}
		}
		return sum / (float) n;
	}

	private static void swipeLeft(Host host) {
		touch(host, MotionEvent.ACTION_DOWN, 500);
		touch(host, MotionEvent.ACTION_MOVE, 300);
		touch(host, MotionEvent.ACTION_UP, 100);
	}

	private static void touch(Host host, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, y is fixed at 400 and meta state is 0, so only x
		// changes between the steps of a gesture.
		host.engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
	}
}
