/*
 * Draws its dots with per-dot alpha, all shifted diagonally for parallax, and advances each dot's
 * animation after drawing it.
 */
package com.ixnoza.lwp;

import android.graphics.Canvas;
import android.graphics.Paint;

class Layer {
	Dot[] dots;
	int disposition = 0;
	int direction = 1;
	private Paint paint = new Paint();

	public Layer(Dot[] dots) {
		this.dots = dots;
	}

	public void draw(Canvas canvas, float offset) {
		// Spread 40, offset 0.5, direction -1: each dot moves 20 px right and down.
		int d = (int)(disposition * offset);

		for (int i = 0; i < this.dots.length; i++) {
			Dot dot = this.dots[i];
			paint.setAlpha(dot.alpha);
			canvas.drawBitmap(dot.image, dot.x - direction * d, dot.y - direction * d, paint);
			dot.animate();
	    }
	}
}
