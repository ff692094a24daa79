/*
 * Groups the full set of wallpaper settings: a background code, one decoration style, one locket
 * style and three heart groups. It supplies these as default values or as predefined themes.
 * getTheme() fills a separate instance for each known theme code and falls back to getDefault()
 * for any other code, so callers always get every field set.
 */
package com.ixnoza.lwp.common;

import android.content.Context;

class AllSettings {
	String bg;
	DecoStyle d = new DecoStyle();
	LocketStyle l = new LocketStyle();

	/**
	 * Three separate heart groups, each with its own styles, colors, count and speed.
	 */
	HeartStyle h1 = new HeartStyle();
	HeartStyle h2 = new HeartStyle();
	HeartStyle h3 = new HeartStyle();
	Context mContext;

	public static AllSettings getDefault(Context context) {
		AllSettings settings = new AllSettings();

		settings.bg = "1";

		settings.d.style = "2";
		// Colors are packed ARGB ints; 0xFFFFFFFF is opaque white.
		settings.d.color = 0xFFFFFFFF;

		// Styles, colors, sizes and directions are comma-separated lists of codes kept as strings,
		// while quantity and speed are plain ints.
		settings.h1.styles = "2,3,4,5,6,7";
		settings.h1.colors = "1";
		settings.h1.quantity = 100;
		settings.h1.speed = 10;
		settings.h1.sizes = "1,2,3";
		settings.h1.directions = "2";

		settings.h2.styles = "1";
		settings.h2.colors = "1";
		settings.h2.quantity = 20;
		settings.h2.speed = 10;
		settings.h2.sizes = "2";
		settings.h2.directions = "2";

		settings.h3.styles = "1";
		settings.h3.colors = "1";
		settings.h3.quantity = 20;
		settings.h3.speed = 10;
		settings.h3.sizes = "2";
		settings.h3.directions = "2";

		settings.l.style = "1";
		settings.l.size = "2";
		settings.l.speed = 3;
		settings.l.direction = "1";

		return settings;
	}

	/**
	 * Themes "2" and "3" set every field; any other code returns a fresh getDefault() result,
	 * replacing the instance made on the first line.
	 */
	public static AllSettings getTheme(Context context, String theme) {
		AllSettings themeSettings = new AllSettings();

		if (theme.equals("2")) {
			themeSettings.bg = "6";

			themeSettings.d.style = "3";
			themeSettings.d.color = 0xFFFFFFFF;

			themeSettings.h1.styles = "2,3,4,5,6,7";
			themeSettings.h1.colors = "1";
			themeSettings.h1.quantity = 100;
			themeSettings.h1.speed = 10;
			themeSettings.h1.sizes = "1,2,3";
			themeSettings.h1.directions = "2";
			// Compared with the defaults, this theme changes h2 to style "2", quantity 25 and
			// speed 6.
			themeSettings.h2.styles = "2";
			themeSettings.h2.colors = "1";
			themeSettings.h2.quantity = 25;
			themeSettings.h2.speed = 6;
			themeSettings.h2.sizes = "2";
			themeSettings.h2.directions = "2";

			themeSettings.h3.styles = "1";
			themeSettings.h3.colors = "1";
			themeSettings.h3.quantity = 20;
			themeSettings.h3.speed = 10;
			themeSettings.h3.sizes = "2";
			themeSettings.h3.directions = "2";

			themeSettings.l.style = "1";
			themeSettings.l.size = "2";
			themeSettings.l.speed = 3;
			themeSettings.l.direction = "1";

		} else if (theme.equals("3")) {

			themeSettings.bg = "3";

			themeSettings.d.style = "2";
			// Theme "3" differs from theme "2" only in background, decoration style and color; the
			// heart and locket groups match.
			themeSettings.d.color = 0xFF1E8DFF;

			themeSettings.h1.styles = "2,3,4,5,6,7";
			themeSettings.h1.colors = "1";
			themeSettings.h1.quantity = 100;
			themeSettings.h1.speed = 10;
			themeSettings.h1.sizes = "1,2,3";
			themeSettings.h1.directions = "2";
			themeSettings.h2.styles = "2";
			themeSettings.h2.colors = "1";
			themeSettings.h2.quantity = 25;
			themeSettings.h2.speed = 6;
			themeSettings.h2.sizes = "2";
			themeSettings.h2.directions = "2";

			themeSettings.h3.styles = "1";
			themeSettings.h3.colors = "1";
			themeSettings.h3.quantity = 20;
			themeSettings.h3.speed = 10;
			themeSettings.h3.sizes = "2";
			themeSettings.h3.directions = "2";

			themeSettings.l.style = "1";
			themeSettings.l.size = "2";
			themeSettings.l.speed = 3;
			themeSettings.l.direction = "1";

		} else {
			themeSettings = getDefault(context);
		}

		return themeSettings;
	}
}
