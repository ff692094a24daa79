package com.ixnoza.lwp;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * This class is used to draw a variety of items on the screen.
 * FlakeCollectionPreferences settings will return different elements that
 * will form the different layers of the different items that will be drawn
 * on the screen.
 */
public class FlakeCollection implements Drawable {
	ArrayList<Shape> elements;

	public FlakeCollection(Config config, FlakeCollectionPreferences[] settings) {
		loadShapes(settings);
	}
	/**
	 * The new shapes must be loaded before the next draw.
	 */
	public void reload(FlakeCollectionPreferences[] settings) {
		loadShapes(settings);
		this.load();
	}

	@Override
	public void recalculate() {
	}

	/**
	 * Collections whose first style is "1" are hidden; an empty settings array yields no elements.
	 */
	private void loadShapes(FlakeCollectionPreferences[] settings) {
		ArrayList<Shape> temp = new ArrayList<Shape>();
		for (FlakeCollectionPreferences set : settings) {
			if (set.noShow()) continue;
			for (int i = 0; i < set.getQuantity(); i++) {
				temp.add(set.getNextShape());
			}
		}
		elements = temp;
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean canDraw() {
		return true;
	}

	@Override
	public boolean canLoad() {
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		int s = elements.size();
		for (int i = 0; i < s; i++) {
			elements.get(i).draw(canvas);
		}
	}

	@Override
	public void load() {
		int s = elements.size();
		for (int i = 0; i < s; i++) {
			elements.get(i).load();
		}
	}
}
