package com.ixnoza.lwp.common;

import android.view.MotionEvent;

import com.ixnoza.lwp.Config;
import com.ixnoza.lwp.wintersceneryfree.Renderer;

public class SwipeHandler 
{
	private boolean offsetChangedWorking = false;
	private int touchX = -1;
	private int delta = 0;
	private int absDelta = 0;
	private boolean swiping = false;
	/**
	 * @param xOffset the offset coming from 'onOffsetChanged'
	 * @return true once an offset other than zero or 0.5 has been seen,
	 * <br/> since these are the default offsets and are ignored
	 */
	public boolean isDefaultOffsetHandlerWorking(float xOffset)
	{
		if (offsetChangedWorking == false){
			// Offsets of exactly 0 and 0.5 are ignored; once any other offset is seen, the flag
			// stays true for the life of this handler.
			if (xOffset != 0 && xOffset != 0.5){
				offsetChangedWorking = true;
			}	
		}
		return offsetChangedWorking;		
	}
	/*
	 * Moves the destination offset by a quarter page on a horizontal swipe,
	 * used only while no real offsets arrive from 'onOffsetChanged'.
	 */
	public void processEvent(MotionEvent event, Renderer renderer)
	{
		if (renderer == null)
			return;
		Config config = renderer.mConfig;

		if (offsetChangedWorking == false){
			final int x = (int) event.getX();
			// touchX of -1 marks the first event since the last ACTION_UP, so no movement is
			// counted for it.
			if (touchX == -1){
				delta = 0;
			}else{
				// delta builds up across events, e.g. moves from x=100 to 130 to 170 give a delta
				// of 70.
				delta += (x - touchX);
			}
			absDelta = (delta < 0) ? -delta : delta;
			touchX = x;
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				delta = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Crossing 20 pixels at any point during the gesture marks it as a swipe, even if
				// the finger later comes back.
				if (absDelta > 20){
					swiping = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (absDelta < 20 && swiping == false){
					// too short to be a swipe, leave the state as it is
					break;
				}else{
					// Only a net move of at least a third of the screen width shifts the page; a
					// move to the right lowers the offset.
					if (Math.abs(delta) >= config.screenWidth/3){
						final float offset = 0.25f;
						if (delta > 0)
							config.destinationOffset -= offset;
						else if (delta < 0)
							config.destinationOffset += offset;
						// The offset is clamped to 0..1, so four quarter-page steps cover the full
						// range.
						if (config.destinationOffset > 1) 
							config.destinationOffset = 1;
						if (config.destinationOffset < 0) 
							config.destinationOffset = 0;
					}					
				}
				// Resets happen only after a completed swipe; a short tap leaves touchX and delta
				// as they are.
				delta = 0;
				touchX = -1;
				swiping = false;
				break;
			}	
		}
	}
	

}
