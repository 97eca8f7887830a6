/*
 * Measures a popup's pixel size from its text bounds or its icon, then clamps the result between
 * the PopupManager's minimum and the display size. Text size and colour are read from the manager
 * on each call, so results follow the latest setter values. Text takes precedence over an icon,
 * and with neither only the fixed allowance and padding count.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

final class PopupSizer {
    private PopupManager popupManager;
    private Display display;
    private Paint paint;

    public PopupSizer(PopupManager popupManager, Context context) {
        this.popupManager = popupManager;
        paint = new Paint();

        // If no display is found, both measure methods use 320 as the maximum.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
    }

    public final int measureWidth(CharSequence text, Drawable icon, int paddingX) {
        final PopupManager popupManager = this.popupManager;
        final int minWidth = popupManager.minWidth;
        final int maxWidth = display != null ? display.getWidth() : 320;
        final int cornerWidth = 13;
        final Paint p = paint;
        p.setColor(popupManager.textColor);
        p.setTextSize(popupManager.textSize);

        // Width carries a fixed 13 pixel allowance on top of the horizontal padding, which height
        // does not.
        int width = cornerWidth + paddingX;
        if (text != null) {
            Rect rect = new Rect();
            p.getTextBounds(text.toString(), 0, text.length(), rect);
            width += rect.width();
        } else if (icon != null) {
            width += icon.getIntrinsicWidth();
        }

        // Falls back to the display width when the content is wider
        int finalWidth = maxWidth;
        // Example with minWidth 113 and a 720 wide display: content of 80 gives 113, 300 gives
        // 300, and 900 gives 720.
        if (width <= minWidth) {
            finalWidth = minWidth;
        } else if (width <= maxWidth) {
            finalWidth = width;
        }

        return finalWidth;
    }

    public final int measureHeight(CharSequence text, Drawable icon, int paddingY) {
        final PopupManager popupManager = this.popupManager;
        final int minHeight = popupManager.minHeight;
        final int maxHeight = this.display != null ? this.display.getHeight() : 320;
        final Paint p = this.paint;
        p.setColor(popupManager.textColor);
        p.setTextSize(popupManager.textSize);

        int height = paddingY;
        if (text != null) {
            Rect rect = new Rect();
            // getTextBounds gives the tight box around the drawn glyphs, so the height varies with
            // the characters and not only with textSize.
            p.getTextBounds(text.toString(), 0, text.length(), rect);
            height += rect.height();
        } else if (icon != null) {
            height += icon.getIntrinsicHeight();
        }

        // Falls back to the display height when the content is taller
        int finalHeight = maxHeight;
        // Content at or below minHeight yields minHeight even when that exceeds the display
        // height, because this test comes first.
        if (height <= minHeight) {
            finalHeight = minHeight;
        } else if (height <= maxHeight) {
            finalHeight = height;
        }

        return finalHeight;
    }
}
