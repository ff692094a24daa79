/*
 * The live wallpaper's engine drives the shared Renderer on the main-thread Handler. drawFrame
 * draws one frame and, while the wallpaper is visible, posts itself again after 1000/fps ms.
 * Because it first removes any pending post, at most one frame is ever queued. Surface callbacks
 * keep the current holder and pass the size to the Renderer. Hiding the wallpaper, destroying the
 * surface or destroying the engine stops the loop. Launcher offsets, and touch swipes when swipe
 * is on, move the renderer's Config.
 */
package com.ixnoza.lwp.wintersceneryfree;

import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.ixnoza.lwp.common.SettingsHelper;
import com.ixnoza.lwp.common.SwipeHandler;

/**
 * The live wallpaper: its engine draws the Renderer's scene frame by frame.
 */
public class Service extends WallpaperService {
	/**
	 * Static, so the tracker set in onCreate can be reached from outside the service.
	 */
	public static Tracker mTracker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mTracker = EasyTracker.getTracker();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine {
		private final Handler mHandler = new Handler();
		private final SwipeHandler mSwipeHandler = new SwipeHandler();
		private SurfaceHolder mHolder = null;
		private boolean mVisible = false;

		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, onTouchEvent would not receive events and swiping would have no
			// effect.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// Drawing at once on becoming visible also restarts the posting loop, which
				// stopped while the wallpaper was hidden.
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawFrame);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mHolder = holder;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHolder = holder;
			// The size must reach the Renderer before drawFrame. Until the first setSize, mConfig
			// is null and drawFrame draws nothing.
			Renderer.getInstance(Service.this).setSize(width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHolder = null;
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			Renderer renderer = Renderer.getInstance(Service.this);
			// The offset is applied only when the SwipeHandler accepts it and a Config exists.
			// Before the first setSize, offsets are dropped.
			if (mSwipeHandler.isDefaultOffsetHandlerWorking(xOffset) && renderer.mConfig != null) {
				renderer.mConfig.setOffset(xOffset);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			Renderer renderer = Renderer.getInstance(Service.this);
			// getInstance with a context always returns a renderer here, but its mConfig may still
			// be null when passed to swipeOn.
			if (SettingsHelper.swipeOn(Service.this, renderer.mConfig)) {
				mSwipeHandler.processEvent(event, renderer);
			}
		}

		private void drawFrame() {
			// Callbacks also call drawFrame directly, so removing the pending post first keeps
			// exactly one frame queued.
			mHandler.removeCallbacks(mDrawFrame);
			Renderer renderer = Renderer.getInstance(Service.this);
			if (renderer.mConfig != null && mHolder != null) {
				// The flag is cleared before reloading, so settings stored while the reload runs
				// raise it again for the next frame.
				if (Renderer.reload) {
					Renderer.reload = false;
					renderer.reloadElements();
				}
				// The offset catches up before the canvas is locked, so this frame already draws
				// at the updated position.
				renderer.mConfig.catchupOffset();
				Canvas canvas = mHolder.lockCanvas();
				// lockCanvas can return null. That frame is skipped, but the next one is still
				// scheduled below.
				if (canvas != null) {
					renderer.draw(canvas);
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
			if (mVisible) {
				// The delay uses integer division: 30 fps gives 1000/30 = 33 ms. getFps must
				// return a positive value, because 0 would throw ArithmeticException.
				mHandler.postDelayed(mDrawFrame, 1000 / SettingsHelper.getFps(Service.this, renderer.mConfig));
			}
		}
	}
}
