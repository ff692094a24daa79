package com.ixnoza.lwp.wintersceneryfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixnoza.lwp.common.RemoteSettings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host: the surface it hands the wallpaper's engine, whose locked canvases draw on one
 * bitmap, and the process-wide state that a new process starts without.
 */
public class Host implements SurfaceHolder {
	/**
	 * Every frame draws onto this one bitmap, so it always holds the latest frame.
	 */
	public final Bitmap bitmap;
	/**
	 * Counts posted frames, so a test can tell whether the loop is running.
	 */
	public int frames = 0;
	public WallpaperService.Engine engine;

	public Host(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Creates the wallpaper, hands its engine this surface, shows it and draws the first frame.
	 */
	public static Host startWallpaper(int width, int height) {
		Host host = new Host(width, height);
		host.engine = Robolectric.setupService(Service.class).onCreateEngine();
		// The same order the system uses: create, surface created, surface changed (which sizes
		// the renderer and draws), then visible (which starts the loop).
		host.engine.onCreate(host);
		host.engine.onSurfaceCreated(host);
		host.engine.onSurfaceChanged(host, 0, width, height);
		host.engine.onVisibilityChanged(true);
		return host;
	}

	public static void runFor(long millis) {
		// Advances the main looper clock and runs the posted frames and tasks that fall due within
		// that time.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Pixels within 12 of the colour in each channel.
	 */
	public static int count(Bitmap bitmap, int color) {
		// Alpha is ignored; each colour channel may differ by up to 12.
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int p = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) <= 12 && Math.abs(Color.green(p) - Color.green(color)) <= 12
						&& Math.abs(Color.blue(p) - Color.blue(color)) <= 12) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * A new process: no renderer, no remote settings loaded, no popup.
	 */
	public static void reset() throws Exception {
		set(Renderer.class, null, "mInstance", null);
		// The static flag is cleared too, or a reload left pending by one test would run in the
		// next.
		Renderer.reload = false;
		set(RemoteSettings.class, null, "instance", construct(RemoteSettings.class));
		SettingsActivity.popupWindow = null;
	}

	/**
	 * Waits for the remote settings that the settings screen loads on its own thread.
	 */
	public static void awaitRemoteSettings() throws Exception {
		Field loaded = RemoteSettings.class.getDeclaredField("loaded");
		loaded.setAccessible(true);
		// Polls for at most 200 × 50 ms = 10 s and then goes on whether or not loading finished.
		for (int i = 0; i < 200 && !loaded.getBoolean(RemoteSettings.getInstance()); i++) {
			Thread.sleep(50);
		}
		// Runs whatever is queued on the main looper by now.
		ShadowLooper.idleMainLooper();
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static <T> T construct(Class<T> type) throws Exception {
		java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	@Override
	public Canvas lockCanvas() {
		// A new Canvas on the same bitmap for each lock; unlocking copies nothing.
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		// Only counts; the pixels are already in bitmap.
		frames++;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
