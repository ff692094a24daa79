/*
 * Shows a row of image buttons and stores the chosen ones as a comma-separated list of one-based
 * positions, such as "2,4". The constructor reads the entries array, the selection mode and the
 * lock limit, and onSetInitialValue loads the stored list. getView builds one button per image
 * from getImageCache, with a border overlay for selected buttons and a lock overlay for locked
 * ones. A click either opens the shared unlock popup or updates selectedValues, persists the new
 * list and redraws through setImages, which needs the pressed and notPressed arrays filled first.
 */
package com.ixnoza.lwp.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixnoza.lwp.common.SettingsHelper;
import com.ixnoza.lwp.wintersceneryfree.R;
import com.ixnoza.lwp.wintersceneryfree.SettingsActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageSelectPreference extends Preference {
	Context mContext;
	/**
	 * Holds one-based positions as strings. When the none option is on, "1" stands for none and is
	 * never kept together with other positions.
	 */
	private ArrayList<String> selectedValues = new ArrayList<String>();
	private boolean multiSelect = false;
	private boolean hasNone = false;
	/**
	 * Zero-based index of the last free button, where -1 turns locking off. With 2, buttons 0 to 2
	 * stay usable and the fourth and later buttons are locked while the app is not unlocked.
	 */
	private int lockCount = -1;
	/**
	 * Both arrays are indexed like the buttons and are rebuilt in every getView. setImages shows
	 * pressed for selected buttons and notPressed for the rest.
	 */
	protected LayerDrawable pressed[];
	protected LayerDrawable notPressed[];
	protected Bitmap imageCache[];
	protected int iconsResource;
	
	public ImageSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setLayoutResource(R.layout.image_selector_preference);
		
		// The images come from the standard android:entries attribute, and the value is 0 when
		// that attribute is absent.
		iconsResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
		// Positions 0, 1 and 2 of the custom styleable give the multi-select flag, the none option
		// and the lock limit.
		multiSelect = a.getBoolean(0, false);
		hasNone = a.getBoolean(1, false);
		lockCount = a.getInt(2, -1);
		a.recycle();
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default is read as a string so that it can hold a comma-separated list.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// A missing stored value yields "", which split turns into a list holding one empty
			// string, so no button shows as selected.
			selectedValues = split(getPersistedString(""));
		}
		else {
			selectedValues = split((String) defaultValue);
			persistString((String)defaultValue);
		}
	}
	
	@Override
	protected void onClick() {
		super.onClick();
	}

	/**
	 * Returns a new mutable list so callers can add to it and remove from it. null gives an empty
	 * list, and "1,3" gives ["1","3"].
	 */
	public static ArrayList<String> split(String csv) {
		if (csv == null) {
			return new ArrayList<String>();
		}
		else {
			return new ArrayList<String>(Arrays.asList(csv.split(","))) ;
		}
	}
	public static String join(List<String> s) {
		return TextUtils.join(",", s);
	}

	/**
	 * Decodes each resource id of the entries array into a bitmap, in array order, so button i
	 * shows element i.
	 */
	protected Bitmap[] getImageCache() {
		Resources r = getContext().getResources();
		TypedArray images = r.obtainTypedArray(iconsResource);
		Bitmap tmp[] = new Bitmap[images.length()];
		for(int i=0;i<images.length();i++) {
			int rId = images.getResourceId(i, -1);
			tmp[i] = BitmapFactory.decodeResource(r, rId);
		}
		images.recycle();
		
		return tmp;
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
				
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		
		// The cache is rebuilt on every bind, so the lengths of both button arrays match the
		// current entries.
		imageCache = getImageCache();
		pressed = new LayerDrawable[imageCache.length];
		notPressed = new LayerDrawable[imageCache.length];
		
		
		String fg = "button2.png";
		String lock = "lock.png";
		boolean unlocked = SettingsHelper.unlocked(getContext());
		
		try {
			final boolean lockedApp = !unlocked;
			final Resources r = getContext().getResources();
			
			AssetManager am = getContext().getAssets();

		    InputStream fgStream = am.open(fg);
		    Bitmap fgBitmap = BitmapFactory.decodeStream(fgStream);
		    fgStream.close();
		    InputStream lockStream = am.open(lock);
		    Bitmap lockBitmap = BitmapFactory.decodeStream(lockStream);
		    lockStream.close();
		    
		    // Both overlays are scaled to 100 by 100 so they line up with images of that size.
		    // createScaledBitmap can return its own input when no scaling is needed, so the
		    // original is recycled only when a new bitmap comes back.
		    Bitmap fgScaled = Bitmap.createScaledBitmap(fgBitmap, 100, 100, true);
		    if (fgScaled != fgBitmap) {
		    	fgBitmap.recycle();
		    }
		    Bitmap lockScaled = Bitmap.createScaledBitmap(lockBitmap, 100, 100, true);
		    if (lockScaled != lockBitmap) {
		    	lockBitmap.recycle();
		    }
		    
			BitmapDrawable white_border = new BitmapDrawable(r, fgScaled);
			BitmapDrawable lock_layer = new BitmapDrawable(r, lockScaled);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
			);
			// All buttons share one params object, which gives each button a 10 pixel gap on its
			// right.
			lp.rightMargin = 10;
			
			// A recycled row view still holds the buttons of its last bind, so the layout is
			// cleared before the buttons are appended.
			ll.removeAllViews();
			for(int i=0;i<imageCache.length;i++) {
				final int index = i;
				// Stored values are one-based, so the first button writes "1".
				final String sIndex = (i+1) + "";
				
				ImageButton ib = new ImageButton(getContext());
				ib.setBackgroundColor(Color.TRANSPARENT);
				ib.setLayoutParams(lp);
				
				BitmapDrawable image = new BitmapDrawable(r, imageCache[i]);
				
				final boolean locked = lockedApp && lockCount != -1 && index > lockCount;
				
				ib.setPadding(0, 0, 0, 0);
				

			    Drawable [] dl_pressed;
				Drawable [] dl_unpressed;
				
				// Selected buttons draw the border over the image. Locked buttons keep the lock on
				// top whether or not they are selected.
				if (locked) {
					dl_pressed = new Drawable[] {image,white_border, lock_layer};
					dl_unpressed = new Drawable[] {image,lock_layer};
				}
				else {
					dl_pressed = new Drawable[] {image,white_border};
					dl_unpressed = new Drawable[] {image};
				}
				
				LayerDrawable ld = new LayerDrawable(dl_pressed);
				// The image is inset by 3 pixels on each side so the border layer shows around it.
				ld.setLayerInset(0,3,3,3,3);
				
				pressed[index] = ld;
				
				LayerDrawable ld1 = new LayerDrawable(dl_unpressed);
				ld1.setLayerInset(0,3,3,3,3);
				
				notPressed[index] = ld1;
				
				
				
				ib.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A locked button never changes the selection. Instead it opens a
						// full-screen popup, kept in SettingsActivity.popupWindow so that both
						// popup buttons can dismiss it.
						if (locked) {
							LayoutInflater layoutInflater 	= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
							final View popupView 			= layoutInflater.inflate(R.layout.unlock_popup, parent,false);  

							SettingsActivity.popupWindow 	= new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							SettingsActivity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
							

							final String url 				= getContext().getResources().getString(R.string.playstore_url);
							final Context c = getContext();
							
							// Do click actions
							popupView.findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
									// The store page opens without staying in the activity
									// history, and then the popup closes.
									marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		                   		  	c.startActivity(marketIntent);
									
									SettingsActivity.popupWindow.dismiss();
								}
							});
							
							popupView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SettingsActivity.popupWindow.dismiss();
								}
							});
							
							SettingsActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0); 
						}
						else
						{
							if (multiSelect) {
								// With none enabled, choosing "1" clears every other choice, and
								// choosing any other button removes "1". Deselecting the last
								// remaining choice restores "1". From ["1"], clicking button 3
								// gives ["3"], and clicking it again gives ["1"].
								if (hasNone) {
									if (sIndex.equals("1")) {
										// none on
										selectedValues.clear();
										selectedValues.add(sIndex);
									}
									else {
										selectedValues.remove("1");
										if (selectedValues.contains(sIndex)) {
											// just unselect it
											if (selectedValues.size() > 1) {
												selectedValues.remove(sIndex);
											}
											else {
												selectedValues.remove(sIndex);
												selectedValues.add("1");
											}
										}
										else {
											selectedValues.add(sIndex);
										}
									}
								}
								else {
									// Without none, the last remaining choice cannot be
									// deselected, so the list never becomes empty through a click.
									if (selectedValues.contains(sIndex)) {
										if (selectedValues.size() > 1) {
											// ensure some is selected
											selectedValues.remove(sIndex);
										}
									}
									else {
										selectedValues.add(sIndex);
									}
								}
							}
							else {
								// Single select replaces the current choice. Clicking the already
								// chosen button changes nothing unless none exists, in which case
								// the selection falls back to "1".
								if (!selectedValues.contains(sIndex)) {
									selectedValues.clear();
									selectedValues.add(sIndex);
								}
								else {
									if (hasNone)
									{
										selectedValues.clear();
										selectedValues.add("1");
									}
								}
							}

							
							
							String newValues = join(selectedValues);
							// Writing an empty string first makes the following write change the
							// stored value, so shared-preference listeners see a change even when
							// the list is unchanged.
							persistString("");
							callChangeListener(newValues);
							persistString(newValues);
							callChangeListener(newValues);
							// Redraws the row captured from this bind so the new selection shows
							// at once.
							setImages(view);	
						}
							
				}
				});
				
				
				ll.addView(ib);
			}
			
			// Paints the starting pressed or unpressed state from the restored selection.
			setImages(view);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return view;
	}

	private void setImages(View view) {
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		// Child i stands for value i+1, matching sIndex in getView.
		for(int i=0;i<ll.getChildCount();i++) {
			ImageButton ib = (ImageButton) ll.getChildAt(i);
			
			String index = (i + 1) + "";
			if (selectedValues.contains(index)) {				
				ib.setImageDrawable(pressed[i]);
			}
			else {
				ib.setImageDrawable(notPressed[i]);
			}
		}
	}
}
