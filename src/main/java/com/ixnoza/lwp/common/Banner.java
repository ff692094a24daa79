/*
 * Holds one promotional banner: an image location, the link it opens, and a cache file name. A
 * banner is marked unusable when the given package is already installed. loadImage() uses the
 * locally cached copy first and otherwise calls cache(), which fetches from the network or assets
 * and writes the local file.
 */
package com.ixnoza.lwp.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileNotFoundException;

public class Banner {
	private String filename;
	private String imageUrl = null;
	private Bitmap imageBmp = null;
	private String linkUrl;
	private boolean usable = true;

	public Bitmap getImageBmp() {
		return imageBmp;
	}

	public Banner(Context context, String urlString, String packageName, String linkString) {
		this.imageUrl = urlString;
		this.linkUrl = linkString;
		// The cache name is the last path segment, e.g. ".../img/b1.png" becomes "b1.png".
		filename = urlString.substring(urlString.lastIndexOf('/') + 1);
		usable = !Util.packageExists(context, packageName);
	}

	public boolean isUsable() {
		return usable;
	}

	public String getFilename() {
		return filename;
	}

	public String getLinkUrl() {
		return this.linkUrl;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void loadImage(Context context) throws LoadFailedException {
		if (imageBmp == null) {
			try {
				this.imageBmp = Util.readLocalBitmap(context, this.filename);
			} catch (FileNotFoundException e1) {
				cache(context);
			}
		}
	}

	private boolean isRemoteResource() {
		return this.imageUrl.startsWith("http:");
	}

	public void cache(Context context) throws LoadFailedException {
		if (this.usable) {
			if (this.isRemoteResource())
				this.imageBmp = Util.readRemoteBitmap(context, imageUrl);
			else
				this.imageBmp = Util.readAssetBitmap(context, imageUrl);
			// A failed decode becomes LoadFailedException, and the local copy is written only
			// after a successful one.
			if (this.imageBmp == null) {
				throw new LoadFailedException();
			}
			Util.writeLocalBitmap(context, this.imageBmp, this.filename);
		}
	}
}
