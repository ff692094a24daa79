/*
 * Reads and writes the wallpaper's settings in the private SharedPreferences file named by
 * SettingsActivity.PREFS_NAME, and turns stored values into objects the renderer uses. Several
 * choices are stored as comma-separated strings of 1-based indexes into string-array resources,
 * and getFirst pulls out the leading index; for locket and decoration sets, index 1 means "none".
 * On first launch, checkDefaults writes a full default theme through AllSettings and saveSettings,
 * and applyTheme overwrites the same keys with a named theme. Each getter falls back to a built-in
 * default when its key is missing, and getFlakePreferences builds three flake collections from
 * three parallel key sets.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

import com.ixnoza.lwp.Config;
import com.ixnoza.lwp.DecorationInfo;
import com.ixnoza.lwp.FlakeCollectionPreferences;
import com.ixnoza.lwp.LocketPreferences;
import com.ixnoza.lwp.wintersceneryfree.R;
import com.ixnoza.lwp.wintersceneryfree.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsHelper {

	/**
	 * Returns the first comma-separated number in csv, or defaultValue when csv is empty or holds
	 * only commas (split then yields no parts); for example "3,5" gives 3. A non-numeric first
	 * part makes parseInt throw NumberFormatException.
	 */
	private static Integer getFirst(String csv, int defaultValue) {
		Integer first;
		if (csv.length() == 0){
			first = defaultValue;
		}else{
			String [] parts = csv.split(",");
			if (parts.length > 0){
				first = Integer.parseInt(parts[0]);
			}else{
				first = defaultValue;
			}
		}
		return first;
	}
	/**
	 * True only when the locked_app string resource is exactly "0"; any other value counts as
	 * locked.
	 */
	public static boolean unlocked(Context context){
		String locked = context.getResources().getString(R.string.locked_app);
		return ("0".equals(locked));
	}
	
	/**
	 * Puts every themed key into one editor and commits synchronously, so the new values are
	 * stored once this returns. Each call also writes fps "30" and swipe "1", so applying a theme
	 * restores these two to their defaults as well.
	 */
	private static void saveSettings(Context context, AllSettings settings) 
	{
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor e = prefs.edit();
		//put a default for fps
		String key = context.getString(R.string.pref_key_fps);
		// fps is written as a string because getFps reads it with getString and parseInt; an int
		// stored under this key would make getString throw ClassCastException.
		e.putString(key, "30");
		//put a default for swipe
		key = context.getString(R.string.pref_key_swipe);
		e.putString(key, "1");
		//apply all settings from the theme
		key = context.getString(R.string.prefs_background_image);
		e.putString(key, settings.bg);
		//apply the decoration style
		key = context.getString(R.string.prefs_decoration_set);
		e.putString(key, settings.d.style);
		//apply the deco color
		key = context.getString(R.string.prefs_decoration_color);
		// Color, speed and quantity values are stored as ints because their readers use getInt, so
		// the put and get types must match.
		e.putInt(key, settings.d.color);
		//apply the locket style
		key = context.getString(R.string.prefs_locket_style);
		e.putString(key, settings.l.style);
		//apply the locket settings
		key = context.getString(R.string.prefs_locket_speed);
		e.putInt(key, settings.l.speed);
		key = context.getString(R.string.prefs_locket_size);
		e.putString(key, settings.l.size);
		key = context.getString(R.string.prefs_locket_direction);
		e.putString(key, settings.l.direction);

		// The type1, type2 and type3 blocks are read back by getTypeGoldPreferences,
		// getTypeDiamondPreferences and getTypeWhitePreferences respectively; styles, colors,
		// directions and sizes are comma-separated lists parsed by getListFromStringPreference.
		key = context.getString(R.string.prefs_heart_style_type1);
		e.putString(key, settings.h1.styles);
		key = context.getString(R.string.prefs_heart_color_type1);
		e.putString(key, settings.h1.colors);
		key = context.getString(R.string.prefs_heart_direction_type1);
		e.putString(key, settings.h1.directions);
		key = context.getString(R.string.prefs_heart_size_type1);
		e.putString(key, settings.h1.sizes);
		key = context.getString(R.string.prefs_heart_speed_type1);
		e.putInt(key, settings.h1.speed);
		key = context.getString(R.string.prefs_heart_quantity_type1);
		e.putInt(key, settings.h1.quantity);

		key = context.getString(R.string.prefs_heart_style_type2);
		e.putString(key, settings.h2.styles);
		key = context.getString(R.string.prefs_heart_color_type2);
		e.putString(key, settings.h2.colors);
		key = context.getString(R.string.prefs_heart_direction_type2);
		e.putString(key, settings.h2.directions);
		key = context.getString(R.string.prefs_heart_size_type2);
		e.putString(key, settings.h2.sizes);
		key = context.getString(R.string.prefs_heart_speed_type2);
		e.putInt(key, settings.h2.speed);
		key = context.getString(R.string.prefs_heart_quantity_type2);
		e.putInt(key, settings.h2.quantity);

		key = context.getString(R.string.prefs_heart_style_type3);
		e.putString(key, settings.h3.styles);
		key = context.getString(R.string.prefs_heart_color_type3);
		e.putString(key, settings.h3.colors);
		key = context.getString(R.string.prefs_heart_direction_type3);
		e.putString(key, settings.h3.directions);
		key = context.getString(R.string.prefs_heart_size_type3);
		e.putString(key, settings.h3.sizes);
		key = context.getString(R.string.prefs_heart_speed_type3);
		e.putInt(key, settings.h3.speed);
		key = context.getString(R.string.prefs_heart_quantity_type3);
		e.putInt(key, settings.h3.quantity);
		e.commit();
	}

	public static void checkDefaults(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String background = context.getString(R.string.prefs_background_image);
		// "zzz" stands for "never written", so defaults are saved only when the background key is
		// absent and existing settings are left untouched.
		String value = prefs.getString(background, "zzz"); 
		// nothing stored yet, put in some defaults
		if (value.equals("zzz")){
			AllSettings settings = AllSettings.getDefault(context);
			saveSettings(context, settings);
		}
	}
	public static int getFps(Context context, Config conf){
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.pref_key_fps);
		// A missing key gives 30; a stored non-numeric string makes parseInt throw.
		return Integer.parseInt(prefs.getString(key, "30"));
	}
	public static boolean swipeOn(Context context, Config conf){
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.pref_key_swipe);
		// Swipe is on only for the exact string "1", and a missing key also counts as on.
		return prefs.getString(key, "1").equals("1");
	}
	/**
	 * Overwrites all themed keys with the theme AllSettings resolves from the name, through the
	 * same saveSettings path used for first-launch defaults.
	 */
	public static void applyTheme(Context context, String theme) 
	{
		AllSettings settings = AllSettings.getTheme(context, theme);
		saveSettings(context, settings);
	}
	public static String getBackgroundFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String backgroundKey = context.getString(R.string.prefs_background_image);
		String backgroundDefault = "1";
		// Only the first stored index counts: "3" or "3,1" selects bgImages[2], and a missing key
		// gives index 1, the first entry. The index must lie between 1 and the array length.
		int index = getFirst(prefs.getString(backgroundKey, backgroundDefault), 1);
		
		String [] bgImages = context.getResources().getStringArray(R.array.backgrounds);
		return bgImages[index-1];
	}
	public static LocketPreferences getLocketPreferences(Context context) {
		LocketPreferences pref = new LocketPreferences(context);
		
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_locket_style);
		// A missing key reads as "", which getFirst maps to 1, the "none" style, so no locket is
		// shown by default.
		int idx = getFirst(prefs.getString(key, ""), 1);
		if ( idx == 1) {
			// this is the "none" option, set to null
			pref.style = null;
		}
		
		String []locketStyles = context.getResources().getStringArray(R.array.pref_lockets);
		// Indexes above 1 select locketStyles[idx-1]; for example 3 selects the third entry.
		if (idx != 1) {
			pref.style = locketStyles[idx-1];
		}
		key = context.getString(R.string.prefs_locket_speed);
		// Speed defaults to 4. Size is stored as an index string whose first entry is used,
		// defaulting to 2, and direction is passed on as the raw string, defaulting to "1".
		pref.setSpeed(prefs.getInt(key, 4));
		key = context.getString(R.string.prefs_locket_size);
		pref.setSize(getFirst(prefs.getString(key, ""),2));
		key = context.getString(R.string.prefs_locket_direction);
		pref.setDirection(prefs.getString(key, "1"));
		return pref;
	}
	/**
	 * Repeats the style lookup of getLocketPreferences without building the full object; here the
	 * missing-key default "1" gives the same null result as "" does there.
	 */
	public static String getLocketStyle(Context context)
	{
		String style;
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_locket_style);
		// As in getLocketPreferences, index 1 yields a null style.
		int idx = getFirst(prefs.getString(key, "1"),1);
		if ( idx == 1) {
			// this is the "none" option, set to null
			style = null;
		}else{
			String []locketStyles = context.getResources().getStringArray(R.array.pref_lockets);
			style = locketStyles[idx-1];
		}
		return style;
	}

	public static DecorationInfo[] getDecorationSet(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_decoration_set);
		String def = "2";
		// The default "2" means a fresh install shows the second decoration set rather than none.
		int idx = getFirst(prefs.getString(key, def), 1);

		DecorationInfo[] retval;
		if (idx != 1) {
			// Entries of R.array.decorations are resource IDs of string arrays. The chosen ID is
			// read first and the typed array recycled right after, since only the ID is needed.
			TypedArray bgs = context.getResources().obtainTypedArray(R.array.decorations);
			int id = bgs.getResourceId(idx - 1, 0);
			String[] strings = context.getResources().getStringArray(id);
			bgs.recycle();

			// Each set's string array holds two triples (text, number, text) at positions 0-2 and
			// 3-5, giving two DecorationInfo objects that share the stored decoration color;
			// positions 1 and 4 must parse as ints.
			retval = new DecorationInfo[]{
					new DecorationInfo(strings[0], asInt(strings[1]), strings[2], getDecorationColor(context)),
					new DecorationInfo(strings[3], asInt(strings[4]), strings[5], getDecorationColor(context)),
			};
		} else {
			// no decoration, use empty decoration infos
			retval = new DecorationInfo[]{new DecorationInfo(), new DecorationInfo()};
		}
		// Both branches return exactly two entries, so index 0 and index 1 are always present.
		return retval;
	}
	private static int getDecorationColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_decoration_color);
		// Returns -1 when no color has been stored.
		return prefs.getInt(key, -1);
	}

	private static int asInt(String str)
	{
		return Integer.parseInt(str);
	}
	public static FlakeCollectionPreferences [] getFlakePreferences(Context context, Config config)
	{
		// Order is fixed by position, not by key number: index 0 uses the type3 keys, index 1 the
		// type1 keys, and index 2 the type2 keys.
		FlakeCollectionPreferences [] opt = new FlakeCollectionPreferences[3];
		opt[0] = getTypeWhitePreferences(context, config);
		opt[1] = getTypeGoldPreferences(context, config);
		opt[2] = getTypeDiamondPreferences(context, config);
		return opt;
	}
	private static ArrayList<String> getListFromStringPreference(SharedPreferences prefs, String key, String def)
	{
		String source = prefs.getString(key, def);
		// String.split drops trailing empty strings, and remove("") then takes out the first
		// remaining empty entry; for example "1,,3" becomes ["1","3"], and "" becomes [""] and
		// then [].
		ArrayList<String> results = new ArrayList<String>(Arrays.asList(source.split(",")));
		// Remove empty entries
		results.remove("");
		// Falling back to def guarantees at least one entry, so "" or ",," both yield [def].
		if (results.size() == 0){
			//need at least one entry
			results.add(def);
		}
		return results;
	}
	
	private static FlakeCollectionPreferences getTypeGoldPreferences(Context context, Config config)
	{
		FlakeCollectionPreferences pref = new FlakeCollectionPreferences(config);
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_heart_style_type1);
		String colorKey = context.getString(R.string.prefs_heart_color_type1);
		String directionsKey = context.getString(R.string.prefs_heart_direction_type1);
		String sizeKey = context.getString(R.string.prefs_heart_size_type1);
		String speedKey = context.getString(R.string.prefs_heart_speed_type1);
		String qtyKey = context.getString(R.string.prefs_heart_quantity_type1);
		// Type index 1 goes with the type1 keys. Quantity and speed default to 5, styles and sizes
		// to "2", and colors and directions to "1".
		pref.setTypeIndex(1);
		int qty = prefs.getInt(qtyKey, 5);
		pref.setQuantity(qty);
		ArrayList<String> styles = getListFromStringPreference(prefs, key, "2");
		pref.setSelectedStyles(styles);
		ArrayList<String> colors = getListFromStringPreference(prefs, colorKey, "1");
		pref.setSelectedColors(colors);
		pref.setDirection(getListFromStringPreference(prefs, directionsKey, "1"));
		pref.setBaselineSizes(getListFromStringPreference(prefs, sizeKey, "2"));
		pref.setSpeed(prefs.getInt(speedKey, 5));
		return pref;
	}
	/**
	 * Same steps and defaults as getTypeGoldPreferences, but reads the type2 keys and sets type
	 * index 2.
	 */
	public static FlakeCollectionPreferences getTypeDiamondPreferences(Context context, Config config)
	{
		FlakeCollectionPreferences pref = new FlakeCollectionPreferences(config);
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_heart_style_type2);
		String colorKey = context.getString(R.string.prefs_heart_color_type2);
		String directionsKey = context.getString(R.string.prefs_heart_direction_type2);
		String sizeKey = context.getString(R.string.prefs_heart_size_type2);
		String speedKey = context.getString(R.string.prefs_heart_speed_type2);
		String qtyKey = context.getString(R.string.prefs_heart_quantity_type2);
		pref.setTypeIndex(2);
		int qty = prefs.getInt(qtyKey, 5);
		pref.setQuantity(qty);
		ArrayList<String> styles = getListFromStringPreference(prefs, key, "2");
		pref.setSelectedStyles(styles);
		ArrayList<String> colors = getListFromStringPreference(prefs, colorKey, "1");
		pref.setSelectedColors(colors);
		pref.setDirection(getListFromStringPreference(prefs, directionsKey, "1"));
		pref.setBaselineSizes(getListFromStringPreference(prefs, sizeKey, "2"));
		pref.setSpeed(prefs.getInt(speedKey, 5));
		return pref;
	}
	/**
	 * Reads the type3 keys with type index 3 and the same defaults as the other two collections,
	 * and is the only one that sets isOverlayColor.
	 */
	public static FlakeCollectionPreferences getTypeWhitePreferences(Context context, Config config)
	{
		FlakeCollectionPreferences pref = new FlakeCollectionPreferences(config);
		pref.isOverlayColor = true;
		SharedPreferences prefs = context.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String key = context.getString(R.string.prefs_heart_style_type3);
		String colorKey = context.getString(R.string.prefs_heart_color_type3);
		String directionsKey = context.getString(R.string.prefs_heart_direction_type3);
		String sizeKey = context.getString(R.string.prefs_heart_size_type3);
		String speedKey = context.getString(R.string.prefs_heart_speed_type3);
		String qtyKey = context.getString(R.string.prefs_heart_quantity_type3);
		pref.setTypeIndex(3);
		int qty = prefs.getInt(qtyKey, 5);
		pref.setQuantity(qty);
		ArrayList<String> styles = getListFromStringPreference(prefs, key, "2");
		pref.setSelectedStyles(styles);
		ArrayList<String> colors = getListFromStringPreference(prefs, colorKey, "1");
		pref.setSelectedColors(colors);
		pref.setDirection(getListFromStringPreference(prefs, directionsKey, "1"));
		pref.setBaselineSizes(getListFromStringPreference(prefs, sizeKey, "2"));
		pref.setSpeed(prefs.getInt(speedKey, 5));
		return pref;
	}
}
