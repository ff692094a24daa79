/*
 * Builds a locket sprite by drawing a frame asset over a cached mask image, scales it, and moves
 * it across the wallpaper with one Flake that keeps its place across reloads. The constructor
 * passes the style and size to ImageSource. load() builds the bitmap and sets the Flake's speed,
 * direction and bounce mode from LocketPreferences. reload() takes new preferences and rebuilds.
 * draw() paints at the Flake position and then moves it, so load() must have created the Flake
 * before the first draw().
 */
package com.ixnoza.lwp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.ixnoza.lwp.wintersceneryfree.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Locket extends ImageSource {

	private LocketPreferences pref;
	/**
	 * Created on the first successful load and kept afterwards, so a preference reload does not
	 * reset the locket's position.
	 */
	private Flake flake;

	public Locket(Config config, LocketPreferences pref) {
		super(config, pref.style, pref.size);
		this.pref = pref;
	}

	@Override
	public void load() { /* compose the cached mask with the locket frame */
		Context context = mConfig.getContext();
		Resources res = context.getResources();

		try {

			FileInputStream fis = context.openFileInput(LocketPreferences.CACHE_FILE_NAME);
			Bitmap mask = BitmapFactory.decodeStream(fis);
			fis.close();
			InputStream frameStream = context.getAssets().open(mSource);
			Bitmap frame = BitmapFactory.decodeStream(frameStream);
			frameStream.close();

			mBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

			int location_x = res.getInteger(R.integer.locket_mask_location_x);
			int location_y = res.getInteger(R.integer.locket_mask_location_y);

			// The mask is drawn first at the resource offset and the frame at the origin on top of
			// it, so the frame covers the mask wherever both are opaque.
			canvas.drawBitmap(mask, location_x, location_y, paint);
			canvas.drawBitmap(frame, 0, 0, paint);
			
			// Example: a 200x300 frame with size 1.25 and mConfig.mScale 2.0 gives 500x750.
			width = (int) (mBitmap.getWidth() * pref.size * mConfig.mScale);
			height = (int) (mBitmap.getHeight() * pref.size * mConfig.mScale);

			if (pref.size * mConfig.mScale != 1.0f) {
				Bitmap tempBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
				// If the source bitmap was rescaled, recycle it.
				if (tempBitmap != mBitmap)
					mBitmap.recycle();
				mBitmap = tempBitmap;
			}
			// Read back from the bitmap, so width and height match what is drawn even when size
			// times scale is 1.0 and the scaling was skipped.
			width = mBitmap.getWidth();
			height = mBitmap.getHeight();
			
			if (flake == null) {
				flake = new Flake(mConfig);
				flake.setLocation(Config.RANDOM.nextInt(mConfig.screenWidth - width), 
								  Config.RANDOM.nextInt(mConfig.screenHeight - height));
				flake.disposition = 0;
			}

			flake.setSpeed(pref.speed);

			boolean movingDown = pref.direction.equals("down");
			flake.setMovingDown(movingDown);
			// The angle is replaced only when the current heading disagrees with the chosen
			// direction; for "bounce" movingDown is false, so a Flake heading down gets an up
			// angle.
			if(movingDown && flake.isMovingUp()){
				flake.setAngle(Flake.randomDownAngle());
			} else if(!movingDown && flake.isMovingDown()){
				flake.setAngle(Flake.randomUpAngle());
			}
			
			flake.bounceInside = pref.direction.equals("bounce");
			
		} catch (FileNotFoundException e) {
		  Log.d(getClass().getName(), "file not found");
		  e.printStackTrace();
		} catch (IOException e) {
		  Log.d(getClass().getName(), "IOException");
		  e.printStackTrace();
		}
	}

	public void reload(LocketPreferences pref) {
		mSource = pref.style;
		mScale = pref.size;
		mBitmap = null;
		this.pref = pref;
		if(canLoad())
			load();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas, flake.getX(), flake.getY());

		if (flake.bounceInside) {
			flake.bounceInside(height, width);
		}

		flake.move();

		if (!flake.bounceInside && flake.outOfBounds(height, width)) {
			flake.init(true, width, height);
		}

	}

}
