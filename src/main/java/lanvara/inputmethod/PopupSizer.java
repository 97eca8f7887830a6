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

        // "window" is Context.WINDOW_SERVICE. If no display is found, both measure methods use 320
        // as the maximum.
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }

        Paint paintObject = paint;
        paintObject.setAntiAlias(true);
        paintObject.setTextAlign(Paint.Align.CENTER);
        paintObject.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Content width is 13 + padding + text bounds width, or the icon's intrinsic width when there
     * is no text. Text takes precedence over the icon.
     */
    public final int measureWidth(CharSequence text, Drawable icon, int paddingX) {
        final PopupManager popupManager = this.popupManager;
        final int spec1 = popupManager.minWidth;
        final int spec2 = display != null ? display.getWidth() : 320;
        final int cornerWidth = 13;
        final Paint p = paint;
        // The Paint is shared, so color and size are set again on every call.
        p.setColor(popupManager.textColor);
        p.setTextSize(popupManager.textSize);

        int width = cornerWidth + paddingX;
        if (text != null) {
            Rect rect = new Rect();
            p.getTextBounds(text.toString(), 0, text.length(), rect);
            width += rect.width();
        } else if (icon != null) {
            width += icon.getIntrinsicWidth();
        }

        // Falls back to the display width when the content is wider
        int finalWidth = spec2;
        // Example with minWidth 113 and display 480: content 90 gives 113, 200 gives 200, and 600
        // gives 480. minWidth wins when it exceeds the display width.
        if (width <= spec1) {
            finalWidth = spec1;
        } else if (width <= spec2) {
            finalWidth = width;
        }

        return finalWidth;
    }

    /**
     * Same as measureWidth, without the 13 px allowance.
     */
    public final int measureHeight(CharSequence text, Drawable icon, int paddingY) {
        final PopupManager popupManager = this.popupManager;
        final int spec1 = popupManager.minHeight;
        final int spec2 = this.display != null ? this.display.getHeight() : 320;
        final Paint p = this.paint;
        p.setColor(popupManager.textColor);
        p.setTextSize(popupManager.textSize);

        int height = paddingY;
        if (text != null) {
            Rect rect = new Rect();
            p.getTextBounds(text.toString(), 0, text.length(), rect);
            height += rect.height();
        } else if (icon != null) {
            height += icon.getIntrinsicHeight();
        }

        // Falls back to the display height when the content is taller
        int finalHeight = spec2;
        if (height <= spec1) {
            finalHeight = spec1;
        } else if (height <= spec2) {
            finalHeight = height;
        }

        return finalHeight;
    }
}
