/*
 * Draws and places one candidate in the horizontally scrolling strip. onLayout lines items up left
 * to right by advancing the view's scrollRange, and onDraw paints the background, a state-coloured
 * label or a centred icon, and a divider on the right edge. A pressed state pins the item in the
 * view and shows a preview popup above it, and leaving that state unpins it and schedules the
 * popup's dismissal.
 */
package lanvara.inputmethod;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

/**
 * One entry in the candidate strip, drawn from the Candidate passed to the constructor.
 */
public final class CandidateItem extends ItemViewBase {
   private CandidateView view;
   private PopupWindow popup;

   public CandidateItem(CandidateView view, Candidate key) {
      super(view, key);
      this.view = view;
   }

   @Override
   protected final void onChanged() {
   }

   @Override
   protected final void onCodesChanged(int[] states) {
      this.view.getItemDrawable().setState(states);
      // Identity comparison: it matches only when given the shared Item.pressedState array, which
      // Candidate.getStates returns while pressed.
      if(states == Item.pressedState) {
         Candidate key = (Candidate)this.getItem();
         this.view.pinnedItems.add(this);
         // The popup x is the item's middle in visible coordinates; for example, left 300, width
         // 80 and scrollX 120 give 300 - 120 + 40 = 220.
         this.popup = this.view.previews.showPopup(this.view, key.getLabel(), key.getIcon(), this.bounds.left - this.view.getScrollX() + this.bounds.width() / 2, this.bounds.top);
      } else {
         this.view.pinnedItems.remove(this);
         this.view.previews.scheduleDismiss(this.popup);
      }

   }

   @Override
   protected final void onDraw(Canvas canvas) {
      Candidate key = (Candidate)this.getItem();
      Drawable background = this.view.getItemDrawable();
      // The right edge is pulled in by one pixel so the background stops where the divider line is
      // drawn.
      Rect rect = new Rect(this.bounds.left, this.bounds.top, this.bounds.right - 1, this.bounds.bottom);
      if(background != null) {
         background.setState(key.getCurrentState());
         background.setBounds(rect);
         background.draw(canvas);
      }

      CharSequence label = key.getLabel();
      Drawable icon = key.getIcon();
      if(label != null) {
         Paint paint = this.view.textPaint;
         // text color depends on the candidate's state
         int color;
         switch(key.getState()) {
         case 0:
            color = 0xffa2081a;
            break;
         case 1:
            color = this.view.getTextColor();
            break;
         case 2:
            color = 0xff884300;
            break;
         case 3:
            color = 0xff555555;
            break;
         default:
            color = 1;
         }

         paint.setColor(color);
         paint.setTextSize(this.view.getTextSize());
         int length = label.length();
         float x = (float)(rect.left + rect.width() / 2);
         float top = (float)rect.top;
         // The baseline offset centres the text vertically; for example, text size 20, height 50
         // and descent 5 give (20 + 50 - 5) / 2 = 32.5 below the top.
         float offset = (paint.getTextSize() + (float)rect.height() - paint.descent()) / 2.0F;
         canvas.drawText(label, 0, length, x, top + offset, paint);
      } else if(icon != null) {
         // The icon keeps its intrinsic size and is centred in the rect.
         int left = rect.left + (rect.width() - icon.getIntrinsicWidth()) / 2;
         int iconTop = rect.top + (rect.height() - icon.getIntrinsicHeight()) / 2;
         Rect iconBounds = new Rect(left, iconTop, left + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
         icon.setBounds(iconBounds);
         icon.draw(canvas);
      }

      // Items with neither label nor icon get no divider.
      if(label != null || icon != null) {
         canvas.drawLine((float)(this.bounds.right - 1), 0.0F, (float)(this.bounds.right - 1), (float)this.bounds.bottom, this.view.dividerPaint);
      }

   }

   @Override
   protected final void onLayout(int width, int height) {
      CharSequence label = ((Candidate)this.getItem()).getLabel();
      Paint paint = this.view.textPaint;
      paint.setTextSize(this.view.getTextSize());
      int itemWidth = this.view.getItemWidth();
      int padding = this.view.getVerticalPadding();
      float minWidth = (float)itemWidth;
      float textWidth;
      if(label != null) {
         textWidth = paint.measureText(label, 0, label.length());
      } else {
         textWidth = 0.0F;
      }

      // The width is the larger of the configured item width and the text plus padding on both
      // sides; for example, item width 60, text 70 and padding 10 give 90.
      float boundsWidth = Math.max(minWidth, textWidth + (float)(padding * 2));
      this.bounds.left = this.view.scrollRange;
      this.bounds.top = 0;
      // The extra pixel makes bounds.width() one more than the computed width, so a width of 90
      // advances scrollRange by 91 and leaves room for the divider.
      this.bounds.right = (int)boundsWidth + this.bounds.left + 1;
      this.bounds.bottom = height;
      // candidates are laid out side by side, each after the previous one
      this.view.scrollRange += this.bounds.width();
   }
}
