package lanvara.inputmethod.processors;

import android.view.inputmethod.InputConnection;

import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.SelectionHandler;
import lanvara.inputmethod.Suggestion;
import lanvara.inputmethod.TextComposer;

final class EnglishActionHandler extends SelectionHandler
{
    private EnglishProcessor processor;
    
    EnglishActionHandler(EnglishProcessor processor, InputEngine engine)
    {
        super(engine);
        this.processor = processor;
    }

    @Override
    protected final void onSelectionChanged(int selectionStart, int selectionEnd, int candidatesEnd)
    {
        TextComposer composition = processor.getComposition();
        // A non-empty composition is dropped when the selection's start or end differs from the
        // end of the candidate range. The remembered engine is reset once and then forgotten.
        if(!composition.isEmpty() && (selectionStart != candidatesEnd || selectionEnd != candidatesEnd))
        {
            if(processor.previousProcessor != null)
            {
                processor.previousProcessor.reset();
                processor.previousProcessor = null;
            }
            composition.clear();
        }
    }

    @Override
    protected final void handle(Suggestion suggestion)
    {
        int mode = suggestion.getFlags();
        InputConnection ic = processor.getInputConnection();
        if(ic == null)
            return;

        // A high byte of 0xFF marks an action: low byte 1 commits the text and 2 deletes one
        // character before the cursor. Other flags are plain modes: 4 updates the composing text
        // and 16 finishes it.
        if((mode & 0xFF00) == 0xFF00)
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
        else switch(mode)
        {
        case 4:
            ic.setComposingText(suggestion.getText(), 1);
            break;
        case 16:
            ic.finishComposingText();
            break;
        default:
            break;
        }
    }
}
