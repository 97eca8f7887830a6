/*
 * Applies action suggestions for the Shanghainese engine straight to the editor. Flags without
 * 0xFF in the high byte are ignored, and onSelectionChanged does nothing.
 */
package lanvara.inputmethod.processors;

import android.view.inputmethod.InputConnection;

import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.SelectionHandler;
import lanvara.inputmethod.Suggestion;

final class ShanghaineseActionHandler extends SelectionHandler
{
    private ShanghaineseProcessor processor;
    
    ShanghaineseActionHandler(ShanghaineseProcessor processor, InputEngine engine)
    {
        super(engine);
        this.processor = processor;
    }

    @Override
    protected final void onSelectionChanged(int selectionStart, int selectionEnd, int candidatesEnd)
    {
    }

    @Override
    protected final void handle(Suggestion suggestion)
    {
        int mode = suggestion.getFlags();
        InputConnection ic = processor.getInputConnection();
        // Only flags whose high byte is 0xFF are handled. The low byte picks the action: 0xFF01
        // commits the text and 0xFF02 deletes one character before the cursor.
        if(ic == null || (mode & 0xFF00) != 0xFF00)
            return;

        // The batch edit groups the cleanup of the previous engine and the commit or delete, so
        // the editor sees them as one update.
        ic.beginBatchEdit();
        // A recorded earlier engine is reset. It is only recorded when its composition mode was 0.
        // Without one, the current composing text is finished. The field is not cleared here.
        if(processor.previousProcessor != null)
            processor.previousProcessor.reset();
        else
            ic.finishComposingText();
        
        switch(mode & 0xFF)
        {
        case 1:
            ic.commitText(suggestion.getText(), 1);
            break;
        case 2:
            ic.deleteSurroundingText(1, 0);
            break;
        default:
            break;
        }
        ic.endBatchEdit();
    }
}
