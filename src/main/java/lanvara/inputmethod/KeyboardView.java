/*
 * Displays a Keyboard and turns multi-touch input into key presses and releases. When items are
 * laid out, every key is painted in its released look into an offscreen bitmap. Each frame copies
 * that bitmap, then draws the items in overlays on top. Touches are tracked by pointer id, so each
 * finger presses, slides and releases keys on its own. setKeyboard swaps the model and makes the
 * keyboard's selection changes refresh this view; the preview popup's style comes from the view's
 * XML attributes.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class KeyboardView extends ItemsView {

	/**
	 * Maps each pointer id to the item that pointer holds, or to null once the pointer has lifted
	 * or slid off every key.
	 */
	private HashMap pointerMap = new HashMap();

	/**
	 * Offscreen image of all keys in their released state, rebuilt by layoutItems.
	 */
	Bitmap buffer;


	private Drawable previewBackground;
	private int previewTextColor;
	private int previewTextSize;
	private int previewPadding;

	private SwipeDetector gestureHandler = new SwipeDetector(this);

	PopupManager previews;
	
	private Keyboard keyboard = null;

	Paint paint = new Paint();

	/**
	 * Items drawn over the bitmap on every frame; cleared whenever the items are rebuilt.
	 */
	HashSet overlays = new HashSet();

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	/**
	 * Constructs a new KeyboardView from an XML resource.
	 * @param context context where the view is/will be displayed
	 * @param attrs attribute for advanced customization
	 */
	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Indices 11 to 14 of viewAttrIds hold the preview drawable, text color, text size and
		// padding; the defaults are opaque black, 18 and 3 pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.viewAttrIds);
		previewBackground = a.getDrawable(11);
		previewTextColor = a.getColor(12, 0xff000000);
		previewTextSize = a.getDimensionPixelSize(13, 18);
		previewPadding = a.getDimensionPixelSize(14, 3);
		a.recycle();

		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextAlign(Paint.Align.CENTER);
		previews = new PopupManager(context);
		previews.resetWindowSize();
		previews.disableTouch();
		previews.clearWindowBackground();
		previews.setMinWidth();
		previews.setMinHeight();
		previews.setContentBackground(previewBackground);
		previews.setTextColor(previewTextColor);
		previews.setTextSize(previewTextSize);
		previews.setPadding(previewPadding);
	}
	
    /*
     * (non-Javadoc)
     * @see lanvara.inputmethod.ItemsView#layoutItems()
     */
	@Override
	protected final void layoutItems() {
		int wd = getWidth();
		int ht = getHeight();
		// Skipped until the view has a size, since Bitmap.createBitmap rejects a zero width or
		// height.
		if ((wd == 0) || (ht == 0)) return;
		if (buffer != null) buffer.recycle();
		buffer = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(buffer);
		List keys = getItems();

		Iterator keyIter = keys.iterator();
		// All items are laid out against the full size first, then painted; every item here must
		// be a KeyboardKeyItem.
		while (keyIter.hasNext()) {
			ItemViewBase keyItem = (ItemViewBase) keyIter.next();
			keyItem.layout(wd, ht);
		}
		keyIter = keys.iterator();
		while (keyIter.hasNext()) {
			KeyboardKeyItem keyItem = (KeyboardKeyItem) keyIter.next();
			keyItem.drawReleased(canvas);
		}		
	}

	public final void setKeyboard(Keyboard keyboard) {
		// Passing the same keyboard again does nothing; the field is set last so that the old
		// keyboard can be detached first.
		if (keyboard == this.keyboard) return;
		if (this.keyboard != null) {
			this.keyboard.setSelectionListener(null);
		}
		if (keyboard != null) {
			keyboard.setSelectionListener(new KeyboardRedrawer(this));
			// Only the leading Keys of each row become items; Candidates are not shown here.
			replaceItems(keyboard.getKeys());
		} else {
			replaceItems(null);
		}
		this.keyboard = keyboard;
	}

	@Override
	protected final void buildItems(List keys) {
		List items = getItems();
		// Keys still held by a pointer are released with true, as on a cancel, before the items
		// are replaced.
		for (Iterator keyIter = pointerMap.values().iterator(); keyIter.hasNext(); ) {
			ItemViewBase keyItem = (ItemViewBase) keyIter.next();
			if (keyItem != null) {
				((Key) keyItem.getItem()).release(true);
			}
		}
		overlays.clear();
		for (Iterator keyIter = keys.iterator(); keyIter.hasNext(); ) {
			Key key = (Key) keyIter.next();
			KeyboardKeyItem item = new KeyboardKeyItem(this, key);
			items.add(item);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap buffer = this.buffer;
		// Before the first layout there is no bitmap, so only the overlays are drawn.
		if (buffer != null)
			canvas.drawBitmap(buffer, 0, 0, null);
		Iterator overlayIter = overlays.iterator();
		while (overlayIter.hasNext()) {
			ItemViewBase key = (ItemViewBase) overlayIter.next();
			key.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int imode = MeasureSpec.getMode(heightMeasureSpec);
		int mwidth = 0;
		int mheight = 0;
		
        // Width is taken only from an exact spec; otherwise it is 0.
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            	mwidth = 0;
                break;
            case MeasureSpec.EXACTLY:
               mwidth = MeasureSpec.getSize(widthMeasureSpec);
               break;
            default:
            	mwidth = 0;
                break;
        }
        
        switch (imode) {
        case MeasureSpec.AT_MOST:
        	mheight = MeasureSpec.getSize(heightMeasureSpec) / 2;
        	List list = getItems();
        	if (list.size() > 0) {
        		Key smallestKey = (Key) ((ItemViewBase) list.get(0)).getItem();
        		Iterator keyIter = list.iterator();
        		while (keyIter.hasNext()) {
        			Key currentKey = (Key) ((ItemViewBase) keyIter.next()).getItem();
        			if (smallestKey != null && smallestKey.bounds.height() > currentKey.bounds.height()) 
        				smallestKey = currentKey;
        		}
        		CharSequence label = smallestKey.getLabel();
        		if (label == null) label = "";
        		paint.setColor(getTextColor());
        		paint.setTextSize(getTextSize());
        		// Under AT_MOST, height lands halfway between half the allowed height and the
        		// height at which the key with the smallest fractional height fits its label plus
        		// padding. Example: 800 allowed gives 400. A label 20 px wide times 1.3, plus 2
        		// times (4 + 4) padding, is 42. A smallest key height of 0.25 then needs 168, so
        		// the result is (168 - 400) / 2 + 400 = 284.
        		mheight = (int) ((((paint.measureText(label, 0, label.length()) * 1.3f + (getVerticalPadding() + getHorizontalPadding()) * 2) / smallestKey.bounds.height() - mheight) / 2f) + mheight);
        	}
            break;
        case MeasureSpec.EXACTLY:
        	mheight = MeasureSpec.getSize(heightMeasureSpec);
        	break;
        default:
            mheight = 0;
            break;
        }
		setMeasuredDimension(mwidth, mheight);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int action = me.getAction() & MotionEvent.ACTION_MASK;
		// For POINTER_DOWN and POINTER_UP this is the index of the pointer that changed; for the
		// other actions these bits are 0.
		int pointerIndex = (me.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		// Hit test at that pointer's position; null when the pointer is off every key.
		ItemViewBase currentItem = itemAt((int) me.getX(pointerIndex), (int) me.getY(pointerIndex));
		int pointerId;
		Key key;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (currentItem != null) {
					pointerId = me.getPointerId(pointerIndex);
					key = ((Key) currentItem.getItem());
					key.press();
					pointerMap.put(pointerId, currentItem);
					// Only the first finger's position is recorded for swipe detection.
					gestureHandler.updateLastPosition(me);
				}
				return true;				
			case MotionEvent.ACTION_POINTER_DOWN:
				if (currentItem != null) {
					pointerId = me.getPointerId(pointerIndex);
					key = (Key) currentItem.getItem();
					key.press();
					pointerMap.put(pointerId, currentItem);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				int pointerCount = me.getPointerCount();
				for (int ii = 0; ii < pointerCount; ii++) {
					ItemViewBase stale = null;
					pointerId = me.getPointerId(ii);
					currentItem = itemAt((int) me.getX(ii), (int) me.getY(ii));
					if (pointerMap.containsKey(pointerId)) {
						stale = (ItemViewBase) pointerMap.get(pointerId);
					}
					// Nothing happens while a pointer stays on the same key; on a change, the old
					// key is released and the new one pressed.
					if (currentItem != stale) {
						if (stale != null) {
							// A small move counts as sliding off and releases with true, as on a
							// cancel; a move the SwipeDetector finds significant releases with
							// false.
							if (!gestureHandler.isSignificantMove(me)) {
								((Key) stale.getItem()).release(true);
							} else {
								((Key) stale.getItem()).release(false);
							}
						}
						if (currentItem != null) {
							((Key) currentItem.getItem()).press();
						}
						// Stores null when the pointer has slid off every key, so moving back onto
						// a key later presses it.
						pointerMap.put(pointerId, currentItem);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				pointerId = me.getPointerId(pointerIndex);
				// The key under the finger at the moment it lifts is released with false.
				if (currentItem != null) {
					key = ((Key) currentItem.getItem());
					key.release(false);
				}
				// The entry is set to null rather than removed, so later lookups for this id find
				// no held key.
				pointerMap.put(pointerId, null);
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				if (currentItem != null) {
					key = ((Key) currentItem.getItem());
					key.release(false);	
				}
				pointerId = me.getPointerId(pointerIndex);
				pointerMap.put(pointerId, null);
				return true;
			case MotionEvent.ACTION_CANCEL:
				// The system took the gesture: held keys are released as cancelled.
				for (Iterator keyIter = pointerMap.values().iterator(); keyIter.hasNext(); ) {
					ItemViewBase held = (ItemViewBase) keyIter.next();
					if (held != null) ((Key) held.getItem()).release(true);
				}
				pointerMap.clear();
				return true;
		}
		// Other actions are consumed too, so the view keeps receiving the rest of the gesture.
		return true;
	}

}
