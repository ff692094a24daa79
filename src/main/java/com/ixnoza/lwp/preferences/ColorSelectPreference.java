/*
 * Shows solid color swatches instead of pictures in the image selector. The base class builds its
 * buttons from getImageCache, and this subclass overrides it to paint one bitmap for each integer
 * color in the entries array.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

public class ColorSelectPreference extends ImageSelectPreference {

	public ColorSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected Bitmap[] getImageCache() {
		Resources r = getContext().getResources();
		
		TypedArray colors = r.obtainTypedArray(iconsResource);
		Bitmap tmp[] = new Bitmap[colors.length()];
		for (int i=0;i<colors.length();i++) {
			int color = colors.getInteger(i, Color.WHITE);
	
			// Each swatch is 100 by 100 pixels, the same size the base class scales its border and
			// lock overlays to. An entry with no value falls back to white.
			Bitmap colorBitmap = Bitmap.createBitmap(100,100,Bitmap.Config.ARGB_8888);
			Canvas colorContainer = new Canvas(colorBitmap);
			colorContainer.drawColor(color);
			
			tmp[i] = colorBitmap;
		}
		colors.recycle();
		return tmp;
	}
}
