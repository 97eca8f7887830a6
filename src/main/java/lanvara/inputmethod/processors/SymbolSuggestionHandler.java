/*
 * Appends text handed to the symbol processor's commit path to that processor's composition with
 * flag 1; the start argument is not used and suggestions are ignored.
 */
package lanvara.inputmethod.processors;

import lanvara.inputmethod.CommitHandler;
import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.Suggestion;

final class SymbolSuggestionHandler extends CommitHandler {

	private SymbolProcessor symbolProcessor;

	SymbolSuggestionHandler(SymbolProcessor symbolProcessor, InputEngine input) {
		super(input);
		this.symbolProcessor = symbolProcessor;
	}

	@Override
	protected void handle(Suggestion suggestion) {
	}

	@Override
	protected void commitText(String text, int start) {
		this.symbolProcessor.getComposition().appendWithFlags(text, 1);
	}

}
