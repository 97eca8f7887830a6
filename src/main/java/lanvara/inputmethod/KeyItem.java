/*
 * A keyboard key built from layout attributes: its codes, label, second label, icon and sticky and
 * toggle flags. The key reports the pressed drawable state while checked, and uncheck clears that
 * flag and notifies listeners only when it actually changes.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public final class KeyItem extends Item {
   private Keyboard keyboard;
   int[] codes;
   private String label2;
   private boolean sticky;
   private boolean toggleable;
   private boolean checked;

   public KeyItem(Keyboard keyboard, Context context, AttributeSet attrs) {
      super(context, attrs);
      this.keyboard = keyboard;
      TypedArray array = context.getResources().obtainAttributes(attrs, StyleableIds.keyAttrIds);
      TypedValue value = new TypedValue();
      if(array.getValue(8, value)) {
         // integer values hold a single code, strings a comma-separated list of codes
         if(value.type != TypedValue.TYPE_INT_DEC && value.type != TypedValue.TYPE_INT_HEX) {
            if(value.type == TypedValue.TYPE_STRING) {
               // For example, "97,98" gives {97, 98}. Each part goes to Integer.parseInt, so text
               // that is not a number, including a part with a space around it, throws
               // NumberFormatException.
               String[] parts = value.string.toString().split(",");
               this.codes = new int[parts.length];

               for(int i = 0; i < this.codes.length; ++i) {
                  this.codes[i] = Integer.parseInt(parts[i]);
               }
            }
         } else {
            this.codes = new int[]{value.data};
         }
      }

      this.label2 = array.getString(4);
      this.label = array.getText(13);
      this.icon = array.getDrawable(14);
      this.sticky = array.getBoolean(7, false);
      this.toggleable = array.getBoolean(9, false);
      array.recycle();
   }

   @Override
   protected final int[] getStates() {
      int[] states = emptyState;
      if(this.checked) {
         states = pressedState;
      }

      return states;
   }

   public final CharSequence getText() {
      return this.label;
   }

   public final Drawable getIcon() {
      return this.icon;
   }

   public final void uncheck() {
      // Notifies only on a real change from checked to unchecked.
      if(this.checked) {
         this.checked = false;
         this.notifyStateChanged();
      }

   }
}
