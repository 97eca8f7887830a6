package lanvara.inputmethod;

/**
 * Candidate result holding its text, codes and flags. Package code fills the fields directly, and
 * getCodes hands out the stored array.
 */
public final class Suggestion {
    protected int flags;

    protected CharSequence text;

    protected int[] codes;

    protected int length;

    private TextComposer owner;

    public Suggestion(TextComposer owner) {
        this.owner = owner;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final CharSequence getText() {
        return this.text;
    }

    public final int[] getCodes() {
        return this.codes;
    }
}
