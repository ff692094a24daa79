package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;

/**
 * Load settings from a JSON file from a remote source
 *
 */

public class RemoteSettings
{
	public static final String OPEN_AD_UNIT_ID_KEY = "openAdUnitId";

	private static final String SETTINGS_FILE_NAME = "_settings.json";
	private static final String TIME_STAMP_KEY = "remoteSettingsLastCheck";
	
	private static RemoteSettings instance = new RemoteSettings();
	
	private Settings settings = new Settings();

	private Settings existingSettings = null;

	private Context context;
	private SharedPreferences sharedPreferences;
	private boolean loaded = false;
	private HashSet<Handler> handlers = new HashSet<Handler>();
	

	
	public static RemoteSettings getInstance()
	{
		return instance;
	}
	
	public Settings getSettings()
	{
		return settings;
	}
	
	//load the settings and set up the banners
	public void load(Context context, String preferences, String url)
	{
		this.context = context;
		sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		
		long previousLoadTimeStamp = sharedPreferences.getLong(TIME_STAMP_KEY, -1);

		// Runs the full load when the last remote check was not today or nothing has loaded yet in
		// this process, so a second call on the same day is a no-op once loaded is true.
		if (!Util.isToday(previousLoadTimeStamp) || !loaded)
		{
			// Cleared so handlers added during the reload are queued rather than fired against
			// half-parsed settings.
			loaded = false;
			
			try
			{
				Log.d(getClass().getName(), "pre-loading cached first");
				// Only fills existingSettings with the cached file's banner filenames, so
				// processSettingsFile can tell which images are already on disk and which to
				// delete afterwards.
				loadLocalTemp();
			}
			//if the local file could not be parsed, load the asset version
			catch (LoadFailedException e)
			{
				Log.d(getClass().getName(), "failed to load cached settings, loading asset");
				loadLocalAsset();
			}
			
			//if no network connection, load the local version, or the default asset
			if (!Util.isNetworkAvailable(context))
			{
				try
				{
					Log.d(getClass().getName(), "no network available, loading cached settings");
					loadLocal();
				}
				//if there was no local file, load the asset version
				catch (LoadFailedException e)
				{
					Log.d(getClass().getName(), "failed to load cached settings, loading asset");
					loadLocalAsset();
				}
			}
			//if the remote has already been checked today, load local, failing that remote, failing that asset
			else if (Util.isToday(previousLoadTimeStamp))
			{
				try
				{
					Log.d(getClass().getName(), "already checked remote today, loading cached settings");
					loadLocal();
				}
				//if there was no local file, try the remote, or failing that the asset version
				catch (LoadFailedException e)
				{
					e.printStackTrace();
					
					try
					{
						Log.d(getClass().getName(), "failed to load cached settings, trying remote");
						// The timestamp says today but the cache is unreadable, so the remote is
						// fetched again rather than falling straight to the asset.
						loadRemote(url);
					}
					catch (LoadFailedException e2)
					{
						e.printStackTrace();
						Log.d(getClass().getName(), "failed to load remote, loading asset");
						loadLocalAsset();
					}
				}
			}
			//load from remote if today's check hasn't been done yet
			else
			{
				try
				{
					Log.d(getClass().getName(), "checking remote settings");
					// On success this also writes the cache file and today's timestamp, so later
					// calls the same day take the cached branch.
					loadRemote(url);
				}
				catch (LoadFailedException e)
				{
					e.printStackTrace();
					
					try
					{
						Log.d(getClass().getName(), "failed to load remote, trying cached");
						loadLocal();
					}
					catch (LoadFailedException e2)
					{
						e.printStackTrace();
						Log.d(getClass().getName(), "failed to load cached, trying local");
						loadLocalAsset();
					}
				}
			}
			
			//store the open ad unit ID
			sharedPreferences.edit()
				.putString(OPEN_AD_UNIT_ID_KEY, settings.openAdUnitId)
				.commit();
			
			//load banner images into memory
			settings.loadImages(context);
			

			// Set before the queued handlers are sent so any handler that calls addBannerHandler
			// again is answered at once instead of being queued after the clear.
			loaded = true;
			
			//handle any queued handlers
			for (Handler handler : handlers)
			{
				handler.sendEmptyMessage(0);
			}
			handlers.clear();
		}
		else
		{
			Log.d(getClass().getName(), "settings are fresh and already loaded...");
		}
	}

