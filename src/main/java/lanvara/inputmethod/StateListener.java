/*
 * Callback that receives an item's new drawable state array.
 */
package lanvara.inputmethod;

public interface StateListener {
   void onStateChanged(int[] states);
}
