/*
 * Plain data for one decoration: the asset name, vertical position, edge ("r" selects the right)
 * and tint colour.
 */
package com.ixnoza.lwp;

public class DecorationInfo {
	public String image = null;
	public int y;
	public int x = 0;
	public String position = null;
	public int color;

	public DecorationInfo () {
		super();
	}

	public DecorationInfo (String image, int y, String position, int color) {
		this.y = y;
		this.image = image;
		this.position = position;
		this.color = color;
	}

	/**
	 * Returns false when this image is null.
	 */
	public boolean equals(DecorationInfo decoration) {
		return this.image != null &&
			   this.image.equals(decoration.image) &&
			   this.color == decoration.color;
	}
}
