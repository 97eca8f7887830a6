/*
 * Forwards key events to the engine's handlers. Codes and modifier changes go to the input
 * handler, and text goes to the commit handler. Handlers are read on every call, and an event is
 * dropped when its handler is null.
 */
package lanvara.inputmethod;

final class KeyListenerAdapter implements KeyListener {
   private InputEngine controller;

   KeyListenerAdapter(InputEngine controller) {
      this.controller = controller;
   }

   @Override
   public final void onModifierChanged(int mask, int state) {
      InputHandler handler = this.controller.inputHandler;
      if(handler != null) {
         handler.onModifierChanged(mask, state);
      }

   }

   @Override
   public final void onCodes(int[] codes) {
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
