/*
 * Base for an engine's commit handler, whose subclasses commit text with a new cursor position.
 */
package lanvara.inputmethod;

public abstract class CommitHandler extends ResultHandler {
    private InputEngine engine;
    protected CommitHandler(InputEngine engine) {
        super(engine);
        this.engine = engine;
    }
    protected abstract void commitText(String text, int newCursorPosition);
}
