/*
 * Base for elements backed by one asset bitmap: load() decodes the named asset through Config at
 * this object's scale and records its size. The position-based draw helpers then paint it and skip
 * a null bitmap, so drawing before a successful load does nothing.
 */
package com.ixnoza.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

abstract public class ImageSource implements Drawable {
	private Paint mPaint = new Paint();
	protected Config mConfig;
	protected Bitmap mBitmap;
	/**
	 * Extra factor multiplied with Config's scale when the asset is decoded.
	 */
	protected float mScale = 1;
	protected int width, height;
	public boolean mTransparent = true;
	public String mSource;

	protected ImageSource(Config config, String source) {
		mConfig = config;
		mSource = source;
	}

	protected ImageSource(Config config, String source, float scale) {
		mConfig = config;
		mSource = source;
		mScale = scale;
	}

	@Override
	public boolean canDraw() {
		return mBitmap != null;
	}

	@Override
	public void reset() {
		// Afterwards canLoad() and canDraw() both report false.
		mSource = null;
		mBitmap = null;
	}

	@Override
	public boolean canLoad() {
		return mSource != null;
	}

	@Override
	public void load() {
		if (mSource != null) {
			// The old bitmap is recycled before reloading; width and height change only when a new
			// bitmap is obtained.
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			mBitmap = mConfig.getBitmap(mSource, true, mScale, this.mTransparent);
		}
		if (mBitmap != null) {
			width = mBitmap.getWidth();
			height = mBitmap.getHeight();
		}
	}

	@Override
	public void recalculate() {
	}

	protected void draw(Canvas canvas, Rect from, Rect to) {
		canvas.drawBitmap(mBitmap, from, to, mPaint);
	}

	protected void draw(Canvas canvas, int x, int y) {
		draw(mBitmap, canvas, x, y, mPaint);
	}

	protected void draw(Canvas canvas, int x, int y, Paint paint) {
		draw(mBitmap, canvas, x, y, paint);
	}

	protected void draw(Bitmap bitmap, Canvas canvas, int x, int y, Paint paint) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	abstract public void draw(Canvas canvas);
}
