/*
 * Shows a fixed picture in a preference row. The constructor reads a drawable resource from the
 * "background" attribute in the app's namespace, falling back to the launcher icon. getView then
 * puts that drawable into the row's ImageView with id background.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnoza.lwp.wintersceneryfree.R;

public class SettingsImagePreference extends Preference {
	protected static final String 	PREFERENCE_NS 	= "http://schemas.android.com/apk/res/com.ixnoza.lwp.wintersceneryfree";
	protected static final String 	PREFERENCE_KEY 	= "background";
	int image;
	
	public SettingsImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		image = attrs.getAttributeResourceValue(PREFERENCE_NS, PREFERENCE_KEY, R.drawable.ic_launcher);		
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		ImageView iv = (ImageView) view.findViewById(R.id.background);
		iv.setImageResource(image);
    	return view;
	}
}
