/*
 * Base for an engine's input handler. InputEngine forwards key presses, code commits, resets and
 * start-of-input editor info to it. Subclasses also receive modifier changes as a mask and a
 * state.
 */
package lanvara.inputmethod;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public abstract class InputHandler extends ResultHandler {
    private InputEngine engine;
    protected InputHandler(InputEngine engine) {
        super(engine);
        this.engine = engine;
    }
    protected abstract void reset();
    protected abstract void onModifierChanged(int mask, int state);
    protected abstract void onStartInput(EditorInfo info);
    protected abstract void commitCodes(int[] codes);
    protected abstract boolean onKeyDown(int keyCode, KeyEvent ev);
}
