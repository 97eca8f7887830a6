/*
 * Shows small text or icon popups above a point in a parent view, reusing windows that have been
 * released. showPopup takes any window flagged free in activePopups, or creates one, and flags it
 * busy. It then styles the content from the current settings, sizes it with PopupSizer and places
 * or moves it. scheduleDismiss flags the window free and posts a message that PopupHandler handles
 * 70 ms later by hiding the content and dismissing the window. Setters only affect popups shown
 * after they are called.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PopupManager {
    private PopupSizer sizer;
    private Context context;
    /**
     * Maps each window ever created to a Boolean in-use flag. Entries are only put, never removed,
     * so the pool grows to the largest number of popups shown at once.
     */
    private HashMap activePopups = new HashMap();
    private boolean touchable;
    private Drawable windowBackground;
    private Drawable contentBackground;

    int textSize;
    private int padding;
    int textColor;
    private int windowWidth;
    private int windowHeight;
    int minWidth;
    int minHeight;

    private Handler dismissHandler = new PopupHandler(this);

    public PopupManager(Context context) {
        this.context = context;
        sizer = new PopupSizer(this, context);
    }

    public final PopupWindow showPopup(View parent, CharSequence text, Drawable icon, int x, int y) {
        PopupWindow window = null;
        Iterator i = activePopups.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            if (!(Boolean)entry.getValue()) {
                window = (PopupWindow)entry.getKey();
                break;
            }
        }
        if (window == null) {
            window = new PopupWindow(context);
            PopupView view = new PopupView(context);
            window.setContentView(view);
        }
        activePopups.put(window, true);
        // Until resetWindowSize is called, both layout modes are 0, the Java default for int
        // fields.
        window.setWindowLayoutMode(windowWidth, windowHeight);
        window.setTouchable(touchable);
        window.setBackgroundDrawable(windowBackground);
        final PopupView contentView = (PopupView)window.getContentView();
        contentView.setText(text);
        contentView.setIcon(icon);
        contentView.setBackgroundDrawable(contentBackground);
        contentView.setTextColor(textColor);
        contentView.setTextSize(textSize);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setMinimumWidth(minWidth);
        contentView.setMinimumHeight(minHeight);
        final int width = sizer.measureWidth(contentView.getText(), contentView.getIcon(), contentView.getPaddingLeft() + contentView.getPaddingRight());
        final int height = sizer.measureHeight(contentView.getText(), contentView.getIcon(), contentView.getPaddingTop() + contentView.getPaddingBottom());
        final int [] position = new int[2];
        parent.getLocationInWindow(position);
        final int gap = 13;
        // Centres the popup on x and puts its bottom edge 13 pixels above y, both relative to the
        // parent's place in the window. A parent at (0, 100), x 50, y 40 and a 113 by 113 popup
        // give (-6, 14).
        int finalX = position[0] + x - width / 2;
        int finalY = (position[1] + y - height) - gap;
        if (window.isShowing()) {
            // Cancels a dismissal still pending from scheduleDismiss, so a window reused within 70
            // ms stays open.
            dismissHandler.removeMessages(1, window);
            window.update(finalX, finalY, width, height);
        } else {
            window.setWidth(width);
            window.setHeight(height);
            window.showAtLocation(parent, Gravity.NO_GRAVITY, finalX, finalY);
        }
        // Needed because PopupHandler makes the content invisible before dismissing the window.
        contentView.setVisibility(View.VISIBLE);
        return window;
    }

    public final void resetWindowSize() {
        windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public final void setContentBackground(Drawable background) {
        contentBackground = background;
    }

    public final void scheduleDismiss(PopupWindow window) {
        activePopups.put(window, false);
        dismissHandler.sendMessageDelayed(Message.obtain(dismissHandler, 1, window), 70L);
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void disableTouch() {
        touchable = false;
    }

    public final void setTextSize(int size) {
        textSize = size;
    }

    public final void clearWindowBackground() {
        windowBackground = null;
    }

    public final void setPadding(int padding) {
        this.padding = padding;
    }

    public final void setMinWidth() {
        minWidth = 113;
    }

    public final void setMinHeight() {
        minHeight = 113;
    }
}
