/*
 * Carries out suggestions picked while the symbol processor is active: a suggestion whose flags
 * carry the command marker ends the current composition, then commits the suggestion's text or
 * deletes one character before the cursor, all in one batch edit.
 */
package lanvara.inputmethod.processors;

import android.view.inputmethod.InputConnection;

import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.SelectionHandler;
import lanvara.inputmethod.Suggestion;

final class SymbolActionHandler extends SelectionHandler {

    private SymbolProcessor symbolProcessor;

    SymbolActionHandler(SymbolProcessor symbolProcessor, InputEngine input) {
        super(input);
        this.symbolProcessor = symbolProcessor;
    }

    @Override
    protected void handle(Suggestion suggestion) {
        // Example: 0xFF01 commits the text and 0xFF02 deletes one character; a flag without all of
        // bits 8 to 15 set does nothing at all.
        int key = suggestion.getFlags();
        InputConnection input = this.symbolProcessor.getInputConnection();

        // high byte marks a command, low byte selects it
        if ((key & 0xFF00) == 0xFF00) {
            // Batching hands the composition end and the edit to the editor as one change.
            input.beginBatchEdit();
            // With a previous processor set, its reset() runs in place of finishComposingText().
            if (this.symbolProcessor.previousProcessor != null)
                this.symbolProcessor.previousProcessor.reset();
            else
                input.finishComposingText();

            // Any other low byte still ends the composition but edits nothing.
            switch (key & 0xFF) {
                case 1:
                    input.commitText(suggestion.getText(), 1);
                    break;
                case 2:
                    input.deleteSurroundingText(1, 0);
                    break;
            }

            input.endBatchEdit();
        }

    }

    @Override
    protected void onSelectionChanged(int selectionStart, int selectionEnd, int candidatesEnd) {
    }

}
