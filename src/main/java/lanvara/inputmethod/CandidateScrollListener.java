/*
 * Turns sideways drags from a GestureDetector into horizontal scrolling of a CandidateView, kept
 * within the view's scrollRange. onDown clears the scrolling flag, so each new gesture must first
 * move far enough sideways before anything scrolls.
 */
package lanvara.inputmethod;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateScrollListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Set once the current gesture has moved far enough sideways, and stays true until the next
	 * onDown.
	 */
	private boolean scrolling;
	private CandidateView view;

	CandidateScrollListener(CandidateView view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		scrolling = false;
		return super.onDown(e);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Measured from the gesture's start point, so jitter of 13 pixels or less never scrolls;
		// once the threshold is crossed, the flag holds for the rest of the gesture.
		if (!scrolling) 
			scrolling = Math.abs(e2.getX() - e1.getX()) > 13f;
		// Returning true consumes the event even before the threshold is crossed.
		if (!scrolling) return true;
		int maxWidth = view.scrollRange;
		int offset = 0;
		int viewWidth = view.getWidth();
		int dx = (int) distanceX;
		int newX = view.getScrollX() + dx;
		int overHang = viewWidth + ((newX >= 0) ? newX : 0);
		if (newX < 0) {
			offset = 0;
		} else if (overHang <= maxWidth) {
			offset = newX;
		} else {
			// Past the right end, the scroll position stays where it was. Example: view width 100,
			// scrollRange 300, scrollX 190, distanceX 20 gives newX 210 and overhang 310, so
			// offset is 210 minus 20, which is 190.
			offset = (int) (newX - ((distanceX < 0) ? 0 : distanceX));
		}
		view.scrollTo(offset, view.getScrollY());
		// Any selection is cleared after each scroll step.
		view.resetSelection();
		return true;
	}

}
