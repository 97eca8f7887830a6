/*
 * Turns hardware key presses and on-screen key codes into edits of the Shanghainese composition,
 * and sets the action key's Chinese label or icon. onKeyDown maps events to negative control codes
 * or letter codes and passes them to processor.commitCodes. Control codes there clear, delete,
 * toggle case, switch or hide engines, or send Enter, and other codes are appended with flag 3.
 * Unlike the English handler, shift toggles case in the composition and onModifierChanged uses the
 * fixed indexes 0 and -1.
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

final class ShanghaineseKeyHandler extends InputHandler
{
    private ShanghaineseProcessor processor;
    
    ShanghaineseKeyHandler(ShanghaineseProcessor processor, InputEngine engine)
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
        // The test holds when every bit of the mask is also set in the state. For example, mask 0
        // always matches, mask 4 with state 6 matches, and mask 4 with state 3 does not.
        if((state & mask) == mask)
            keyboard.setSelectedIndex(0);
        else
            keyboard.setSelectedIndex(-1);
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
            // The no-enter flag is kept in the mask, so a field that sets it matches none of the
            // action cases and gets the return icon.
            int action = attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            Resources res = processor.getContext().getResources();
            switch(action)
            {
            case EditorInfo.IME_ACTION_GO:
                actionKey.setIcon(null);
                actionKey.setLabel("转向");
                break;
            case EditorInfo.IME_ACTION_DONE:
                actionKey.setIcon(null);
                actionKey.setLabel("完成");
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                actionKey.setIcon(res.getDrawable(R.drawable.key_search));
                actionKey.setLabel(null);
                break;
            case EditorInfo.IME_ACTION_SEND:
                actionKey.setIcon(null);
                actionKey.setLabel("发送");
                break;
            case EditorInfo.IME_ACTION_NEXT:
                actionKey.setIcon(null);
                actionKey.setLabel("下一个");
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

        // An empty code array becomes -32, which reaches default and appends an empty array with
        // lengths {0}.
        int code = (codes.length != 0) ? codes[0] : -32;
        switch(code)
        {
        case -256:
            // With nothing composed, an apostrophe goes out directly. Otherwise code 44 is added
            // with a length of 1 and flag 3.
            if(composition.isEmpty())
                composition.appendWithFlags("'", 1);
            else
                composition.appendCodes(new int[] { 44 }, new int[] { 1 }, 3);
            break;
        case -64:
            ShanghaineseProcessor.resetAll();
            processor.hideSelf();
            break;
        case -9:
            processor.reset();
            // Here -9 selects engine 3, while the English handler sends -9 to 9. Both send -3 to
            // 1.
            processor.selectEngine(3);
            break;
        case -8:
            InputConnection ic = processor.getInputConnection();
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
            composition.clear();
            composition.appendWithFlags(" ", 1);
            break;
        case -3:
            processor.reset();
            processor.selectEngine(1);
            break;
        // With nothing composed, an empty string goes out with flag 2. With text composed, the
        // character before the cursor is deleted from the composition instead.
        case -2:
            if(composition.isEmpty())
                composition.appendWithFlags("", 2);
            else
                composition.deleteBackward();
            break;
        case -1:
            // Shift toggles case in the composition instead of swapping keyboard indexes.
            composition.toggleCase();
            break;
        default:
            // The whole array counts as one group. For example, a single key gives lengths {1}.
            composition.appendCodes(codes, new int[] { codes.length }, 3);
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
        // Shifted letters fill the codes 26 to 43 in key order: A and B give 26 and 27, D and E
        // give 28 and 29, G to J give 30 to 33, L to O give 34 to 37, and U to Z give 38 to 43. C,
        // F, K and P to T give the same code as unshifted.
        default:
            // Keys outside A to Z return false and stay unhandled. Every other path returns true.
            if(keyCode < KeyEvent.KEYCODE_A || keyCode > KeyEvent.KEYCODE_Z)
                return false;
            
            // shifted letters in these ranges map to the extra codes after the 26 plain letters
            if(!shift)
                processor.commitCodes(new int[] {keyCode - KeyEvent.KEYCODE_A} );
            else if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_B)
                processor.commitCodes(new int[] {keyCode - 3 } );
            else if(keyCode >= KeyEvent.KEYCODE_D && keyCode <= KeyEvent.KEYCODE_E)
                processor.commitCodes(new int[] {keyCode - 4 } );
            else if(keyCode >= KeyEvent.KEYCODE_G && keyCode <= KeyEvent.KEYCODE_J)
                processor.commitCodes(new int[] {keyCode - 5 } );
            else if(keyCode >= KeyEvent.KEYCODE_L && keyCode <= KeyEvent.KEYCODE_O)
                processor.commitCodes(new int[] {keyCode - 6 } );
            else if(keyCode >= KeyEvent.KEYCODE_U && keyCode <= KeyEvent.KEYCODE_Z)
                processor.commitCodes(new int[] {keyCode - 11 } );
            else
                processor.commitCodes(new int[] {keyCode - KeyEvent.KEYCODE_A} );
            
            break;
        // Digits append the event's own character with flag 1 and bypass commitCodes.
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
