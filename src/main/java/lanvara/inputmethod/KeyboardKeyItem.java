/*
 * Draws and places one key of the keyboard view. onLayout turns the key's fractional bounds into
 * pixels inside the view's vertical padding, and onDraw paints an inset background and either a
 * centred label or an icon shrunk to fit. A pressed state adds the item to the view's overlays and
 * shows a preview popup. Leaving it removes the item and schedules dismissal, and only items
 * already in the overlays are affected. onChanged repaints just this key into the view's buffer,
 * and drawReleased paints the same key forced to the empty state.
 */
package lanvara.inputmethod;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

public final class KeyboardKeyItem extends ItemViewBase {
   private KeyboardView view;
   private PopupWindow popup;

   public KeyboardKeyItem(KeyboardView view, Key key) {
      super(view, key);
      this.view = view;
   }

   @Override
   protected final void onChanged() {
      // When there is no buffer yet nothing is drawn here, so the change shows up only on a later
      // full draw.
      if(this.view.buffer != null) {
         Canvas canvas = new Canvas(this.view.buffer);
         this.draw(canvas);
      }
   }

   @Override
   protected final void onCodesChanged(int[] states) {
      if(states == Item.pressedState) {
         Key key = (Key)this.getItem();
         this.view.overlays.add(this);
         this.popup = this.view.previews.showPopup(this.view, key.getLabel(), key.getIcon(), this.bounds.left + this.bounds.width() / 2, this.bounds.top);
      } else if(this.view.overlays.contains(this)) {
         this.view.overlays.remove(this);
         this.view.previews.scheduleDismiss(this.popup);
      }

   }

   @Override
   protected final void onDraw(Canvas canvas) {
      Key key = (Key)this.getItem();
      Drawable background = this.view.getItemDrawable();
      int padding = this.view.getHorizontalPadding();
      // The background is inset by the padding on the left and right and by twice the padding on
      // the top and bottom; for example, bounds (0,0,100,80) with padding 3 give (3,6,97,74).
      Rect rect = new Rect(padding + this.bounds.left, padding * 2 + this.bounds.top, this.bounds.right - padding, this.bounds.bottom - padding * 2);
      if(background != null) {
         background.setState(key.getCurrentState());
         background.setBounds(rect);
         background.draw(canvas);
      }

      CharSequence label = key.getLabel();
      Drawable icon = key.getIcon();
      if(label != null) {
         Paint paint = this.view.paint;
         paint.setColor(this.view.getTextColor());
         paint.setTextSize(this.view.getTextSize());
         int length = label.length();
         float x = (float)(this.bounds.left + this.bounds.width() / 2);
         float top = (float)this.bounds.top;
         float offset = (paint.getTextSize() + (float)this.bounds.height() - paint.descent()) / 2.0F;
         canvas.drawText(label, 0, length, x, top + offset, paint);
      } else if(icon != null) {
         int iconWidth = icon.getIntrinsicWidth();
         int iconHeight = icon.getIntrinsicHeight();
         // shrink icons that do not fit into the key
         if(rect.width() < iconWidth) {
            // The shrink test uses the inset rect, but the icon is centred on the full bounds
            // below; for example, a 100-pixel icon in a 94-pixel rect becomes 90 pixels wide.
            iconWidth = rect.width() - 4;
         }

         if(rect.height() < iconHeight) {
            iconHeight = rect.height() - 4;
         }

         int left = this.bounds.left + (this.bounds.width() - iconWidth) / 2;
         int iconTop = this.bounds.top + (this.bounds.height() - iconHeight) / 2;
         Rect iconBounds = new Rect(left, iconTop, left + iconWidth, iconTop + iconHeight);
         icon.setBounds(iconBounds);
         icon.setState(key.getCurrentState());
         icon.draw(canvas);
      }

   }

   @Override
   protected final void onLayout(int width, int height) {
      Key key = (Key)this.getItem();
      int paddingTop = this.view.getPaddingTop();
      int innerHeight = height - (paddingTop + this.view.getPaddingBottom());
      // key bounds are relative fractions of the view size
      this.bounds.left = (int)(key.bounds.left * (float)width);
      this.bounds.top = (int)((float)paddingTop + key.bounds.top * (float)innerHeight);
      this.bounds.right = (int)(key.bounds.right * (float)width);
      this.bounds.bottom = (int)((float)paddingTop + key.bounds.bottom * (float)innerHeight);
   }

   /**
    * Paints the same layout as onDraw, but both the background and the icon use Item.emptyState,
    * so the result looks released whatever state the key is in.
    */
   protected final void drawReleased(Canvas canvas) {
      Key key = (Key)this.getItem();
      Drawable background = this.view.getItemDrawable();
      int padding = this.view.getHorizontalPadding();
      Rect rect = new Rect(padding + this.bounds.left, padding * 2 + this.bounds.top, this.bounds.right - padding, this.bounds.bottom - padding * 2);
      if(background != null) {
         background.setState(Item.emptyState);
         background.setBounds(rect);
         background.draw(canvas);
      }

      CharSequence label = key.getLabel();
      Drawable icon = key.getIcon();
      if(label != null) {
         Paint paint = this.view.paint;
         paint.setColor(this.view.getTextColor());
         paint.setTextSize(this.view.getTextSize());
         int length = label.length();
         float x = (float)(this.bounds.left + this.bounds.width() / 2);
         float top = (float)this.bounds.top;
         float offset = (paint.getTextSize() + (float)this.bounds.height() - paint.descent()) / 2.0F;
         canvas.drawText(label, 0, length, x, top + offset, paint);
      } else if(icon != null) {
         int iconWidth = icon.getIntrinsicWidth();
         int iconHeight = icon.getIntrinsicHeight();
         if(rect.width() < iconWidth) {
            iconWidth = rect.width() - 4;
         }

         if(rect.height() < iconHeight) {
            iconHeight = rect.height() - 4;
         }

         int left = this.bounds.left + (this.bounds.width() - iconWidth) / 2;
         int iconTop = this.bounds.top + (this.bounds.height() - iconHeight) / 2;
         Rect iconBounds = new Rect(left, iconTop, left + iconWidth, iconTop + iconHeight);
         icon.setBounds(iconBounds);
         icon.setState(Item.emptyState);
         icon.draw(canvas);
      }

   }
}
