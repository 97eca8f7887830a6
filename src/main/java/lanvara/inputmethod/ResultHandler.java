/*
 * Base of the engine handlers; each subclass handles a Suggestion passed to handle.
 */
package lanvara.inputmethod;

public abstract class ResultHandler {

    private InputEngine engine;

    protected ResultHandler(InputEngine engine) {
        this.engine = engine;
    }

    protected abstract void handle(Suggestion suggestion);

}