	private void loadLocalTemp() throws LoadFailedException
	{
		String jsonString = Util.readLocalTextfile(context, SETTINGS_FILE_NAME);
		
		Log.d(getClass().getName(), "pre-loading local with json content: " + jsonString);

		if (jsonString == null)
		{
			existingSettings = null;
		}
		else
		{
			existingSettings = new Settings();
			
			existingSettings.parseJSON(context, jsonString);
		}
	}

	private void loadLocal() throws LoadFailedException
	{
		String jsonString = Util.readLocalTextfile(context, SETTINGS_FILE_NAME);
		
		if (jsonString == null)
		{
			throw new LoadFailedException();
		}
		else
		{
			settings.parseJSON(context, jsonString);
		}
	}
		
	/**
	 * The timestamp is written only after a successful parse, because processSettingsFile throws
	 * first on bad JSON; a failed fetch therefore leaves the next call free to retry.
	 */
	private void loadRemote(String url) throws LoadFailedException
	{
		String remoteSettingsFile = Util.readRemoteText(context, url);

		if (remoteSettingsFile == null)
		{
			throw new LoadFailedException();
		}
		else
		{
			processSettingsFile(remoteSettingsFile);
			
			//update the last loaded time stamp
			sharedPreferences.edit()
				.putLong(TIME_STAMP_KEY, System.currentTimeMillis())
				.commit();
		}
	}

	/**
	 * Last fallback; a parse failure here is only logged, leaving settings with whatever values it
	 * held before.
	 */
	private void loadLocalAsset()
	{
		try
		{
			processSettingsFile(Util.readAssetFile(context, "settings/" + SETTINGS_FILE_NAME));
		}
		catch (LoadFailedException e)
		{
			Log.e(getClass().getName(), "failed to process asset settings");
			e.printStackTrace();
		}
	}

	private void processSettingsFile(String jsonString) throws LoadFailedException
	{
		// Parsed before writing so an unparsable file never overwrites the cache.
		settings.parseJSON(context, jsonString);
		
		Util.writeLocalTextfile(context, jsonString, SETTINGS_FILE_NAME);
		
		HashSet<String> previousFilenames;
		
		if (existingSettings != null)
		{
			previousFilenames = existingSettings.getAvailableFilenames();
		}
		else
		{
			previousFilenames = new HashSet<String>();
		}
		
		// Only banners whose filename is not already among the old cached set are downloaded.
		settings.cacheImages(context, previousFilenames);
		
		//remove any filenames that are no longer applicable
		previousFilenames.removeAll(settings.getAvailableFilenames());
		Util.deleteLocalFiles(context, previousFilenames);
	}

	public Banner getBanner(String packageIndex)
	{
		// packageIndex must be a decimal integer string; anything else throws
		// NumberFormatException.
		int index = Integer.parseInt(packageIndex);
		
		// The position of the index in the sorted enabled list picks the banner, so enabled [2,5]
		// maps index 5 to the second usable banner.
		int availableIndex = settings.enabledBanners.indexOf(index);
		
		if (availableIndex != -1 && availableIndex < settings.availableBanners.size())
		{
			return settings.availableBanners.get(availableIndex);
		}
		
		return null;
	}

	/**
	 * Handlers get one empty message (what 0) when settings are ready: immediately if loaded,
	 * otherwise after the next load finishes.
	 */
	public void addBannerHandler(Handler handler)
	{
		if (loaded)
		{
			handler.sendEmptyMessage(0);
		}
		else
		{
			handlers.add(handler);
		}
	}
}
