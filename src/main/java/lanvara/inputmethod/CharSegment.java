/*
 * Represents one displayed character in the composition. Its text and length are always that
 * single character, while its codes come from a CodeSegment that is passed in or built from a code
 * array. In applyEdit, type 2 drops the segment from the owner's element list, type 3 can swap the
 * character, and other types change nothing.
 */
package lanvara.inputmethod;

public final class CharSegment extends CompositionSegment {

    private char character;

    private CodeSegment codeSegment;

    private TextComposer owner;

    public CharSegment(TextComposer owner, char character, CodeSegment codeSegment) {
        super(owner);
        this.owner = owner;
        this.character = character;
        this.codeSegment = codeSegment;
    }

    public CharSegment(TextComposer owner, char character, int[] codes) {
        super(owner);
        this.owner = owner;
        this.character = character;
        // Flags of 0 mean CodeSegment adds no prefix code, so the codes are used as given.
        this.codeSegment = new CodeSegment(owner, codes, 0);
    }

    @Override
    protected final int[] getCodes() {
        return codeSegment.getCodes();
    }

    @Override
    protected final CharSequence getText() {
        return String.valueOf(character);
    }

    @Override
    protected final int getLength() {
        return 1;
    }

    @Override
    protected final void applyEdit(EditOperation edit, int type) {
        switch(type) {
            // Type 2 removes this segment from the owner, then falls through to the break.
            case 2:
                owner.elements.remove(this);
            case 1:
            default:
                break;
            case 3:
                // A replacement text of any other length keeps the old character, and the codes
                // are never changed here.
                if(edit.text.length() == 1) {
                    this.character = edit.text.charAt(0);
                }
                break;
        }
    }
}
