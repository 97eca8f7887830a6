/*
 * Runs a native lookup for the codes of each suggestion with flag 1, 2, 4 or 16. The candidates go
 * to the keyboard as offset and length pairs, and the composition's text is replaced with the
 * returned syllables. commitText inserts into a non-empty composition and otherwise appends.
 */
package lanvara.inputmethod.processors;

import lanvara.inputmethod.CommitHandler;
import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.Keyboard;
import lanvara.inputmethod.Suggestion;
import lanvara.inputmethod.TextComposer;

final class ShanghaineseSuggestionHandler extends CommitHandler
{
	private ShanghaineseProcessor processor;
	
	ShanghaineseSuggestionHandler(ShanghaineseProcessor processor, InputEngine engine)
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
		switch(mode)
		{
		case 1:
		case 2:
		case 4:
        case 16:
        	int[] counts = processor.search(suggestion.getCodes());
            // Candidates are capped at 255. For example, counts {300, 4} give 255 offset and
            // length slots and 4 syllable slots.
            int[] offsetBuffer = new int[(counts[0] < 0xFF) ? counts[0] : 0xFF];
            int[] lengthBuffer = new int[(counts[0] < 0xFF) ? counts[0] : 0xFF];
            int[] syllableBuffer = new int[counts[1]];
            
            // These calls follow search because their buffer sizes come from its counts.
            char[] chars = processor.getCandidates(offsetBuffer, lengthBuffer);
            int[] syllables = processor.getSyllables(syllableBuffer);
            
            keyboard.setCandidates(chars, offsetBuffer, lengthBuffer);
            composition.replaceText(null, syllables, syllableBuffer);
            break;
		default:
			break;
		}
		
		// Flag 16 with text but no codes also appends that text with flag 1.
		if(mode == 16 && suggestion.getText() != null && suggestion.getCodes() == null)
		{
			composition.appendWithFlags(suggestion.getText(), 1);
		}
	}

	@Override
	protected final void commitText(String text, int flags)
	{
		TextComposer composition = processor.getComposition();
		if(!composition.isEmpty())
		{
			// A non-empty composition takes the text at insertText with the caller's flags, not
			// flag 1.
			composition.insertText(text, flags);
		}
		else
			composition.appendWithFlags(text, 1);
	}

}
