package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.ArrayList;

/**
 * A keyboard row read from layout XML: its items, size, gravity and the defaults for its keys. A
 * default of -1 means unset, and the setters fill only unset defaults.
 */
public final class Row {

    private int gravity;

    protected int leftEdge;

    protected int topEdge;

    protected int keyWidth;

    protected int keyHeight;

    protected int width;

    protected int height;

    protected ArrayList items;

    private Keyboard keyboard;

    public Row(Keyboard keyboard, Context resources, AttributeSet attrs) {
        this.keyboard = keyboard;
        this.items = new ArrayList();
        // Indices below refer to positions in StyleableIds.keyAttrIds.
        TypedArray array = resources.getResources().obtainAttributes(attrs, StyleableIds.keyAttrIds);
        // Gravity defaults to CENTER, and each key default to -1 (unset).
        this.gravity = array.getInteger(2, Gravity.CENTER);
        this.leftEdge = array.getInteger(15, -1);
        this.topEdge = array.getInteger(16, -1);
        this.keyWidth = array.getInteger(17, -1);
        this.keyHeight = array.getInteger(18, -1);
        // Every value is read before recycling, since a recycled TypedArray must not be used
        // again.
        array.recycle();
    }

    public final int getGravity() {
        return this.gravity;
    }

    /**
     * A value given in XML wins. A default is stored only while the value is still -1.
     */
    protected final void setLeftEdge(int pos) {
        if(this.leftEdge == -1) {
            this.leftEdge = pos;
        }
    }

    protected final void setTopEdge(int pos) {
        if(this.topEdge == -1) {
            this.topEdge = pos;
        }
    }

    protected final void setKeyWidth(int width) {
        if(this.keyWidth == -1) {
            this.keyWidth = width;
        }
    }

    protected final void setKeyHeight(int height) {
        if(this.keyHeight == -1) {
            this.keyHeight = height;
        }
    }
}
