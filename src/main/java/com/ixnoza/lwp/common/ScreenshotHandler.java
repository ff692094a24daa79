/*
 * Renders the wallpaper's current scene offscreen and shares it as an image file. process shows a
 * full-screen popup holding a 400-pixel-wide preview from getPreview, and its send button starts
 * processJpeg on a worker thread. That thread redraws the scene at full screen size, writes a JPEG
 * to external storage, opens a share chooser if the write succeeded, then dismisses the popup on
 * the UI thread. The popup is kept in the static SettingsActivity.popupWindow, so the cancel
 * button and the worker threads all dismiss the same window. processGif follows the same path but
 * encodes three frames as an animated GIF.
 */
package com.ixnoza.lwp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.ixnoza.lwp.wintersceneryfree.R;
import com.ixnoza.lwp.wintersceneryfree.Renderer;
import com.ixnoza.lwp.wintersceneryfree.Service;
import com.ixnoza.lwp.wintersceneryfree.SettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * This responds to requests for still and animated screenshots of the elements 
 * 
 */
public class ScreenshotHandler
{
	/**
	 * Returns false without showing anything when no renderer instance exists, and true once the
	 * popup is on screen.
	 */
	public boolean process(final Activity activity, final Context context, ViewGroup container)
	{
		Renderer renderer = Renderer.getInstance(null);
		
		if (renderer == null)
		{
			//no renderer to take a screenshot from
			return false;
		}

		//inflate the popup
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		// With attachToRoot false, the container only supplies layout parameters; the PopupWindow
		// created below hosts the view.
		View popupView = layoutInflater.inflate(R.layout.unlock_popup, container, false);

		ImageView imageView = (ImageView) popupView.findViewById(R.id.imageView1);

		Bitmap preview = getPreview();

		imageView.setImageBitmap(preview);

		final Button pictureButton = (Button) popupView.findViewById(R.id.unlock_button);
		final Button cancelButton = (Button) popupView.findViewById(R.id.cancel_button);
		final ProgressBar progress = (ProgressBar) popupView.findViewById(R.id.progressBar1);

		pictureButton.setText(context.getString(R.string.send_picture_btn_text));
		
		pictureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				progress.setVisibility(View.VISIBLE);
				progress.bringToFront();
				
				// Both listeners are cleared before the worker starts, so further taps can neither
				// launch a second export nor dismiss the popup while the file is written; the
				// worker dismisses it when done.
				pictureButton.setOnClickListener(null);
				cancelButton.setOnClickListener(null);
				
				processJpeg(activity, context);
			}
		});
		
		cancelButton.setText(context.getString(R.string.unlock_popup_cancel_btn_text));

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SettingsActivity.popupWindow.dismiss();
			}
		});

		// Kept in a static field so the cancel listener and the background threads can reach it
		// later; each call replaces the previous reference.
		SettingsActivity.popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);

		SettingsActivity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingsActivity.popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
		
		return true;
	}
	
	
	private void processJpeg(final Activity activity, final Context context)
	{
		(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Renderer renderer = Renderer.getInstance(null);

				renderer.reloadElements();
				
				// Full-resolution, 4-byte-per-pixel buffer: a 1080x1920 screen needs 1080*1920*4 =
				// 8,294,400 bytes, twice the size of the RGB_565 buffer used for the preview.
				Bitmap exportBuffer = Bitmap.createBitmap(
						renderer.mConfig.screenWidth,
						renderer.mConfig.screenHeight,
						Bitmap.Config.ARGB_8888);

				renderer.draw(new Canvas(exportBuffer));

				if (Service.mTracker != null)
				{
					Service.mTracker.sendEvent("settings", "screenshot", "send", 1L);	
				}
				
				// A fixed name, so each export overwrites the previous file.
				String filePath = "/ExampleStudio_snow_globe_lwp.jpg";
				File file = new File(Environment.getExternalStorageDirectory() + filePath);
				FileOutputStream fileOutputStream = null;
				boolean saved = false;

				try
				{
					fileOutputStream = new FileOutputStream(file);
					// Quality 90 of 100. If writing fails, no share goes out.
					saved = exportBuffer.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Closing in finally releases the stream even when compress throws; errors on
					// close are ignored.
					if (fileOutputStream != null)
					{
						try
						{
							fileOutputStream.close();
						}
						catch (Exception e) { }
					}
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.prefs_share_subject));
				shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.prefs_share_email));
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				shareIntent.setType("image/jpeg");
				if (saved)
				{
					context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.prefs_send_title)));
				}

				// The popup must be dismissed on the UI thread, so the worker posts back through
				// the activity; this runs whether or not the save succeeded.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (SettingsActivity.popupWindow != null)
						{
							SettingsActivity.popupWindow.dismiss();
						}
					}
				});
			}
		})).start();
	}
	
	private void processGif(final Activity activity, final Context context)
	{
		(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Renderer renderer = Renderer.getInstance(null);
				
				Bitmap exportBuffer = Bitmap.createBitmap(
						renderer.mConfig.screenWidth,
						renderer.mConfig.screenHeight,
						Bitmap.Config.RGB_565);

				// Used to keep the scaled height in proportion: 1080/1920 = 0.5625, and 400/0.5625
				// = 711.1, which truncates to 711 pixels.
				float aspect = (float)renderer.mConfig.screenWidth / (float)renderer.mConfig.screenHeight;
				
				String filePath = "/ExampleStudio_wintersceneryfree_lwp.gif";
				File file = new File(Environment.getExternalStorageDirectory() + filePath);
				boolean saved = false;

				try
				{
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					
					ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
					
			        // Each pass redraws into the same buffer, and createScaledBitmap makes a new
			        // bitmap, so the list holds three separate frames.
			        for (int i = 0; i < 3; i++)
			        {
			        	renderer.draw(new Canvas(exportBuffer));

			        	frames.add(Bitmap.createScaledBitmap(exportBuffer, 400, (int)(400.0f / aspect), false));
			        }
			        
			        // The GIF is encoded into memory first and written to the file in one call;
			        // any exception before saved is set leaves it false, so no chooser opens.
			        ByteArrayOutputStream bos = new ByteArrayOutputStream();
			        AnimatedGifEncoder encoder = new AnimatedGifEncoder();

			        encoder.start(bos);
			        // A repeat count of 0 loops forever, and 5 frames per second gives 200 ms per
			        // frame, so the three frames play in 0.6 s.
			        encoder.setRepeat(0);
			        encoder.setFrameRate(5.0f);

			        for (Bitmap bitmap : frames)
			        {
			        	encoder.addFrame(bitmap);
			        }

			        encoder.finish();
			        
			        //output the result
			        fileOutputStream.write(bos.toByteArray());
			        fileOutputStream.close();
			        saved = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (Service.mTracker != null)
				{
					Service.mTracker.sendEvent("settings", "screenshot", "send_gif", 1L);	
				}
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.prefs_share_subject));
				shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.prefs_share_email));
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				shareIntent.setType("image/gif");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (saved)
				{
					context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.prefs_send_title)));
				}

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (SettingsActivity.popupWindow != null)
						{
							SettingsActivity.popupWindow.dismiss();
						}
					}
				});
			}
		})).start();
	}
	
	
	/**
	 * Draws one frame at full screen size into a 2-byte-per-pixel buffer, then scales it to 400
	 * pixels wide, keeping the screen's aspect ratio.
	 */
	private Bitmap getPreview()
	{
		Renderer renderer = Renderer.getInstance(null);

		renderer.reloadElements();
		
		Bitmap exportBuffer = Bitmap.createBitmap(
				renderer.mConfig.screenWidth,
				renderer.mConfig.screenHeight,
				Bitmap.Config.RGB_565);

		renderer.draw(new Canvas(exportBuffer));

		float aspect = (float)renderer.mConfig.screenWidth / (float)renderer.mConfig.screenHeight;
		
		// With filter false the scaling does no smoothing between pixels; for a 1080x1920 screen
		// the result is 400x711.
		return Bitmap.createScaledBitmap(exportBuffer,
				400,
				(int)(400.0f / aspect),
				false);
	}

}
