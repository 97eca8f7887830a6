/*
 * Holds a sequence of integer codes and renders each one as a character from
 * TextComposer.allowedChars. Bits 4 to 7 of the flags form a prefix value. When it is nonzero,
 * code 44 is stored ahead of the given codes and no space is shown. When it is zero, the text gets
 * a leading space. applyEdit inserts codes (type 1), removes them (type 2) or replaces them all
 * (type 3).
 */
package lanvara.inputmethod;

public final class CodeSegment extends CompositionSegment {
    int[] codes;

    private int flags;

    private TextComposer owner;

    public CodeSegment(TextComposer owner, int[] codes, int flags) {
        super(owner);
        this.owner = owner;
        this.flags = flags;
        // Example: flags 0x10 give prefix 1, so codes [3, 4] become [44, 3, 4]. Flags 0x05 give
        // prefix 0.
        int prefix = (flags&0xF0)>>4;
        this.codes = new int[(prefix == 0 ? codes.length : codes.length + 1)];
        if(prefix==0) {
            // With no prefix, the caller's array itself is kept, so later writes to it show
            // through here.
            this.codes = codes;
        } else {
            this.codes[0] = 44;
            for(int i=0; i < codes.length; ++i) {
                this.codes[i+1] = codes[i];
            }
        }
    }

    @Override
    protected final int[] getCodes() {
        return codes;
    }

    @Override
    protected final CharSequence getText() {
        int[] codes = getCodes();
        char[] allow = TextComposer.allowedChars;
        StringBuilder str = new StringBuilder();
        // Every code, including the prefix code, must be a valid index into allowedChars.
        for(int i : codes) {
            str.append(allow[i]);
        }
        int prefix = (flags&0xF0)>>4;
        return (prefix==0 ? " " : "") + str;
    }

    @Override
    protected final int getLength() {
        return codes.length;
    }

    @Override
    protected final void applyEdit(EditOperation edit, int type) {
        int[] codes = this.codes;
        switch(type) {
            case 1:
                if(edit.codes == null) {
                    break;
                }
                int[] current = new int[(codes.length + edit.count)];
                // A start past the end is clamped, so the new codes are appended. Example: [5, 6,
                // 7] with start 1, count 2 and codes [8, 9] gives [5, 8, 9, 6, 7]. edit.count must
                // not exceed edit.codes.length.
                int y = edit.start < codes.length ? edit.start : codes.length;
                int pos = 0;
                for(int j=0; j < y; ++j, ++pos) {
                    current[pos] = codes[j];
                }

                for(int k=0; k < edit.count; ++k, ++pos) {
                    current[pos] = edit.codes[k];
                }

                while(y < codes.length) {
                    current[pos] = codes[y];
                    y++;
                    pos++;
                }
                this.codes = current;
                break;
            case 2:
                if(edit.count == 0) {
                    break;
                }
                // Example: [5, 6, 7, 8] with start 1 and count 2 keeps indices 0 and 3, giving [5,
                // 8]. start + count must not exceed the length.
                int[] updated = new int[(codes.length - edit.count)];
                int count = edit.start + edit.count;
                for(int e=0; e < codes.length; e++) {
                    if(e < edit.start) {
                        updated[e] = codes[e];
                    } else if(e >= count) {
                        updated[e - edit.count] = codes[e];
                    }
                }
                this.codes = updated;
                break;
            case 3:
                // The array is taken by reference, and no prefix code is added back.
                this.codes = edit.codes;
                break;
        }
    }
}
