/*
 * Draws an opaque background wider than the screen. It shows a screen-wide window that slides with
 * mConfig.offset, and can sit at the bottom of the screen.
 */
package com.ixnoza.lwp;

import android.graphics.Canvas;
import android.graphics.Rect;

public class PannableImage extends ImageSource{

	private Rect mFromRect = new Rect(), mToRect = new Rect();
	protected int mOffsetWidth;
	private int mY = 0;	
	public boolean bottomAligned = false;

	public PannableImage(Config config, String source) {
		super(config, source);
		mTransparent = false;
	}
	
	@Override
	public void load() {
		super.load();

		// draw() multiplies this by mConfig.offset; e.g. a 1440-wide bitmap on a 1080 screen at
		// offset 0.5 starts the window at x=180.
		mOffsetWidth = (mBitmap.getWidth() - mConfig.screenWidth);

		if (bottomAligned)
			mY = mConfig.screenHeight - height;
	}

	@Override
	public void draw(Canvas canvas) {
		int offsetPixels = (int) (mOffsetWidth * mConfig.offset);
		mFromRect.set(offsetPixels, 0, mConfig.screenWidth + offsetPixels, height);
		mToRect.set(0, mY, mConfig.screenWidth, mConfig.screenHeight);
		super.draw(canvas, mFromRect, mToRect);
	}
	
	@Override
	public void recalculate(){
		this.load();
	}
}
