/*
 * Draws a bitmap supplied later through setBitmap at a Flake's position, moving it each frame at
 * the given speed and direction.
 */
package com.ixnoza.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class Shape extends ImageSource {

	private Flake flake;
	private boolean movingDown = false;

	public Shape(Config config, int speedBaseline, boolean movingDown) {
		super(config, null);

		this.movingDown = movingDown;
		flake = new Flake(config);
		flake.setMovingDown(this.movingDown);
		flake.setSpeed(speedBaseline);
		flake.init(false, width, height);
	}

	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas, flake.getX(), flake.getY());
		flake.move();

		// Once the Flake leaves the area it is re-initialised, so each shape is reused rather than
		// replaced.
		if (flake.outOfBounds(height, width)) {
			flake.init(true, width, height);
		}

	}

}
