/*
 * Plain holder for a decoration style code and its ARGB color.
 */
package com.ixnoza.lwp.common;

class DecoStyle {
	String style;
	int color;
}
