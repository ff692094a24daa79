package com.ixnoza.lwp.wintersceneryfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: plays Android's part. Runs the wallpaper on a phone-sized surface for a second and
 * writes its last frame to target/wallpaper.png, then opens the settings screen in the same
 * process and writes it to target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
	/**
	 * 360 x 640 dp at xxhdpi (density 3) is 1080 x 1920 pixels, so the surface matches the
	 * configured screen.
	 */
	private static final int WIDTH = 1080, HEIGHT = 1920;

	@Test
	public void start() throws Exception {
		Host host = Host.startWallpaper(WIDTH, HEIGHT);
		Host.runFor(1000);
		write(host.bitmap, "target/wallpaper.png");
		System.out.println("wallpaper: " + host.frames + " frames drawn, the last one in target/wallpaper.png");

		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.runFor(1000);
		View window = settings.getWindow().getDecorView();
		// A decor view that is never measured and laid out has zero size and draws nothing, so
		// both happen first.
		window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, WIDTH, HEIGHT);
		Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		write(screen, "target/settings.png");
		System.out.println("settings screen in target/settings.png");
	}

	private static void write(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
