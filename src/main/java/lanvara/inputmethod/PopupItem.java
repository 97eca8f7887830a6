/*
 * Measures and places one key entry in a popup row. Each onLayout call puts the item to the right
 * of the previous one by advancing the view's offsetX, and it carries the row height forward in
 * offsetY. Pressed-state changes only update the view's shared item drawable, and the item draws
 * nothing itself.
 */
package lanvara.inputmethod;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class PopupItem extends ItemViewBase {
   private PopupView view;

   public PopupItem(PopupView view, KeyItem item) {
      super(view, item);
      this.view = view;
   }

   @Override
   protected final void onChanged() {
   }

   @Override
   protected final void onCodesChanged(int[] states) {
      this.view.getItemDrawable().setState(states);
   }

   @Override
   protected final void onDraw(Canvas canvas) {
   }

   @Override
   protected final void onLayout(int width, int height) {
      KeyItem item = (KeyItem)this.getItem();
      CharSequence text = item.getText();
      Drawable icon = item.getIcon();
      int padding = this.view.getVerticalPadding();
      int itemWidth = this.view.getItemWidth();
      int itemHeight = this.view.getItemHeight();
      float boundsWidth;
      float boundsHeight;
      // Items without text are sized from their icon, so such an item needs a non-null icon or
      // getIntrinsicWidth throws.
      if(text != null) {
         Paint paint = this.view.paint;
         paint.setTypeface(Typeface.DEFAULT);
         paint.setTextSize(this.view.getTextSize());
         float textWidth = paint.measureText(text, 0, text.length());
         // Width and height are each at least the configured item size; for example, text 50 wide
         // with padding 8 and item width 40 gives 66.
         boundsWidth = Math.max((float)itemWidth, textWidth + (float)(padding * 2));
         boundsHeight = Math.max((float)itemHeight, paint.getTextSize() + (float)(padding * 2));
      } else {
         boundsWidth = (float)Math.max(itemWidth, icon.getIntrinsicWidth() + padding * 2);
         boundsHeight = (float)Math.max(itemHeight, icon.getIntrinsicHeight() + padding * 2);
      }

      this.bounds.left = this.view.offsetX;
      this.bounds.top = 0;
      this.bounds.right = (int)boundsWidth + this.bounds.left;
      // The bottom is never less than offsetY, so an item is at least as tall as the one before
      // it. For example, after a 40-high item, a 30-high item also gets bottom 40. Items already
      // laid out are not grown when a taller one follows.
      this.bounds.bottom = Math.max(this.view.offsetY, (int)boundsHeight);
      // items are placed in a row; the row takes the tallest height
      this.view.offsetX += this.bounds.width();
      this.view.offsetY = this.bounds.height();
   }
}
