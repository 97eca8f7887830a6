/*
 * Ties one Item to its place in an ItemsView. The constructor registers a state listener and a
 * redraw listener on the item. Each calls back into a subclass hook and invalidates only this
 * view's bounds, and release removes both. layout and draw simply delegate to onLayout and onDraw.
 */
package lanvara.inputmethod;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class ItemViewBase {
    final ItemsView view;
    private final Item item;
    protected final Rect bounds;

    public ItemViewBase(ItemsView view, Item item) {
        this.view = view;
        // The rect starts empty, so contains returns false until the subclass fills in bounds.
        this.bounds = new Rect();
        if(item == null) {
            throw new NullPointerException("item can not be null");
        } else {
            this.item = item;
            this.item.setStateListener(new ItemSelectionListener(this));
            this.item.setRedrawListener(new ItemChangeListener(this));
        }
    }

    protected abstract void onLayout(int l, int t);
    protected abstract void onDraw(Canvas canvas);
    protected abstract void onCodesChanged(int[] codes);
    protected abstract void onChanged();

    public final Item getItem() {
        return item;
    }

    protected final void layout(int leftSpacing, int topSpacing) {
        onLayout(leftSpacing, topSpacing);
    }

    public final void release() {
        item.setStateListener(null);
        item.setRedrawListener(null);
    }

    protected final void draw(Canvas canvas) {
        onDraw(canvas);
    }

    public final boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }
}
