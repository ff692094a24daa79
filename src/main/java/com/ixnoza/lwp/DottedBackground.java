/*
 * Builds a starry background of three parallax layers, each filled with randomly placed dots and
 * two sizes of star read from resources. The constructor reads the asset names and counts, load()
 * decodes the images and builds the layers, and draw() hands each layer the eased offset from
 * Config. load() must run before draw(), since the layer slots are empty until then.
 */
package com.ixnoza.lwp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixnoza.lwp.wintersceneryfree.R;

import java.util.Random;

public class DottedBackground implements Drawable {
	private Layer[] layers = new Layer[3];
	private Config mConfig;
	private String[] dots;
	private String[] stars;
	private int dotCount, largeStarCount, smallStarCount, dispositionSize;

	public DottedBackground(Config config) {
		mConfig = config;
		Resources r = config.getContext().getResources();
		dots = r.getStringArray(R.array.pref_dot_images);
		stars = r.getStringArray(R.array.pref_star_images);
		dotCount = r.getInteger(R.integer.pref_dot_count);
		largeStarCount = r.getInteger(R.integer.pref_star1_count);
		smallStarCount = r.getInteger(R.integer.pref_star2_count);
		dispositionSize = r.getInteger(R.integer.pref_dot_disposition);
	}

	public void setupLayers() {
		
	}

	@Override
	public boolean canLoad() {
		return true;
	}

	@Override
	public boolean canDraw() {
		return true;
	}

	@Override
	public void reset() {}

	@Override
	public void draw(Canvas canvas) {
		for (int i = 0; i < layers.length; i++) {
			layers[i].draw(canvas, mConfig.offset);
		}
	}

	@Override
	public void recalculate() {}

	@Override
	public void load() {
		int w = mConfig.screenWidth;
		int h = mConfig.screenHeight;
		Bitmap[] dotBitmaps = new Bitmap[dots.length];
		int i;
		for (i = 0; i < dots.length; i++) {
			dotBitmaps[i] =
				mConfig.getBitmap(dots[i], true, 1, true);
		}

		Bitmap[] starBitmaps = new Bitmap[stars.length];
		for (i = 0; i < stars.length; i++) {
			starBitmaps[i] =
				mConfig.getBitmap(stars[i], true, 1, true);
		}

		int disposition = dispositionSize;
		int differentDotCount = dotBitmaps.length;
		int direction = 1;
		int j;
		for (i = 0; i < layers.length; i++) {
			// Positions span the width plus the layer's spread, centred on the screen: with a
			// spread of 20, x runs from -10 to w + 9.
			int tempW = w + disposition;
			Random r = Config.RANDOM;
			Dot[] d = new Dot[dotCount + largeStarCount + smallStarCount];
			int dotIndex = 0;
			for (j = 0; j < dotCount; j++) {
				Bitmap tempBitmap = dotBitmaps[r.nextInt(differentDotCount)];
				int x = -disposition / 2 + r.nextInt(tempW);
				int y = r.nextInt(h);
				d[dotIndex++] = new Dot(tempBitmap, x, y);
			}


			for (j = 0; j < largeStarCount; j++) {
				// Large stars use the first star image and small stars the second, so the star
				// array needs at least two entries.
				Bitmap tempBitmap = starBitmaps[0];
				int x = -disposition / 2 + r.nextInt(tempW);
				int y = r.nextInt(h);
				d[dotIndex++] = new Star(tempBitmap, x, y);
			}


			for (j = 0; j < smallStarCount; j++) {
				Bitmap tempBitmap = starBitmaps[1];
				int x = -disposition / 2 + r.nextInt(tempW);
				int y = r.nextInt(h);
				d[dotIndex++] = new Star(tempBitmap, x, y);
			}
			Layer thisLayer = new Layer(d);
			layers[i] = thisLayer;

			// Set layer directions
			thisLayer.direction = direction;
			thisLayer.disposition = disposition;
			// Each deeper layer gets one more step of spread and moves opposite to the previous
			// layer: for three layers the spreads are 1, 2 and 3 times the resource value, with
			// directions 1, -1, 1.
			disposition += dispositionSize;
			direction *= -1;
		}
	}
}
