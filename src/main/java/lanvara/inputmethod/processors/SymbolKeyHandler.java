/*
 * Turns symbol-keyboard key codes into actions. commitCodes maps negative codes to hiding, engine
 * selection, shift toggling, a space, an empty append or the editor action, and appends any other
 * code as one character. Shift presses write into the shared shiftStates and keyboardModes of
 * SymbolProcessor, and onModifierChanged reads those slots to pick the keyboard's selected index.
 * onStartInput labels the -8 key from imeOptions, using the same masking that commitCodes uses
 * when that key is pressed.
 */
package lanvara.inputmethod.processors;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import lanvara.inputmethod.InputEngine;
import lanvara.inputmethod.InputHandler;
import lanvara.inputmethod.Key;
import lanvara.inputmethod.Keyboard;
import lanvara.inputmethod.R;
import lanvara.inputmethod.Suggestion;
import lanvara.inputmethod.TextComposer;

/**
 * Key handler for the symbol keyboard. State lives in symbolProcessor: a languageEngineId of 9
 * uses slot 1 of shiftStates and keyboardModes, and any other value uses slot 0.
 */
final class SymbolKeyHandler extends InputHandler {

	private SymbolProcessor symbolProcessor;

	SymbolKeyHandler(SymbolProcessor symbolProcessor, InputEngine input) {
		super(input);
		this.symbolProcessor = symbolProcessor;
	}

	@Override
	protected void reset() {
	}

	@Override
	protected void handle(Suggestion suggestion) {
	}

	@Override
	protected void commitCodes(int[] primaryCodes) {
		// An empty array becomes -32, which matches no case; it falls to default, whose length
		// check appends nothing.
		int key = (primaryCodes.length != 0) ? primaryCodes[0] : -32;
		TextComposer composition = this.symbolProcessor.getComposition();
		switch (key) {
		case -64:
			this.symbolProcessor.hideSelf();
			break;
		case -9:
			this.symbolProcessor.selectEngine(this.symbolProcessor.languageEngineId);
			break;
		case -1:
			if (this.symbolProcessor.languageEngineId == 9) {
				// Each press flips the engine-9 slot: shiftStates[1] alternates 2 and 1, and
				// keyboardModes[1] alternates 1 and 2. Any other starting value, such as 0, jumps
				// to 2 and 1.
				this.symbolProcessor.shiftStates[1] = (this.symbolProcessor.shiftStates[1] != 2) ? 2
						: 1;
				this.symbolProcessor.keyboardModes[1] = (this.symbolProcessor.keyboardModes[1] != 1) ? 1
						: 2;
			} else {
				// Here shiftStates[0] alternates 0 and -1, and keyboardModes[0] alternates -1 and
				// 0, so the two always hold opposite values after a press.
				this.symbolProcessor.shiftStates[0] = (this.symbolProcessor.shiftStates[0] != 0) ? 0
						: -1;
				this.symbolProcessor.keyboardModes[0] = (this.symbolProcessor.keyboardModes[0] != -1) ? -1
						: 0;
			}
			break;
		case -4:
			composition.appendWithFlags(" ", 1);
			break;
		case -2:
			composition.appendWithFlags("", 2);
			break;
		case -8:
			InputConnection input = this.symbolProcessor.getInputConnection();
			// action id plus the "no enter action" flag, so a flagged field falls back to plain Enter
			int action = this.symbolProcessor.getEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			// With IME_FLAG_NO_ENTER_ACTION set, the masked value matches none of the five cases,
			// so default sends an Enter down and up pair instead.
			switch (action) {
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				input.performEditorAction(action);
				break;
			default:
				input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			}
			break;
		default:
			if (primaryCodes.length != 0)
				composition.appendWithFlags(String.valueOf((char)primaryCodes[0]), 1);
			break;
		}
	}

	@Override
	protected final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed by this handler.
		return false;
	}

	@Override
	protected void onModifierChanged(int mask, int state) {
		Keyboard keyboard = this.symbolProcessor.getKeyboard();
		// All bits of mask must be set in state; for example, mask 1 with state 3 selects the
		// keyboardModes slot, and state 2 selects the shiftStates slot.
		if ((state & mask) == mask)
			keyboard.setSelectedIndex((this.symbolProcessor.languageEngineId == 9) ? this.symbolProcessor.keyboardModes[1]
					: this.symbolProcessor.keyboardModes[0]);
		else
			keyboard.setSelectedIndex((this.symbolProcessor.languageEngineId == 9) ? this.symbolProcessor.shiftStates[1]
					: this.symbolProcessor.shiftStates[0]);
	}
	
	@Override
	protected void onStartInput(EditorInfo attribute) {
		// When no key carries code -8, the keyboard is left unchanged.
		Key actionKey = this.symbolProcessor.getKeyboard().findKeyByCode(-8);
		if (actionKey != null) {
			int action = attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			Resources res = this.symbolProcessor.getContext().getResources();
			// Search and the default case show a drawable with no label; the other actions clear
			// the icon and take text from actionLabels indices 0 to 3.
			switch (action) {
			case EditorInfo.IME_ACTION_DONE:
				actionKey.setIcon(null);
				actionKey.setLabel(this.symbolProcessor.actionLabels[0]);
				break;
			case EditorInfo.IME_ACTION_SEND:
				actionKey.setIcon(null);
				actionKey.setLabel(this.symbolProcessor.actionLabels[3]);
				break;
			case EditorInfo.IME_ACTION_GO:
				actionKey.setIcon(null);
				actionKey.setLabel(this.symbolProcessor.actionLabels[1]);
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				actionKey.setIcon(res.getDrawable(R.drawable.key_search));
				actionKey.setLabel(null);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				actionKey.setIcon(null);
				actionKey.setLabel(this.symbolProcessor.actionLabels[2]);
				break;
			default:
				actionKey.setIcon(res.getDrawable(R.drawable.key_return));
				actionKey.setLabel(null);
				break;
			}
		}
	}
}
