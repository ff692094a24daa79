/*
 * Static helpers that read and write bitmaps and UTF-8 text in the app's private file store, read
 * them from packaged assets, and fetch them over HTTP, plus checks for an installed package, the
 * current calendar day and network state. Every remote read goes through open, which throws
 * IOException for any status but 200, and every text read goes through readAll. Most readers turn
 * an IOException into a null result, and the two writers log and swallow it. readLocalBitmap is
 * the one reader that throws, with FileNotFoundException when the file is absent.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;

/**
 * File, asset and network helpers for the remote settings and their banners.
 */
class Util {

	/**
	 * Asking the package manager for the package's info is the test: NameNotFoundException maps to
	 * false and any successful lookup to true.
	 */
	public static boolean packageExists(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Bitmap readLocalBitmap(Context context, String filename) throws FileNotFoundException {
		// The existence check lets a missing file surface as FileNotFoundException. A file that is
		// present but cannot be decoded still returns whatever decodeFile gives, which is null.
		if (!context.getFileStreamPath(filename).exists()) {
			throw new FileNotFoundException(filename);
		}
		return BitmapFactory.decodeFile(context.getFileStreamPath(filename).getPath());
	}

	public static void writeLocalBitmap(Context context, Bitmap bitmap, String filename) {
		// MODE_PRIVATE replaces any existing file of the same name rather than appending to it.
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			Log.d(Util.class.getName(), "cannot write " + filename);
		}
	}

	public static Bitmap readAssetBitmap(Context context, String filename) {
		try (InputStream is = context.getAssets().open(filename)) {
			// decodeStream returns null for data that is not an image, so callers get null both
			// for an unreadable asset and for a missing one.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		}
	}

	public static String readAssetFile(Context context, String filename) {
		try (InputStream is = context.getAssets().open(filename)) {
			return readAll(is);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap readRemoteBitmap(Context context, String url) {
		try (InputStream is = open(url)) {
			// Both a failed request and a body that is not an image come back as null, but only
			// the request failure is logged.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.d(Util.class.getName(), "cannot read " + url);
			return null;
		}
	}

	public static String readRemoteText(Context context, String url) {
		try (InputStream is = open(url)) {
			return readAll(is);
		} catch (IOException e) {
			Log.d(Util.class.getName(), "cannot read " + url);
			return null;
		}
	}

	/**
	 * A missing file throws FileNotFoundException, which is an IOException, so it returns null
	 * like any other read error.
	 */
	public static String readLocalTextfile(Context context, String filename) {
		try (InputStream is = context.openFileInput(filename)) {
			return readAll(is);
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeLocalTextfile(Context context, String text, String filename) {
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			// The bytes are written as UTF-8, which matches what readAll decodes when the file is
			// read back.
			fos.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.d(Util.class.getName(), "cannot write " + filename);
		}
	}

	public static void deleteLocalFiles(Context context, Collection<String> filenames) {
		for (String filename : filenames) {
			context.deleteFile(filename);
		}
	}

	public static boolean isToday(long millis) {
		// -1 means no recorded time and always counts as not today.
		if (millis == -1) {
			return false;
		}
		// Compares year and day of year in the default time zone, so 23:59 and 00:01 on the
		// following night count as different days even though they are two minutes apart.
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
			then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and therefore false. A network that exists but is not yet
		// connected also gives false.
		return info != null && info.isConnected();
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout is 10000 ms, so a stalled server fails the read after about 10 s instead of
		// blocking indefinitely.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// getResponseCode sends the request. Any status but 200, including other 2xx codes, throws
		// "HTTP <code>", so a 404 becomes an IOException that callers turn into null.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		return connection.getInputStream();
	}

	private static String readAll(InputStream is) throws IOException {
		// Bytes are gathered until end of stream and decoded only once at the end. This keeps a
		// multi-byte UTF-8 character that spans two 4096-byte chunks intact.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		return bos.toString("UTF-8");
	}
}
