/*
 * Forwards a view's touch events to a GestureDetector, sorts each fling into one of four
 * directions and calls a matching hook. The hooks do nothing here, so a subclass overrides the
 * ones it needs.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
	private final GestureDetector gestureDetector;

	public SwipeTouchListener() {
		gestureDetector = new GestureDetector(new SwipeGestureListener());
	}
	
	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Returning true claims the down event, so onTouch returns true and the view keeps sending
		 * the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger axis decides the direction: diffX 120 and diffY 30 is horizontal. It
				// counts as a swipe only past 70 in distance and 60 in velocity, and a positive
				// diffX means right.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > 70 && Math.abs(velocityX) > 60) {
						if (diffX > 0)
							onSwipeRight();
						else
							onSwipeLeft();
					}
				} else {
					if (Math.abs(diffY) > 70 && Math.abs(velocityY) > 60) {
						if (diffY > 0)
							onSwipeDown();
						else
							onSwipeUp();
					}
				}
			} catch (Exception exception) {
				// Any error during classification is logged and no hook is called.
				exception.printStackTrace();
			}
			// Returns false even after a swipe fires, so the fling is not reported as consumed.
			return false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}
}
