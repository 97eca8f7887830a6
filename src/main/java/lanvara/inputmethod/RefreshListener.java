/*
 * Callback with no arguments that requests a refresh.
 */
package lanvara.inputmethod;

public interface RefreshListener {
    void onRefresh();
}
