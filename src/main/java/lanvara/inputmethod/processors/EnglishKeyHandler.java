/*
 * Turns hardware key presses and on-screen key codes into edits of the English processor's
 * composition, and keeps the keyboard's action key and shift layout in step with the editor.
 * onKeyDown maps key events to negative control codes or letter indexes and passes them to
 * processor.commitCodes. commitCodes either changes the composition, switches or hides the engine,
 * or acts on the editor directly for Enter. The shift state lives in two fields: commitCodes swaps
 * them, and onModifierChanged reads them to pick the keyboard index.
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

final class EnglishKeyHandler extends InputHandler
{
	/**
	 * These are the keyboard indexes selected by onModifierChanged. Shift swaps them, so they
	 * always hold opposite values, -1 and 0.
	 */
	private int lockOffValue = -1;
	private int lockOnValue = 0;
	private EnglishProcessor processor;
	
	EnglishKeyHandler(EnglishProcessor processor, InputEngine engine)
	{
		super(engine);
		this.processor = processor;
	}
	
	@Override
	protected final void reset()
	{
		processor.getComposition().clear();
	}

	@Override
	protected final void onModifierChanged(int mask, int state)
	{
		Keyboard keyboard = processor.getKeyboard();
		// This is the same bit test as in the Shanghainese handler: every bit of the mask must
		// also be set in the state.
		if((state & mask) == mask)
			keyboard.setSelectedIndex(lockOnValue);
		else
			keyboard.setSelectedIndex(lockOffValue);
	}

	@Override
	protected final void handle(Suggestion suggestion)
	{
	}

	@Override
	protected final void onStartInput(EditorInfo attribute)
	{
		Keyboard keyboard = processor.getKeyboard();
		// Code -8 marks the action key, and commitCodes treats the same code as Enter.
		Key actionKey = keyboard.findKeyByCode(-8);
		if(actionKey != null)
		{
			// The no-enter flag is kept in the mask, so a field that sets it yields a value that
			// matches none of the action cases and falls to the return icon.
			int action = attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			Resources res = processor.getContext().getResources();
			switch(action)
			{
			case EditorInfo.IME_ACTION_GO:
				actionKey.setIcon(null);
				actionKey.setLabel("Go");
				break;
			case EditorInfo.IME_ACTION_DONE:
				actionKey.setIcon(null);
				actionKey.setLabel("Done");
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				actionKey.setIcon(res.getDrawable(R.drawable.key_search));
				actionKey.setLabel(null);
				break;
			case EditorInfo.IME_ACTION_SEND:
				actionKey.setIcon(null);
				actionKey.setLabel("Send");
				break;
			case EditorInfo.IME_ACTION_NEXT:
				actionKey.setIcon(null);
				actionKey.setLabel("Next");
				break;
			default:
				actionKey.setIcon(res.getDrawable(R.drawable.key_return));
				actionKey.setLabel(null);
				break;
			}
		}
	}
	
	@Override
	protected final void commitCodes(int[] codes)
	{
		TextComposer composition = processor.getComposition();

		// An empty code array becomes -32, which matches no case and so reaches default, where the
		// empty array is appended.
		int code = (codes.length != 0) ? codes[0] : -32;
		switch(code)
		{
		case -256:
			// With nothing composed, a period goes straight out with flag 1. Otherwise code 54 is
			// added to the composition like any other key.
			if(composition.isEmpty())
				composition.appendWithFlags(".", 1);
			else
				composition.appendCodes(new int[] { 54 }, null, 1);
			break;
		case -64:
			// Calls the static resetAll before hideSelf, so the engine state is reset before the
			// view is hidden.
			EnglishProcessor.resetAll();
			processor.hideSelf();
			break;
		case -9:
			// The engine is reset before another engine is selected, so its composition does not
			// carry over into the switch.
			processor.reset();
			processor.selectEngine(9);
			break;
		case -8:
			InputConnection ic = processor.getInputConnection();
			// This uses the same mask as onStartInput, so the key's behaviour matches its label.
			// Any other value, including one with the no-enter flag, sends an Enter key down and
			// up pair instead.
			int action = processor.getEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			switch(action)
			{
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_NEXT:
				ic.performEditorAction(action);
				break;
			default:
				ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
				break;
			}
			break;
		case -4:
			// The composition is cleared first, so space discards any composed letters and then
			// sends a single space with flag 1.
			composition.clear();
			composition.appendWithFlags(" ", 1);
			break;
		case -3:
			processor.reset();
			processor.selectEngine(1);
			break;
		case -2:
			// With nothing composed, an empty string goes out with flag 2. Otherwise one character
			// is removed from the composition.
			if(composition.isEmpty())
				composition.appendWithFlags("", 2);
			else
				composition.deleteBackward();
			break;
		case -1:
			// toggles the shift lock
			lockOffValue = (lockOffValue == 0) ? -1 : 0;
			// Starting from -1 and 0, each shift press swaps the two values, which inverts the
			// index chosen in onModifierChanged.
			lockOnValue = (lockOnValue != -1) ? -1 : 0;
			break;
		default:
			// Letter indexes from onKeyDown and codes from on-screen keys are appended to the
			// composition with flag 1.
			composition.appendCodes(codes, null, 1);
			break;
		}
	}
	
	@Override
	protected final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean shift = event.isShiftPressed();
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_SHIFT_LEFT:
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			processor.commitCodes(new int[] { -1 } );
			break;
		case KeyEvent.KEYCODE_SPACE:
			processor.commitCodes(new int[] { -4 } );
			break;
		case KeyEvent.KEYCODE_DEL:
			processor.commitCodes(new int[] { -2 } );
			break;
		case KeyEvent.KEYCODE_ENTER:
			processor.commitCodes(new int[] { -8 } );
			break;
		default:
			// Letter keys outside A to Z return false so the key stays unhandled. Every other path
			// below returns true.
			if(keyCode < KeyEvent.KEYCODE_A || keyCode > KeyEvent.KEYCODE_Z)
				return false;

			// Letters become indexes from A. For example, KEYCODE_C gives 2, and gives 28 with
			// shift held.
			if(!shift)
				processor.commitCodes(new int[] {keyCode - KeyEvent.KEYCODE_A} );
			else
				processor.commitCodes(new int[] {keyCode - KeyEvent.KEYCODE_A + 26} );
			
			break;
		// The digit cases sit after default, but the break above keeps default from falling into
		// them. Each digit appends the event's own character with flag 1 and bypasses commitCodes.
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			TextComposer composition = processor.getComposition();
			if(composition != null)
			{
				String letter = String.valueOf((char)event.getUnicodeChar());
				composition.appendWithFlags(letter, 1);
			}
			
			break;
		}
		return true;
	}
}
