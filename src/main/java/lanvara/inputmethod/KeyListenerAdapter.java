package lanvara.inputmethod;

/**
 * Forwards key callbacks to the engine's handlers, read again on each call. A null handler drops
 * the event.
 */
final class KeyListenerAdapter implements KeyListener {
   private InputEngine controller;

   KeyListenerAdapter(InputEngine controller) {
      this.controller = controller;
   }

   @Override
   public final void onKey(int first, int second) {
      InputHandler handler = this.controller.inputHandler;
      if(handler != null) {
         // onKey's two values are passed on as a selection update.
         handler.onSelectionUpdate(first, second);
      }

   }

   @Override
   public final void onStateChanged(int[] codes) {
      InputHandler handler = this.controller.inputHandler;
      if(handler != null) {
         handler.commitCodes(codes);
      }

   }

   @Override
   public final void onText(String text, int code) {
      CommitHandler handler = this.controller.commitHandler;
      if(handler != null) {
         handler.commitText(text, code);
      }

   }
}
