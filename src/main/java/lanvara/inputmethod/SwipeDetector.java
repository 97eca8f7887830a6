package lanvara.inputmethod;

import android.view.MotionEvent;

final class SwipeDetector {
    private float lastX;
    private float lastY;
    private KeyboardView view;

    SwipeDetector(KeyboardView view) {
        this.view = view;
    }

    /**
     * A move counts only for a single pointer with ACTION_MOVE longer than 3/7 of the view
     * width, so a width of 700 needs more than 300. The last position is updated on every call, so
     * the distance is measured between consecutive events.
     */
    public final boolean isSignificantMove(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        boolean isSignificant = true;
        boolean isMoving = event.getPointerCount() == 1 && action == MotionEvent.ACTION_MOVE;

        // Calculate distance from move
        float distanceX = x - lastX;
        float distanceY = y - lastY;
        distanceX *= distanceX;
        distanceY *= distanceY;
        int distance = (int)Math.sqrt(distanceX + distanceY);

        // Minimum distance for movement, 3/7 of keyboard width
        final int threshold = view.getWidth() / 7 * 3;

        if (isMoving && distance > threshold)
            isSignificant = true;
        else
            isSignificant = false;

        lastX = x;
        lastY = y;

        return isSignificant;
    }

    public final void updateLastPosition(MotionEvent event) {
        // Multi-pointer events leave the last position unchanged.
        if (event.getPointerCount() == 1) {
            lastX = event.getX();
            lastY = event.getY();
        }
    }
}
