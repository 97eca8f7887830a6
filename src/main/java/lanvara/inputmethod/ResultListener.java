/*
 * Callback that receives a single Suggestion as a result.
 */
package lanvara.inputmethod;

public interface ResultListener {
    void onResult(Suggestion suggestion);
}
