/*
 * Maps a 1920x1080 design space onto the screen with one scale, keeps an eased horizontal scroll
 * offset, and loads asset images resized by that scale. setOffset() sets a target, catchupOffset()
 * moves toward it on each call, and getOffsetDiff() gives the remaining gap that parallax code
 * uses.
 */
package com.ixnoza.lwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Config {
	public float mScale = 1;
	private Context mContext;

	public static Random RANDOM = new Random();
	public int screenWidth, screenHeight;
	
	public final int imageWidth=1920, imageHeight=1080;
	public float offset = 0, destinationOffset = 0;

	public Config(Context context, int width, int height) {
		mContext = context;
		screenWidth = width;
		screenHeight = height;
		// Fits the height first and switches to the width only if the image would be too narrow,
		// so the image always covers the screen: for 2560x1080, 1080/1080 gives 1.0, 1920 is under
		// 2560, so the scale becomes 1.333.
		mScale = screenHeight / (float)imageHeight;
		if (mScale * imageWidth < screenWidth) {
			mScale = screenWidth / (float)imageWidth;
		}
	}

	public void reset(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		mScale = screenHeight / (float)imageHeight;
		if (mScale * imageWidth < screenWidth) {
			mScale = screenWidth / (float)imageWidth;
		}
	}

	/**
	 * Compares screen size only; it is an overload rather than an override of Object.equals, so
	 * collections do not call it.
	 */
	public boolean equals(Config size) {
		if (screenWidth == size.screenWidth &&
			screenHeight == size.screenHeight) {
			return true;
		}
		return false;
	}

	public void setOffset(float offset) {
		this.destinationOffset = offset;
	}

	/**
	 * Moves a tenth of the gap per call and snaps once the gap is within 0.001: going from 0
	 * toward 0.5, the offset reads 0.05 and then 0.095.
	 */
	public void catchupOffset() {
		if (this.destinationOffset != this.offset) {
			float difference = this.destinationOffset - this.offset;
			if (difference > -.001 && difference < .001) {
				this.offset = this.destinationOffset;
			} else {
				this.offset += difference / 10;
			}
		}
	}

	public float getOffsetDiff() {
		return this.destinationOffset - this.offset;
	}

	public int scale(int value) {
		return (int)(value * this.mScale);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The output is the source size times mScale times scale, so 200 px at 1.5 and 0.5 gives 150
	 * px; the source is centred on the output and the matrix scales about that centre by the same
	 * total.
	 */
	private Bitmap getScaledBitmap(Bitmap src, float scale, boolean transparent) {
		int width = src.getWidth();
		int height = src.getHeight();

		int scaledWidth = (int)(scale(width) * scale);
		int scaledHeight = (int)(scale(height) * scale);

		Bitmap.Config config = Bitmap.Config.RGB_565;
		if (transparent) {
			config = Bitmap.Config.ARGB_8888;
		}

		Bitmap dest = Bitmap.createBitmap(scaledWidth, scaledHeight, config);

		float centerX = scaledWidth / 2.0f;
		float centerY = scaledHeight / 2.0f;
		// The matrix uses the combined scale, centred on the output bitmap.
		float totalScale = this.mScale * scale;

		Matrix matrix = new Matrix();
		matrix.setScale(totalScale, totalScale,
				      scaledWidth / 2.0f,
				      scaledHeight / 2.0f);

		Canvas canvas = new Canvas(dest);
		canvas.setMatrix(matrix);

		canvas.drawBitmap(src, centerX - width / 2, centerY - height / 2,
			new Paint(Paint.FILTER_BITMAP_FLAG));

		return dest;
	}

	/**
	 * Tints every visible pixel while keeping the mask's alpha; the mask is recycled, so callers
	 * must not reuse it.
	 */
	public Bitmap overlayColor(Bitmap mask, int colorMask) {
		int width = mask.getWidth();
		int height = mask.getHeight();
		Bitmap dstBitmap =
				Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //result bitmap
		Canvas canvas = new Canvas(dstBitmap); //prepare canvas for transformation
		canvas.drawBitmap(mask, 0f, 0f, null); //draw the source image
		Paint paint = new Paint();
		paint.setColor(colorMask);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawRect(0, 0, width, height, paint); //draw color mask

		//recycle the source bitmap
		mask.recycle();

		return dstBitmap;
	}

	public Bitmap getBitmap(String filename, boolean cache, float scale, boolean transparent) {
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			if (transparent) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			// Keeps the decoded size equal to the asset's pixels so that only this class's scale
			// applies.
			options.inScaled = false;

			InputStream isr = mContext.getAssets().open(filename);
			Bitmap local = BitmapFactory.decodeStream(isr, null, options);
			isr.close();
			Bitmap scaledBitmap = getScaledBitmap(local, scale, transparent);
			if (scaledBitmap != local) {
				local.recycle();
			}
			return scaledBitmap;
		} catch (IOException e) {
			// On a read failure it logs the error and returns null.
			Log.e("Cannot load " + filename,"", e);
		}
		return null;
	}
}
