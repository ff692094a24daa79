package com.ixnoza.lwp;

import android.graphics.Bitmap;

/**
 * A dot whose alpha twinkles between about 20 and 250.
 */
class Star extends Dot {
	int alphaDelta;

	public Star(Bitmap image, int x, int y) {
		super(image, x, y);
		alpha = Config.RANDOM.nextInt(220) + 20;
		// Initial step lies in -15..-1 or 1..15, until a bound resets it to 10 or -10.
		alphaDelta = (Config.RANDOM.nextInt(15) + 1) * (Config.RANDOM.nextBoolean() ? 1 : -1);
	}

	@Override
	public void animate() {
		if (alpha < 20) {
			alphaDelta = 10;
		} else if (alpha > 240) {
			alphaDelta = -10;
		}

		alpha += alphaDelta;
	}

}
