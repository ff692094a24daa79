package com.ixnoza.lwp;

import android.graphics.Bitmap;

/**
 * One dot of a parallax layer; a plain dot holds still at full alpha.
 */
class Dot {
	Bitmap image;
	int x, y;
	int alpha = 255;

	public Dot(Bitmap image, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}

	/**
	 * Empty on purpose: a plain dot keeps its place and alpha from frame to frame.
	 */
	public void animate() {
	}
}
