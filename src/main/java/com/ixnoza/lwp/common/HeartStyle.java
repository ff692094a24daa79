/*
 * Plain holder for one heart group's style, color, size and direction codes, count and speed.
 */
package com.ixnoza.lwp.common;

class HeartStyle {
	String styles;
	String colors;
	int quantity;
	int speed;
	String sizes;
	String directions;
}
