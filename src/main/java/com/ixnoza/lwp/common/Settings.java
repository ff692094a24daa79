/*
 * Holds the ad, rate-me and banner values read from a settings JSON document, with built-in
 * defaults used until parseJSON succeeds. After parsing, cacheImages stores banner images not
 * already on disk, loadImages loads them, and getAvailableFilenames lists the files the current
 * banners use.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings
{
	public String openAdUnitId = "";
	public String settingsAd1UnitId = "";
	public String settingsAd2UnitId = "";
	public String fullScreenAdUnitId = "";
	public int fullScreenAdFrequencyOnOpen = 0;
	public int fullScreenAdFrequencyOnClose = 5;
	public int rateMeShowExitCount = 10;
	public int rateMeLaterIncrement = 10;
	public int rateMeNoCountIncrement = 250;
	public ArrayList<Integer> enabledBanners = new ArrayList<Integer>();
	public ArrayList<Banner> availableBanners = new ArrayList<Banner>();

	/**
	 * Fields are assigned in document order, so if a later key is missing or has the wrong type,
	 * earlier fields keep their new values while later ones keep the old; every error is rethrown
	 * as LoadFailedException.
	 */
	public void parseJSON(Context context, String jsonString) throws LoadFailedException
	{
		try
		{
			JSONObject topObject = new JSONObject(jsonString);
			
			JSONObject adsObject = topObject.getJSONObject("ads");
			
			openAdUnitId = adsObject.getString("openUnitId");
			settingsAd1UnitId = adsObject.getString("settingsUnit1Id");
			settingsAd2UnitId = adsObject.getString("settingsUnit2Id");
			
			JSONObject fullScreenAdObject = adsObject.getJSONObject("fullScreen");
			
			fullScreenAdUnitId = fullScreenAdObject.getString("id");
			fullScreenAdFrequencyOnClose = fullScreenAdObject.getInt("onCloseIncr");
			fullScreenAdFrequencyOnOpen = fullScreenAdObject.getInt("onOpenIncr");
			
			JSONObject rateMeObject = topObject.getJSONObject("rateMeScreen");

			rateMeShowExitCount = rateMeObject.getInt("exitCount");
			rateMeLaterIncrement = rateMeObject.getInt("laterIncr");
			rateMeNoCountIncrement = rateMeObject.getInt("noIncr");
			
			JSONArray enabledArray = topObject.getJSONArray("enabledBanners");
			
			enabledBanners.clear();
			
			for (int i = 0; i < enabledArray.length(); i++)
			{
				enabledBanners.add(enabledArray.getInt(i));
			}
			
			// Sorted so that a banner number's position in this list matches a position in
			// availableBanners: with enabled [7,2,5] the list becomes [2,5,7], and
			// RemoteSettings.getBanner("5") finds position 1 and returns availableBanners.get(1).
			Collections.sort(enabledBanners);
			
			JSONArray availableArray = topObject.getJSONArray("availableBanners");
			
			availableBanners.clear();

			int enabledCount = enabledBanners.size();
				
			for (int i = 0; i < availableArray.length(); i++)
			{
				JSONObject object = availableArray.getJSONObject(i);

				Banner banner = new Banner(context,
						object.getString("imageUrl"),
						object.getString("packageName"),
						object.getString("linkUrl"));
				
				if (banner.isUsable())
				{
					availableBanners.add(banner);
				}
				
				// Collects usable banners only until there is one for each enabled entry: with
				// three enabled numbers, the first three usable entries are kept and the rest are
				// not read.
				if (availableBanners.size() >= enabledCount)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			throw new LoadFailedException();
		}
	}

	public void loadImages(Context context)
	{
		for (Banner banner : availableBanners)
		{
			try
			{
				banner.loadImage(context);
			}
			catch (LoadFailedException e)
			{
				Log.d(getClass().getName(), "failed to load the bitmap: " + banner.getImageUrl());
			}
		}
	}
	
	//cache the banner images that are not already stored locally
	public void cacheImages(Context context, Collection<String> previousFilenames)
	{
		for (Banner banner : availableBanners)
		{
			if (!previousFilenames.contains(banner.getFilename()))
			{
				try
				{
					banner.cache(context);
				}
				catch (LoadFailedException e)
				{
					Log.d(getClass().getName(), "failed to cache the bitmap: " + banner.getImageUrl());
				}
			}
		}
	}

	/**
	 * Returns a new set on each call, so a caller can change it, as processSettingsFile does with
	 * removeAll.
	 */
	public HashSet<String> getAvailableFilenames()
	{
		HashSet<String> fileNames = new HashSet<String>();
		
		for (Banner banner : availableBanners)
		{
			fileNames.add(banner.getFilename());
		}
		
		return fileNames;
	}
}
