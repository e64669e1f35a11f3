/*
 * A touch listener that records where the finger went down. When it lifts, the listener classifies
 * the gesture as a horizontal swipe, a vertical swipe or a click and forwards the result to the
 * SwipeListener given at construction.
 */
package com.obbera.swipe;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener{

    static final String TAG = "ActivitySwipeDetector";
    /**
     * The threshold is in raw pixels from MotionEvent coordinates and is not scaled for screen
     * density.
     */
    static final int SWIPE_MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;

    private SwipeListener listener;


	public SwipeDetector(SwipeListener listener) {
		this.listener = listener;
	}


	public void notifyRightToLeft(View v) {
		Log.i(TAG, "RightToLeftSwipe!");
		// The listener is called without a null check, so it must be non-null before any gesture
		// arrives.
		listener.right2left(v);
	}

	public void notifyLeftToRight(View v) {
		Log.i(TAG, "LeftToRightSwipe!");
		listener.left2right(v);
	}

	public void notifyTopToBottom(View v) {
		Log.i(TAG, "onTopToBottomSwipe!");
		listener.top2bottom(v);
	}

	public void notifyBottomToTop(View v) {
		Log.i(TAG, "onBottomToTopSwipe!");
		listener.bottom2top(v);
	}
	
	public void notifyClick(View v) {
		listener.clickEvent(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true on down is what lets this view go on to receive the matching up
			// event.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// The deltas are down minus up, so a positive value means the finger moved left or up.
			// For example, down x 300 and up x 150 gives 150, which exceeds 100 and counts as
			// right to left. Horizontal movement is checked first, so a diagonal gesture past the
			// threshold on both axes reports horizontal.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE) {
				//right or left
				if (deltaX < 0) { 
					this.notifyLeftToRight(v); 
					return true; 
				}
				if (deltaX > 0) { 
					this.notifyRightToLeft(v); 
					return true; 
				}
			} else {
				Log.i(TAG, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + SWIPE_MIN_DISTANCE);
			}

			// swipe vertical?
			if (Math.abs(deltaY) > SWIPE_MIN_DISTANCE) {
				// top or down
				if (deltaY < 0) { 
					this.notifyTopToBottom(v);
					return true; 
				}
				if (deltaY > 0) {
					this.notifyBottomToTop(v); 
					return true; 
				}
			} else {
				Log.i(TAG, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + SWIPE_MIN_DISTANCE);
				// A click is reported whenever no horizontal swipe fired and the vertical movement
				// is within 100. For example, a movement of 50 by 40 counts as a click.
				this.notifyClick(v);
				return false; // We don't consume the event
			}
			return false; // no swipe horizontally and no swipe vertically
		}
		}
		// Move, cancel and other actions fall through to here without being consumed.
		return false;
	}
}
