package lanvara.inputmethod;

/**
 * Composition piece shown as exactly one character. Its codes live in a separate CodeSegment, so
 * text and codes are kept apart.
 */
public final class CharSegment extends CompositionSegment {

    private char character;

    private CodeSegment codeSegment;

    private TextComposer owner2;

    public CharSegment(TextComposer owner, char character, CodeSegment codeSegment) {
        super(owner);
        owner2 = owner;
        this.character = character;
        this.codeSegment = codeSegment;
    }

    /**
     * Wraps the codes with flags 0, so CodeSegment adds no prefix and keeps this very array.
     */
    public CharSegment(TextComposer c, char ch, int[] codes) {
        super(c);
        owner2 = c;
        this.character = ch;
        this.codeSegment = new CodeSegment(c, codes, 0);
    }

    @Override
    protected final int[] getCodes() {
        return codeSegment.getCodes();
    }

    @Override
    protected final CharSequence getText() {
        return String.valueOf(character);
    }

    /**
     * Always 1, however many codes the wrapped CodeSegment holds.
     */
    @Override
    protected final int getLength() {
        return 1;
    }

    @Override
    protected final void applyEdit(EditOperation edit, int pos) {
        switch(pos) {
            // Type 2 hands this segment to access$300 on the owner, then falls through to the
            // break.
            case 2 /*2*/:
                TextComposer.access$300(owner2, this);
            case 1 /*1*/:
            default:
                break;
            case 3 /*3*/:
                // Only a one-character replacement is taken. Longer or empty text leaves the
                // character unchanged.
                if(edit.text.length() == 1) {
                    this.character = edit.text.charAt(0);
                }
                break;
        }
    }
}
