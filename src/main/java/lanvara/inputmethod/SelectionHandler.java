package lanvara.inputmethod;

/**
 * Engine handler fed by InputEngine.dispatchSelection with the new selection and the candidates
 * end.
 */
public abstract class SelectionHandler extends ResultHandler {

    private InputEngine engine;

    protected SelectionHandler(InputEngine engine) {
        super(engine);
        this.engine = engine;
    }
    protected abstract void onSelectionChanged(int start, int end, int candidatesEnd);
}
