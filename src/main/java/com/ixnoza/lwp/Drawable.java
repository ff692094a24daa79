/*
 * Common contract for scene parts that load, draw, reset and recalculate.
 */
package com.ixnoza.lwp;

import android.graphics.Canvas;

public interface Drawable {

	public void load();
	public void draw(Canvas canvas);
	public void reset();

	public boolean canDraw();
	public boolean canLoad();
	public void recalculate();
}
