/*
 * A key-like strip entry that builds its text, label, icon and flags either from layout attributes
 * or empty in code. Pressing and releasing it changes its drawable state, and a completed release
 * sends its text and code to the owning keyboard. Geometry fields use -1 as "not yet set", so the
 * first init call for each one wins.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Candidate in the strip, from a Candidate tag of the layout or the keyboard's pool. It commits its
 * text and code on release, and its display state picks the text colour.
 */
public final class Candidate extends Item {
   private Keyboard keyboard;
   /**
    * Candidates from XML start in state 1, and those built in code start in state 0.
    */
   private int state = 1;
   private String text;
   private int code;
   private boolean wide;
   private boolean hidden;
   private boolean repeatable;
   private boolean pressed;
   private Drawable background;
   /**
    * Raw list that is left empty in this class and is public for outside use.
    */
   public ArrayList children = new ArrayList();
   /**
    * The -1 values mark geometry not yet assigned and are checked by the init methods below.
    */
   private int height = -1;
   private int width = -1;
   private int minY = -1;
   private int minX = -1;

   public Candidate(Keyboard keyboard, Context context, AttributeSet attrs) {
      super(context, attrs);
      this.keyboard = keyboard;
      TypedArray array = context.getResources().obtainAttributes(attrs, StyleableIds.keyAttrIds);
      this.text = array.getString(4);
      this.label = array.getText(13);
      this.icon = array.getDrawable(14);
      this.background = array.getDrawable(12);
      this.wide = array.getBoolean(9, false);
      this.repeatable = array.getBoolean(11, false);
      this.hidden = array.getBoolean(10, false);
      array.recycle();
   }

   public Candidate(Keyboard keyboard) {
      this.keyboard = keyboard;
      this.text = null;
      // Code-built candidates start with null text and code 0 until setText and setCode supply
      // values.
      this.state = 0;
   }

   // the init methods only take a value while the field is still -1
   protected final void initMinX(int value) {
      if(this.minX == -1) {
         this.minX = value;
      }

   }

   protected final void initWidth(int value) {
      if(this.width == -1) {
         this.width = value;
      }

   }

   protected final void initMinY(int value) {
      if(this.minY == -1) {
         this.minY = value;
      }

   }

   protected final void initHeight(int value) {
      if(this.height == -1) {
         this.height = value;
      }

   }

   public final void setCode(int code) {
      this.code = code;
   }

   public final void setLabel(CharSequence label) {
      // The identity test catches the same object and two nulls; otherwise equals decides, so
      // setting an equal label does nothing and triggers no redraw.
      if(this.label != label && (this.label == null || !this.label.equals(label))) {
         this.label = label;
         // While the keyboard is marked dirty, the redraw request is skipped.
         if(!this.keyboard.dirty) {
            this.notifyRedraw();
         }
      }

   }

   public final void setState(int state) {
      this.state = state;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final int getState() {
      return this.state;
   }

   public final CharSequence getLabel() {
      return this.label;
   }

   public final Drawable getIcon() {
      return this.icon;
   }

   public final void press() {
      // A second press while already pressed sends no extra state notification.
      if(!this.pressed) {
         this.pressed = true;
         this.notifyStateChanged();
      }

   }

   public final void release(boolean cancelled) {
      // Text is sent only on a release that follows a press and is not cancelled, so repeated or
      // cancelled releases never commit anything.
      if(this.pressed) {
         this.pressed = false;
         this.notifyStateChanged();
         if(!cancelled) {
            this.keyboard.notifyText(this.text, this.code);
         }
      }

   }

   @Override
   protected final int[] getStates() {
      int[] states = emptyState;
      if(this.pressed) {
         states = pressedState;
      }

      return states;
   }
}
