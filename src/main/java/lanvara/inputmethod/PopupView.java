/*
 * Content view for a popup that shows one of three things: a line of text, otherwise an icon,
 * otherwise its list of items. The caller sets text and icon, and both are cleared whenever the
 * items are rebuilt, which switches the popup back to its item list. The text paint is fully set
 * up on every draw, so both constructors draw text alike. Measurement keeps exact sizes and
 * otherwise falls back to the suggested minimum.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.Iterator;
import java.util.List;

public class PopupView extends ItemsView {

	Paint paint = new Paint();
	
    private Drawable icon;

    private int textSize;

    private int textColor;

    private CharSequence text;
	
	public PopupView(Context context) {
		super(context);
	}

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	int offsetX;
	int offsetY;
    /**
     * The currently selected item; it is unchecked and forgotten when the items are rebuilt.
     */
    private ItemViewBase selectedItem;
		
	@Override
	protected final void layoutItems() {
    	List keys = getItems();
    	Iterator keyIter = keys.iterator();
    	while (keyIter.hasNext()) {
    		ItemViewBase key = (ItemViewBase) keyIter.next();
    		key.layout(0, 0);
    	}
	}
	
    public final void setTextColor(int color) {
    	// Only stores the value; the setter itself asks for no redraw, so the change shows at the
    	// next onDraw.
    	if (this.textColor != color) this.textColor = color;
    }
    
    public final void setIcon(Drawable icon) {
    	if (this.icon != icon) this.icon = icon;
    }
    
    public final void setText(CharSequence text) {
    	if (this.text != text) this.text = text;
    }

    @Override
	protected final void buildItems(List keys) {
		List items = getItems();

		if (selectedItem != null)
			((KeyItem) selectedItem.getItem()).uncheck();
		
		selectedItem = null;
		// Clearing text and icon makes onDraw fall back to drawing the items.
		text = null;
		icon = null;

		for (Iterator keyIter = keys.iterator(); keyIter.hasNext(); ) {
			KeyItem key = (KeyItem) keyIter.next();
			PopupItem item = new PopupItem(this, key);
			items.add(item);
		}
	}

	public final CharSequence getText() {
		return text;
	}

	public final void setTextSize(int size) {
		if (this.textSize != size) this.textSize = size;
	}

	public final Drawable getIcon() {
		return icon;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
    	CharSequence label = text;
    	Drawable icon_ = icon;
    	// Text wins over icon and icon wins over the items; only one kind is drawn per frame.
    	if (label != null) {   		
    		int ht = getHeight();
    		int wd = getWidth();
    		Paint paint = this.paint;
    		paint.setAntiAlias(true);
    		paint.setTextAlign(Paint.Align.CENTER);
    		paint.setTypeface(Typeface.DEFAULT);
    		paint.setColor(this.textColor);
    		paint.setTextSize(this.textSize);
    		int listWidth = wd - (getPaddingLeft() + getPaddingRight());
    		String formatted = label.toString();
    		int charsMeasured = paint.breakText(formatted, 0, formatted.length(), true, listWidth, null);
    		// If only part of the text fits the padded width, it is cut again to leave room for an
    		// ellipsis. Example: with 100 px free and "..." 12 px wide, the kept prefix must fit
    		// in 88 px. When nothing fits at all, the full text is drawn unchanged.
    		if (charsMeasured > 0 && charsMeasured < label.length()) {
    			charsMeasured = paint.breakText(formatted, 0, formatted.length(), true, listWidth - paint.measureText("..."), null);
    			formatted = formatted.substring(0, charsMeasured) + "...";
    		}
    		// Centered at half the width; a baseline at (height + textSize - descent) / 2 puts the
    		// middle of the text near the middle of the view.
    		canvas.drawText(formatted, 0, formatted.length(), wd/2, ((ht + paint.getTextSize() - paint.descent()) / 2), paint);
       	} else if (icon_ != null) {
    		int[] state = new int[]{};
    		Rect rect = new Rect();
    		getDrawingRect(rect); 		
    		int x = rect.left;
    		int y = rect.top;
    		int drawableWidth = icon_.getIntrinsicWidth();
    		int drawableHeight = icon_.getIntrinsicHeight();
            // An icon larger than the view on one axis is squeezed to the view's size on that
            // axis, and a smaller one is centered. Example: a 100 px wide rect and a 40 px icon
            // move x right by 30.
            if (rect.width() < drawableWidth) {
                drawableWidth = rect.width();
            } else {
                x += (rect.width() - drawableWidth) / 2;
            }
            
            if (rect.height() < drawableHeight) {
                drawableHeight = rect.height();
            } else {
                y += (rect.height() - drawableHeight) / 2;
            }
            icon_.setBounds(new Rect(x, y, x + drawableWidth, y + drawableHeight));
            // An empty state array draws the icon in its default look.
            icon_.setState(state);
            icon_.draw(canvas);
       	} else {
   			List keys = getItems();
   			ItemViewBase key;
   			Iterator keyIter = keys.iterator();
   			while (keyIter.hasNext()) {
   				key = (ItemViewBase) keyIter.next();
   				key.draw(canvas);
   			}
   		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int imode = MeasureSpec.getMode(heightMeasureSpec);
		int mwidth = 0;
		int mheight = 0;
        // Width is kept only from an exact spec; otherwise it is 0.
        switch (mode) {
        case MeasureSpec.AT_MOST:
        	mwidth = 0;
            break;
        case MeasureSpec.UNSPECIFIED:
        	mwidth = 0;
        	break;
        case MeasureSpec.EXACTLY:
           mwidth = MeasureSpec.getSize(widthMeasureSpec);
           break;
        default:
        	mheight = getMeasuredWidth();
        	mwidth = 0;
            break;
        }
        // Height too is kept only when exact; AT_MOST and UNSPECIFIED leave it at 0.
        switch (imode) {
        case MeasureSpec.AT_MOST:
            break;
        case MeasureSpec.UNSPECIFIED:
        	break;
        case MeasureSpec.EXACTLY:
        	mheight = MeasureSpec.getSize(heightMeasureSpec);
        	break;
        default:
            mheight = getMeasuredHeight();
            break;
        }
		// Each dimension is raised to the suggested minimum, so a 0 from above becomes that
		// minimum.
		setMeasuredDimension(Math.max(mwidth, getSuggestedMinimumWidth()),
				Math.max(mheight, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
