/*
 * Draws an asset image tinted with a colour and pinned to the left or right screen edge. Loading
 * goes through FixedImage and ImageSource, setNewColor() tints the bitmap, and load() then places
 * it using the bitmap width. recalculate() discards the bitmap, and reload() calls it, so the next
 * load starts again from the asset.
 */
package com.ixnoza.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class Decoration extends FixedImage {
	private DecorationInfo di;

	public Decoration(Config config, DecorationInfo di) {
		super(config, di.image, di.x, di.y);
		// Doubles the per-image scale, so the asset is decoded at twice the design-space scale.
		mScale *= 2;
		this.di = di;
	}

	public void reload(DecorationInfo decoration) {
		// Matches on image and colour only, so a change of y or position alone is not applied.
		if (this.di.equals(decoration)) {
			return;
		}
		this.di = decoration;
		this.mSource = decoration.image;
		this.recalculate();
	}

	@Override
	public void recalculate() {
		if (this.mBitmap != null) {
			this.mBitmap.recycle();
			this.mBitmap = null;
		}
		this.load();
	}

	@Override
	public void load() {
		if (this.mSource != null) {
			this.setNewColor();
			if ("r".equals(this.di.position)) {
				this.mX = mConfig.screenWidth - this.width;
			} else {
				this.mX = 0;
			}
			this.mY = mConfig.scale(this.di.y / 2);
		}
	}

	protected void setNewColor() {
		if (this.mBitmap == null) {
			super.load();
		}
		Bitmap mask = this.mBitmap;
		int width = mask.getWidth();
		int height = mask.getHeight();
		Bitmap dstBitmap =
				Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //result bitmap
		Canvas canvas = new Canvas(dstBitmap); //prepare canvas for transformation
		canvas.drawBitmap(mask, 0f, 0f, null); //draw the source image
		Paint paint = new Paint();
		paint.setColor(di.color);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawRect(0, 0, width, height, paint); //draw color mask

		//recycle the source bitmap
		this.mBitmap.recycle();
		this.mBitmap = dstBitmap;
	}
}
