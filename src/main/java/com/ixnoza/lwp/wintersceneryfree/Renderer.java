/*
 * Holds the one wallpaper scene of the process. getInstance creates it from the application
 * context, and the first setSize builds the elements. Later setSize calls with a different size
 * rescale the existing elements, reloadElements applies changed settings, and draw paints the
 * elements in array order. The Service's engine calls setSize from onSurfaceChanged, draw on every
 * frame, and reloadElements whenever the static reload flag is set. mConfig stays null until the
 * first setSize, so the engine checks it before drawing.
 */
package com.ixnoza.lwp.wintersceneryfree;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.ixnoza.lwp.Config;
import com.ixnoza.lwp.Decoration;
import com.ixnoza.lwp.DecorationInfo;
import com.ixnoza.lwp.DottedBackground;
import com.ixnoza.lwp.Drawable;
import com.ixnoza.lwp.FlakeCollection;
import com.ixnoza.lwp.FlakeCollectionPreferences;
import com.ixnoza.lwp.Locket;
import com.ixnoza.lwp.PannableImage;
import com.ixnoza.lwp.common.SettingsHelper;

/**
 * The one renderer of the process: builds the scene from the stored settings and draws it.
 */
public class Renderer {
	private static Renderer mInstance = null;

	/**
	 * Set when the settings screen closes; the next frame reloads the elements.
	 */
	public static boolean reload = false;

	/**
	 * This field is public because the engine reads and updates it directly for offsets, swipe and
	 * frame rate. It is null until setSize runs.
	 */
	public Config mConfig = null;
	private Context mContext;
	private PannableImage mBackground;
	private Decoration[] mDecorations;
	private FlakeCollectionPreferences[] mFlakePreferences;
	private FlakeCollection mFlakes;
	private Locket mLocket;
	/**
	 * Starts empty so that a draw before createElements paints nothing instead of failing.
	 */
	private Drawable[] mElements = new Drawable[0];

	private Renderer(Context context) {
		mContext = context;
		// Default settings are stored before any element reads them.
		SettingsHelper.checkDefaults(context);
	}

	/**
	 * Creates the renderer when a context is given and none exists; with null it only returns it.
	 */
	public static Renderer getInstance(Context context) {
		if (mInstance == null && context != null) {
			// The singleton keeps the application context, which lasts as long as the process,
			// rather than the context of the service that asked for it.
			mInstance = new Renderer(context.getApplicationContext());
		}
		return mInstance;
	}

	public void setSize(int width, int height) {
		// A new Config is built for the reported size and compared with the current one. An equal
		// size does nothing, and the first call adopts the new Config and builds the scene.
		Config size = new Config(mContext, width, height);
		if (mConfig == null) {
			mConfig = size;
			createElements();
		} else if (!mConfig.equals(size)) {
			// The existing Config is reset in place because each element was constructed with this
			// same object, and every element then recalculates for the new size.
			mConfig.reset(width, height);
			for (Drawable element : mElements) {
				element.recalculate();
			}
		}
	}

	/**
	 * The order of mElements is the drawing order: background first and locket last, so later
	 * elements paint over earlier ones. DottedBackground is created here only and kept in no
	 * field, so reloadElements never touches it. The decoration set must hold at least two
	 * entries.
	 */
	private void createElements() {
		mBackground = new PannableImage(mConfig, SettingsHelper.getBackgroundFile(mContext));
		DecorationInfo[] decorations = SettingsHelper.getDecorationSet(mContext);
		mDecorations = new Decoration[] {
				new Decoration(mConfig, decorations[0]),
				new Decoration(mConfig, decorations[1])
		};
		mFlakePreferences = SettingsHelper.getFlakePreferences(mContext, mConfig);
		mFlakes = new FlakeCollection(mConfig, mFlakePreferences);
		mLocket = new Locket(mConfig, SettingsHelper.getLocketPreferences(mContext));
		mElements = new Drawable[] {
				mBackground, new DottedBackground(mConfig), mDecorations[0], mDecorations[1], mFlakes, mLocket
		};
		for (Drawable element : mElements) {
			if (element.canLoad()) {
				element.load();
			}
		}
	}

	/**
	 * Reads the settings again and hands them on to the elements.
	 */
	public void reloadElements() {
		String background = SettingsHelper.getBackgroundFile(mContext);
		// The background image is loaded again only when the stored file name differs from the
		// current one.
		if (!background.equals(mBackground.mSource)) {
			mBackground.mSource = background;
			mBackground.load();
		}
		DecorationInfo[] decorations = SettingsHelper.getDecorationSet(mContext);
		mDecorations[0].reload(decorations[0]);
		mDecorations[1].reload(decorations[1]);
		FlakeCollectionPreferences[] flakePreferences = SettingsHelper.getFlakePreferences(mContext, mConfig);
		// Preferences are compared entry by entry. The first difference swaps in the whole new
		// array and reloads all flakes once, then the loop stops, so several changes still cause
		// only one reload.
		for (int i = 0; i < flakePreferences.length; i++) {
			if (!flakePreferences[i].equals(mFlakePreferences[i])) {
				Log.d(getClass().getName(), "flakes changed");
				mFlakePreferences = flakePreferences;
				mFlakes.reload(flakePreferences);
				break;
			}
		}
		// The locket is always handed the current preferences. Whether anything changes is decided
		// inside its reload.
		mLocket.reload(SettingsHelper.getLocketPreferences(mContext));
	}

	public void draw(Canvas canvas) {
		for (Drawable element : mElements) {
			// Elements whose canDraw is false, for example ones not yet loaded, are skipped for
			// this frame.
			if (element.canDraw()) {
				element.draw(canvas);
			}
		}
	}
}
