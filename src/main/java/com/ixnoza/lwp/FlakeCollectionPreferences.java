package com.ixnoza.lwp;

import android.content.res.TypedArray;
import android.graphics.Bitmap;

import com.ixnoza.lwp.wintersceneryfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This class holds the information for a single flake collection.
 * It is responsible for taking the settings given in the preference
 * activity, and spewing out different flakes.
 */

public class FlakeCollectionPreferences {
	/**
	 * The list fields must all be set before use: getNextShape, getRandomImage and equals read
	 * them without null checks.
	 */
	private int typeIndex;
	private List<String> styleIndices;
	private List<String> colorIndices;
	private List<String> directions;
	private List<String> baselineSizes;
	private int quantity;
	private int speed;
	private Config mConfig;
	private static Random random = new Random();
	public boolean isOverlayColor = false;

	public FlakeCollectionPreferences(Config config) {
		mConfig = config;
	}

	/**
	 * Compares the settings of two flake collections.
	 * @param f	f is a given flake collection preferences object
	 * @return true if all settings are equal
	 */
	public boolean equals(FlakeCollectionPreferences f) {
		return f.typeIndex == this.typeIndex &&
				f.styleIndices.equals(this.styleIndices) &&
				f.colorIndices.equals(this.colorIndices) &&
				f.directions.equals(this.directions) &&
				f.quantity == this.quantity &&
				f.baselineSizes.equals(this.baselineSizes) &&
				f.speed == this.speed;
	}

	public void setTypeIndex(int attr) {
		typeIndex = attr;
	}

	public void setQuantity(int attr) {
		this.quantity = attr;
	}

	public void setDirection(ArrayList<String> attr) {
		this.directions = attr;
	}

	public void setBaselineSizes(ArrayList<String> attr) {
		this.baselineSizes = attr;
	}

	public void setSpeed(int attr) {
		this.speed = attr;
	}

	public void setSelectedStyles(ArrayList<String> attr) {
			this.styleIndices = attr;
	}

	public void setSelectedColors(ArrayList<String> attr) {
		this.colorIndices = attr;
	}

	public Shape getNextShape() {
		String d = this.directions.get(random.nextInt(this.directions.size()));
		// Direction "2" is passed to Shape as true; every other value as false.
		Shape s = new Shape(mConfig, this.speed, d.equals("2"));
		s.setBitmap(this.getRandomImage());
		return s;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public boolean noShow() {
		if (this.styleIndices.size() > 0 &&
				this.styleIndices.get(0).equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * This method is used to generate randomly scaled icons.
	 * For the baseline setting
	 * <pre>
	 * ["1"] Baseline = Smallest Scale
	 * ["2"] Baseline = Medium Scale
	 * ["3"] Baseline = Highest Scale
	 * </pre>
	 * The results are random values based off the baseline value.
	 * The accepted baseline values are given in the form of Strings.
	 * @param baseline
	 * @return a baseline float which equals the value of the scale that a image will be multiplied by
	 */
	private float getScale(String baseline) {
		// "1" gives 0.5 to 0.75, "3" gives 1.25 to 1.75, and anything else 0.75 to 1.25.
		if (baseline.equals("1")) {
			return 0.5f + random.nextFloat() / 4;
		} else if (baseline.equals("3")) {
			return 1.25f + random.nextFloat() / 2;
		}
		return 0.75f + random.nextFloat() / 2;
	}

	/**
	 * This method is used for generating the appropriate image path for the
	 * actual image generation method (getBitMap). This value is returned in the
	 * form of a bitmap from the getBitmap method.
	 *
	 * @return returns a randomly generated bitMap based on the member variables
	 * of the class, which are set from the preference activity
	 */
	private Bitmap getRandomImage() {
		// Builds names such as hrt_s3t0c2.png; the style index is stored 1-based and written
		// 0-based.
		String image = "hrt_";

		//	s3t0c0.png
		image += "s" + typeIndex;

		int x = Integer.parseInt(styleIndices.get(random.nextInt(styleIndices.size()))) - 1;
		image += "t" + x;

		// Overlay mode loads the c1 variant and tints it instead of picking a colored file.
		if (!isOverlayColor) {
			image += "c" + getRandomColor();
		} else {
			image += "c1";
		}
		image += ".png";
		String baselineSize = baselineSizes.get(random.nextInt(baselineSizes.size()));
		float scale = this.getScale(baselineSize);
		Bitmap bmp = mConfig.getBitmap(image, true, scale, true);
		if (isOverlayColor) {
			bmp = mConfig.overlayColor(bmp, getRandomOverlayColor());
		}
		return bmp;
	}


	private int getRandomColor() {
		return Integer.parseInt(colorIndices.get(random.nextInt(colorIndices.size())));
	}

	private int getRandomOverlayColor() {
		TypedArray colors = mConfig.getContext().getResources().obtainTypedArray(R.array.pref_heart_type3_images_colors);
		// Color indices are 1-based here, unlike getRandomColor, which uses the value as is.
		int index = Integer.parseInt(colorIndices.get(random.nextInt(colorIndices.size()))) - 1;
		int color = colors.getInteger(index, 0);

		// recycle the array
		colors.recycle();
		return color;
	}
}
