/*
 * Keeps a static registry of engine classes by id and a cache of created engines, with one engine
 * marked current. switchEngine builds an engine by reflection on first use and caches it. On a
 * change, it tells the new engine, then the update listener and then, for a new engine only, the
 * input handler, before making that engine current. Each instance builds its input, commit and
 * selection handlers in its constructor and forwards key, code, selection and reset calls to them.
 * The keyboard and composition are created lazily, with adapter listeners attached.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.HashMap;
import java.util.Iterator;

public abstract class InputEngine {

    /**
     * Maps an engine id to the Class that createEngine instantiates.
     */
    private static final HashMap engineClasses;

    /**
     * Engines already created, by id. switchEngine reuses these instead of building new ones.
     */
    private static final HashMap engines;

    private Keyboard keyboard;

    private TextComposer composition;

    private static UpdateCallback listener;

    private final Context context;

    private static InputEngine current;

    protected InputHandler inputHandler;

    protected CommitHandler commitHandler;

    protected SelectionHandler selectionHandler;

    static {
        engineClasses = new HashMap();
        engines = new HashMap();
        // The native library is loaded when the class is initialized, before any engine exists.
        System.loadLibrary("lanvara");
    }

    public static void registerEngine(int engineId, Class engineClass) {
        engineClasses.put(engineId, engineClass);
    }

    public static void switchEngine(Context context, int engineId) {
        boolean isNew;
        InputEngine newEng;
        if(engines.containsKey(engineId)) {
            newEng = (InputEngine)engines.get(engineId);
            isNew = false;
        } else {
            newEng = createEngine(context, engineId);
            // An unknown id or a failed construction leaves both the cache and the current engine
            // unchanged.
            if(newEng == null)
                return;
            engines.put(engineId, newEng);
            isNew = true;
        }
        // current is set last, so getCurrent still returns the previous engine while these calls
        // run. On the very first switch, oldEngine is null.
        if(newEng != current) {
            newEng.onEngineChanged(current);
            if(listener != null)
                listener.onUpdate(newEng);
            // Only a newly built engine is sent the editor info here. Cached engines receive it
            // through dispatchEditorInfo.
            if(isNew)
                newEng.notifyStartInput(newEng.getEditorInfo());
            current = newEng;
        }
    }

    public static void dispatchEditorInfo(EditorInfo edInfo) {
        Iterator i = engines.values().iterator();
        while(i.hasNext()) {
            InputEngine e = (InputEngine) i.next();
            e.notifyStartInput(edInfo);
        }
    }

    public static void setListener(UpdateCallback callback) {
        listener = callback;
    }

    private static InputEngine createEngine(Context context, int engineId) {
        // The class needs a public constructor that takes a Context. Any reflection failure is
        // printed and yields null.
        if(engineClasses.containsKey(engineId))
            try {
                return (InputEngine) ((Class)engineClasses.get(engineId))
                        .getConstructor(Context.class).newInstance(context);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        return null;
    }

    private void notifyStartInput(EditorInfo edInfo) {
        if(inputHandler != null)
            inputHandler.onStartInput(edInfo);
    }

    protected abstract Keyboard createKeyboard();

    public static InputEngine getCurrent() {
        return current;
    }

    public static void resetAll() {
        Iterator i = engines.values().iterator();
        while(i.hasNext()) {
            InputEngine e = (InputEngine) i.next();
            e.reset();
        }
    }

    public static void releaseAll() {
        Iterator i = engines.values().iterator();
        while(i.hasNext()) {
            InputEngine e = (InputEngine) i.next();
            e.onRelease();
        }
        // current is not cleared here. Switching to the same id afterwards builds a new instance
        // that differs from current, so the full change path runs.
        engines.clear();
    }

    protected InputEngine(Context context) {
        this.context = context;
        // These abstract factories run from the base constructor, before subclass field
        // initializers run, so they must not rely on subclass fields.
        this.inputHandler = createInputHandler();
        this.commitHandler = createCommitHandler();
        this.selectionHandler = createSelectionHandler();
    }

    public final void selectEngine(int engineId) {
        switchEngine(context, engineId);
    }

    public final void dispatchSelection(int start, int end, int candidatesEnd) {
        if(selectionHandler != null)
            selectionHandler.onSelectionChanged(start, end, candidatesEnd);
    }

    public final void commitCodes(int[] codes) {
        if(inputHandler != null)
            inputHandler.commitCodes(codes);
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when there is no input handler, so the key is left unhandled.
        return inputHandler != null && inputHandler.onKeyDown(keyCode, event);
    }

    protected abstract void onEngineChanged(InputEngine oldEngine);

    protected abstract TextComposer createComposition();

    protected abstract InputHandler createInputHandler();

    protected abstract CommitHandler createCommitHandler();

    protected abstract SelectionHandler createSelectionHandler();

    protected abstract void onRelease();

    public final Context getContext() {
        return context;
    }

    /**
     * The context must be the LanvaraService, otherwise these casts throw ClassCastException.
     */
    public final InputConnection getInputConnection() {
        return ((LanvaraService)context).getCurrentInputConnection();
    }

    public final EditorInfo getEditorInfo() {
        return ((LanvaraService)context).getCurrentInputEditorInfo();
    }

    public final Keyboard getKeyboard() {
        if(keyboard == null) {
            // Built once per engine, and the adapter listener is attached only at that time.
            keyboard = createKeyboard();
            keyboard.addListener(new KeyListenerAdapter(this));
        }
        return keyboard;
    }

    public final TextComposer getComposition() {
        if(composition == null) {
            composition = createComposition();
            composition.addListener(new ActionListenerAdapter(this));
        }
        return composition;
    }

    public final void hideSelf() {
        ((LanvaraService)context).requestHideSelf(0);
    }

    public final void reset() {
        if(inputHandler != null)
            inputHandler.reset();
    }

}
