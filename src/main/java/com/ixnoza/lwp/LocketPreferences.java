/*
 * Holds the locket's asset style and the speed, size and direction read by Locket.load(). The
 * setters map settings codes to these values.
 */
package com.ixnoza.lwp;

import android.content.Context;

import com.ixnoza.lwp.common.SettingsHelper;

public class LocketPreferences {
	public static final String CACHE_FILE_NAME = "locket.png";
	
	public String style;
	public int speed = 4;
	public float size = 1.0f;
	public String direction = "bounce";
	
	public LocketPreferences(Context context){
		style = SettingsHelper.getLocketStyle(context);
	}

	public void setSpeed(int speed) {
		this.speed = speed;		
	}

	public void setDirection(String value) {
		if (value.equals("2"))
			direction = "up";
		else if (value.equals("3"))
			direction = "down";
		else
			direction = "bounce";
	}

	/**
	 * Codes 1 and 2 give 0.5 and 1.0; any other value, including 0 or negatives, gives 1.25.
	 */
	public void setSize(int size){
		if (size == 1)
			this.size = 0.5f;
		else if (size == 2)
			this.size = 1.0f;
		else
			this.size = 1.25f;
	}
}
