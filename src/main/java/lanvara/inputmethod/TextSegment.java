/*
 * Stores a run of text alongside a list of codes, and counts its length in codes rather than
 * characters. A type-1 edit with edit.type 1 inserts text and codes at an index. Any other type-1
 * edit splits this segment into a left part, a new element from the owner and a right part. Type 2
 * removes codes, and type 3 overwrites them, replacing the text when it is given.
 */
package lanvara.inputmethod;

import java.util.ArrayList;
import java.util.List;

public final class TextSegment extends CompositionSegment {

    private StringBuilder text;

    private ArrayList codes;

    private TextComposer owner;

    public TextSegment(TextComposer owner, CharSequence text, int[] codes) {
        super(owner);
        this.text = new StringBuilder();
        this.codes = new ArrayList();
        this.owner = owner;
        // The text may be null, and is then left empty; the codes must not be null.
        if(text != null)
            this.text.append(text);
        for(int code : codes) {
            this.codes.add(code);
        }
    }

    private TextSegment(TextComposer owner, List codes, CharSequence text) {
        super(owner);
        this.text = new StringBuilder();
        this.codes = new ArrayList();
        this.owner = owner;
        // addAll copies the elements, so a subList view passed in is not kept.
        this.codes.addAll(codes);
        this.text.append(text);
    }

    @Override
    protected final int[] getCodes() {
        ArrayList codes = this.codes;
        // A new array is built on each call, so callers can change it without touching this
        // segment.
        int[] values = new int[codes.size()];
        for(int i=0; i < values.length; i++) {
            values[i] = (Integer)codes.get(i);
        }
        return values;
    }

    @Override
    protected final CharSequence getText() {
        return text.toString();
    }

    @Override
    protected final int getLength() {
        return codes.size();
    }

    @Override
    protected final void applyEdit(EditOperation edit, int type) {
        CompositionSegment seg;
        int index = edit.start;
        switch(type) {
            case 1:
                if(edit.type == 1) {
                    if(edit.text != null) {
                        text.insert(index, edit.text);
                    }
                    if(edit.codes != null) {
                        for(int val : edit.codes) {
                            codes.add(index++, val);
                        }
                    }
                    // edit.count is set to the number of codes inserted, for the caller to read.
                    // Example: [a, b, c] with start 1 and codes [x, y] gives [a, x, y, b, c] and
                    // count 2.
                    edit.count = edit.codes != null ? edit.codes.length : 0;
                    break;
                }
                // The index is read before this segment is removed. The three pieces then go in at
                // that index and the two after it.
                int position = owner.elements.indexOf(this);
                owner.elements.remove(this);
                // Example: five codes and index 2 give a left part with codes 0 to 1 and a right
                // part with codes 2 to 4. Index 0 still adds an empty left part.
                seg = new TextSegment(owner, codes.subList(0, index), text.subSequence(0, index));
                owner.elements.add(position, seg);
                position++;
                seg = owner.createElement(edit.text, edit.codes, edit.packedLengths, edit.type);
                owner.elements.add(position, seg);
                position++;
                // Removal leaves this segment's own lists unchanged, so getLength and the sublists
                // still read its full contents.
                seg = new TextSegment(owner, codes.subList(index, getLength()), text.subSequence(index, text.length()));
                owner.elements.add(position, seg);
                break;
            case 2: {
                ArrayList codes = this.codes;
                // Example: codes [a, b, c, d] with start 1 and count 2 leave [a, d]. start + count
                // must not exceed the size.
                int count = index + edit.count;
                int y = index;
                // each removal shifts the following codes down to the same index
                while(y < count) {
                    codes.remove(index);
                    y++;
                }
                // Once no codes remain, the segment is removed from the owner.
                if(codes.size() != 0) {
                    break;
                }
                owner.elements.remove(this);
                break;
            }
            case 3:
                if(edit.type != 1) {
                    break;
                }
                if(edit.text != null) {
                    // Replaces edit.count characters starting at index with the new text, which
                    // can differ in length.
                    text.replace(index, index + edit.count, edit.text.toString());
                }
                if(edit.codes != null) {
                    // Codes are overwritten in place rather than inserted, so index plus
                    // edit.codes.length must not exceed the code count.
                    for(int b : edit.codes) {
                        codes.set(index, b);
                        index++;
                    }
                }
                break;
        }
    }
}
