/*
 * Converts lookup suggestions into English candidates. For flags 1 and 2 it searches the native
 * dictionary, fills the keyboard's candidate bar and puts the first candidate into the
 * composition. Flag 16 clears the candidates. commitText puts chosen text in place of the
 * composition when one exists, and otherwise appends it.
 */
package lanvara.inputmethod.processors;

import android.view.inputmethod.EditorInfo;

import lanvara.inputmethod.CommitHandler;
import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.Keyboard;
import lanvara.inputmethod.Suggestion;
import lanvara.inputmethod.TextComposer;

final class EnglishSuggestionHandler extends CommitHandler
{
    private EnglishProcessor processor;
    
    EnglishSuggestionHandler(EnglishProcessor processor, InputEngine engine)
    {
        super(engine);
        this.processor = processor;
    }

    @Override
    protected final void handle(Suggestion suggestion)
    {
        TextComposer composition = processor.getComposition();
        Keyboard keyboard = processor.getKeyboard();
        
        int mode = suggestion.getFlags();
        EditorInfo ei = processor.getEditorInfo();
        switch(mode)
        {
        case 1:
        case 2:
            int count = processor.search(suggestion.getCodes());
            // The array is capped at 255 entries. For example, a count of 300 gives 255 slots and
            // a count of 3 gives 3. getCandidates fills the array and returns all the candidate
            // characters.
            int[] counts = new int[(count >= 0xFF) ? 0xFF : count];
                    
            char[] chars = processor.getCandidates(counts);
            
            // In password fields no candidates are shown, and the first candidate, if any, is
            // appended directly as text.
            if((ei.inputType & EditorInfo.TYPE_MASK_VARIATION) == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
                composition.appendWithFlags((counts.length != 0) ? String.valueOf(chars, 0, counts[0] & 0xFF) : "", 1);
            else
            {
                keyboard.setCandidates(chars, counts);
            	// Candidates are packed from index 0, and the low byte of counts[0] is the first
            	// candidate's length. For example, 5 takes chars[0..4]. With no candidates the
            	// composition becomes empty.
            	composition.replaceText((counts.length != 0) ? String.valueOf(chars, 0, counts[0] & 0xFF) : "", null, null);
            }
                        
            break;
        case 16:
            keyboard.clearCandidates();
            break;
        default:
            break;
        }
    }

    @Override
    protected final void commitText(String text, int flags)
    {
        TextComposer composition = processor.getComposition();
        if(!composition.isEmpty())
        {
            // The text replaces the composition before it is cleared, so the composition starts
            // empty afterwards.
            composition.replaceText(text, null, null);
            composition.clear();
        }
        else
        	composition.appendWithFlags(text, 1);
    }
    
}
