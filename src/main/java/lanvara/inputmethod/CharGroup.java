/*
 * Keeps one CharSegment per character of a composed text and can dissolve itself into the
 * composer's segment list. The public constructor slices a flat codes array into per-character
 * runs, using one packed lengths entry per character. The protected constructor adopts segments
 * that are already built. applyEdit rewrites TextComposer.elements directly: an insert splices the
 * group's children around a newly created element, and a deletion drops one child and puts the
 * rest in the group's place, so after either edit the group itself is gone from that list.
 */
package lanvara.inputmethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CharGroup extends CompositeSegment {
    private ArrayList elements;
    private TextComposer composer;

    public CharGroup(TextComposer composer, CharSequence aText, int[] codes, int[] lengths) {
        super(composer);
        elements = new ArrayList();
        this.composer = composer;
        // Each character needs one lengths entry. On a mismatch the group stays empty.
        if (aText.length() != lengths.length) {
            return;
        }
        int codeOffset = 0;
        for (int i = 0; i < lengths.length; i++) {
            // The low nibble is the code count, and a high nibble of exactly 1 adds one more: 0x12
            // gives 3 codes, 0x03 gives 3, and 0x22 gives 2 because its high nibble is not 1.
            int count = lengths[i] & 0xF;
            if (((lengths[i] & 0xF0) >> 4) == 1) {
                count++;
            }
            int[] packedCodes = new int[count];
            for (int j = 0; j < packedCodes.length; j++) {
                packedCodes[j] = codes[codeOffset + j];
            }
            elements.add(new CharSegment(composer, aText.charAt(i), packedCodes));
            codeOffset += count;
        }
    }

    /**
     * Copies the references into a new list, so later changes to the passed list do not affect
     * this group.
     */
    protected CharGroup(TextComposer composer, List elements) {
        super(composer);
        this.elements = new ArrayList();
        this.composer = composer;
        this.elements.addAll(elements);
    }

    @Override
    protected final void applyEdit(EditOperation edit, int type) {
        final ArrayList elements = this.elements;
        switch (type) {
            case 1:
                if (edit.type == 4) {
                    for (int index = 0; index < edit.text.length(); index++) {

                    }
                } else {
                    // Replace this element in the composer by its children with the new element inserted
                    int index = composer.elements.indexOf(this);
                    composer.elements.remove(this);
                    for (int i = 0; i < edit.start; i++) {
                        composer.elements.add(index + i, elements.get(i));
                    }
                    composer.elements.add(index + edit.start,
                            composer.createElement(edit.text, edit.codes, edit.packedLengths, edit.type));
                    for (int i = edit.start; i < edit.count; i++) {
                        composer.elements.add(index + 1 + i, elements.get(i));
                    }
                }
                break;
            case 2:
                // Example: children a, b, c at composer index 2 with edit.start 1 leave a at index
                // 2 and c at index 3.
                elements.remove(edit.start);
                int index = composer.elements.indexOf(this);
                composer.elements.remove(this);
                Iterator i = elements.iterator();
                while (i.hasNext()) {
                    Object entry = i.next();
                    composer.elements.add(index, entry);
                    ++index;
                }
                break;
        }
    }

    @Override
    protected final List getChildren() {
        // The live list is returned, so callers that change it change this group.
        return elements;
    }
}
