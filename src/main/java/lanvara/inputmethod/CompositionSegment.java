/*
 * Abstract piece of a composition that exposes its codes, display text and length, and applies an
 * EditOperation by type number.
 */
package lanvara.inputmethod;

public abstract class CompositionSegment {
    private TextComposer owner;

    protected CompositionSegment(TextComposer owner) {
        this.owner = owner;
    }

    protected abstract int[] getCodes();

    protected abstract CharSequence getText();

    protected abstract int getLength();

    protected abstract void applyEdit(EditOperation edit, int type);

}
