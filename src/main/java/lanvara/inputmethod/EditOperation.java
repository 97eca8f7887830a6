/*
 * Mutable description of one composition edit. Segments' applyEdit methods read it and may rewrite
 * its start and count.
 */
package lanvara.inputmethod;

final class EditOperation {

    private TextComposer owner;

    protected int type;

    protected int start;

    protected int count;

    protected CharSequence text;

    protected int[] codes;

    protected int[] packedLengths;

    EditOperation(TextComposer owner) {
        this.owner = owner;
    }
}
