package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnoza.lwp.wintersceneryfree.R;

public class Settings {

	/**
	 * Returns the first value of a list such as "3,5" as 3. An empty string gives the default, and
	 * a non-numeric first value throws NumberFormatException.
	 */
	protected static Integer getFirst(String csv, int defaultValue) {
		if (csv.length() == 0) {
			return defaultValue;
		}
		else {
			String[] s = csv.split(",");
			return s.length > 0 ? Integer.parseInt(s[0]) : defaultValue;
		}
	}

    public static void saveIntSetting(Context context, SharedPreferences.Editor editor, int k, int v) {
        String key = context.getString(k);
        editor.putInt(key, v);
    }

    public static void saveStringSetting(Context context, SharedPreferences.Editor editor, int k, String v) {
        String key = context.getString(k);
        editor.putString(key, v);
    }
	protected static String getFile(Context context, String prefName, int key, int defaultArray) {
		/**
		 * Get the preferences
		 */
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		/**
		 * Get the preference value by its key.
		 **/
		String index = settings.getString(context.getString(key),"1");
		// Stored values are 1-based, hence the -1 below; value 1 selects sFiles[0].
		int fileIndex = getFirst(index, 1);
		
		/**
		 * Loads an array with the names of the image files
		 **/
		String sFiles [] = context.getResources().getStringArray(defaultArray);
		
		/**
		 * The string with the file name is at the indexed position in the array
		 **/
		return (("null".equals(sFiles[fileIndex - 1])) ? null : sFiles[fileIndex - 1]);
	}

	/**
	 * The app counts as unlocked only when the locked_app string resource is exactly "0".
	 */
	public static boolean unlocked(Context context) {
		return "0".equals(context.getResources().getString(R.string.locked_app));
	}
}
