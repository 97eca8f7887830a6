package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Key attributes read from layout XML. An edge of -1 means unset, and the set*Edge methods fill
 * only unset edges.
 */
public final class ItemAttributes {

    private int flags;

    protected int leftEdge;

    protected int topEdge;

    protected int rightEdge;

    protected int bottomEdge;

    protected int widthScale;

    protected int heightScale;

    protected ArrayList items;

    private Keyboard keyboard;

    public ItemAttributes(Keyboard keyboard, Context resources, AttributeSet attrs) {
        this.keyboard = keyboard;
        this.items = new ArrayList();
        // Indices below refer to positions in StyleableIds.keyAttrIds.
        TypedArray array = resources.getResources().obtainAttributes(attrs, StyleableIds.keyAttrIds);
        // Flags default to 17, and each edge defaults to -1 (unset).
        this.flags = array.getInteger(2, 17);
        this.leftEdge = array.getInteger(15, -1);
        this.topEdge = array.getInteger(16, -1);
        this.rightEdge = array.getInteger(17, -1);
        this.bottomEdge = array.getInteger(18, -1);
        // Every value is read before recycling, since a recycled TypedArray must not be used
        // again.
        array.recycle();
    }

    public final int getFlags() {
        return this.flags;
    }

    /**
     * An edge given in XML wins. A computed position is stored only while the edge is still -1.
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

    protected final void setRightEdge(int pos) {
        if(this.rightEdge == -1) {
            this.rightEdge = pos;
        }
    }

    protected final void setBottomEdge(int pos) {
        if(this.bottomEdge == -1) {
            this.bottomEdge = pos;
        }
    }
}
