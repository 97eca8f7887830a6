package lanvara.inputmethod;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Base for drawable keyboard elements: normalized bounds, optional label and icon, and redraw and
 * state listeners.
 */
public abstract class Item {
	
	protected static final int[] pressedState = new int[] { android.R.attr.state_pressed };
	private static int[] focusedState = new int[] { android.R.attr.state_focused };
	private static int[] checkedState = new int[] { android.R.attr.state_checked };
	private static int[] enabledState = new int[] { android.R.attr.state_enabled };
	private static int[] selectedState = new int[] { android.R.attr.state_selected };
	protected static final int[] emptyState = new int[] { };

	/**
	 * Container for the geometric bounds based on a density-independent
	 * layout and the bounds of the entire keyboard.
	 */
	public RectF bounds = new RectF();

	/**
	 * Label to display. Can be null
	 */
	protected CharSequence label = null;
	
	/**
	 * Icon to display. Can be null.
	 */
	protected Drawable icon = null;

	public Item() {
		
	}

	public Item(Context context, AttributeSet attrs) {
		
	}

	private StateListener stateListener;
	
	/** Notifier for key invalidation. */
	private InvalidateListener redrawListener;
	
	/**
	 * Sets the listener for key invalidations.
	 * 
	 * @param redrawListener listener for key invalidation
	 */
	public final void setRedrawListener(InvalidateListener redrawListener) {
		this.redrawListener = redrawListener;
	}
	
	/**
	 * Sets the listener for key state changes.
	 * 
	 * @param stateListener listener for state changes
	 */
	public final void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	/**
	 * @return array of current drawable state attributes
	 */
	protected abstract int[] getStates();
	
	/**
	 * Notifies the state change listener that this key's state has changed.
	 */
	protected final void notifyStateChanged() {
		// The field is read once, so the null check and the call use the same listener.
		StateListener listener = stateListener;
		if (listener != null) listener.onStateChanged(getStates());
	}

	/**
	 * Notifies the invalidation listener that this key should be redrawn.
	 */
	protected final void notifyRedraw() {
		InvalidateListener listener = redrawListener;
		if (listener != null) listener.onInvalidate();
	}

	/**
	 * Retrieves the current drawable state attributes
	 * 
	 * @return the current state attributes
	 */
	public final int[] getCurrentState() {
		// Public access to the subclass's drawable state set.
		return getStates();
	}
	
}
