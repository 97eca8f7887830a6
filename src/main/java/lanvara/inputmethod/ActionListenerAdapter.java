/*
 * Relays each suggestion result to the engine's input, commit and selection handlers, in that
 * order. Each handler is read from the engine at call time, and any that is null is skipped.
 */
package lanvara.inputmethod;

final class ActionListenerAdapter implements ResultListener {
   private InputEngine controller;

   ActionListenerAdapter(InputEngine controller) {
      this.controller = controller;
   }

   @Override
   public final void onResult(Suggestion suggestion) {
      InputHandler inputHandler = this.controller.inputHandler;
      if(inputHandler != null) {
         inputHandler.handle(suggestion);
      }

      CommitHandler commitHandler = this.controller.commitHandler;
      if(commitHandler != null) {
         commitHandler.handle(suggestion);
      }

      SelectionHandler selectionHandler = this.controller.selectionHandler;
      if(selectionHandler != null) {
         selectionHandler.handle(suggestion);
      }

   }
}
