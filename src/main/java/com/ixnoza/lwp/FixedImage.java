/*
 * An image drawn at one fixed position, given in design space and converted to screen pixels at
 * construction; it ignores the scroll offset.
 */
package com.ixnoza.lwp;

import android.graphics.Canvas;

public class FixedImage extends ImageSource {
	protected int mX = 0, mY = 0;

	public FixedImage(Config config, String source, int x, int y) {
		super(config, source);
		mX = config.scale(x);
		mY = config.scale(y);
	}

	@Override
	public void load() {
		super.load();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas, mX, mY);
	}
}
