package lanvara.inputmethod;

/**
 * Key callbacks that KeyListenerAdapter forwards to the engine's handlers.
 */
public interface KeyListener {
   void onStateChanged(int[] codes);

   void onText(String text, int code);

   void onKey(int first, int second);
}
