/*
 * Callbacks for key codes, committed text with its code, and modifier state changes.
 */
package lanvara.inputmethod;

public interface KeyListener {
   void onCodes(int[] codes);

   void onText(String text, int code);

   void onModifierChanged(int mask, int state);
}
