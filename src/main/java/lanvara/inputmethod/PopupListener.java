/*
 * Callback given the TextComposer after its composition changes.
 */
package lanvara.inputmethod;

public interface PopupListener {
    void onCompositionChanged(TextComposer composition);
}
