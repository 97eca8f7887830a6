/*
 * Declares a single callback method that takes an InputEngine.
 */
package lanvara.inputmethod;

interface UpdateCallback {
    void onUpdate(InputEngine engine);
}
