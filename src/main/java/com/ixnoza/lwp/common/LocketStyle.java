/*
 * Plain holder for the locket's style, size and direction codes and its speed.
 */
package com.ixnoza.lwp.common;

class LocketStyle {
	String style;
	String size;
	int speed;
	String direction;
}
