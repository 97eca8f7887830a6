/*
 * Callback with no arguments; ItemChangeListener answers it by redrawing one item.
 */
package lanvara.inputmethod;

public interface InvalidateListener {
    void onInvalidate();
}
