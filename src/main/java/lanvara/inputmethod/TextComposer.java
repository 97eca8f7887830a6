/*
 * Keeps the current composition as an ordered list of segments plus a cursor counted in
 * characters, and reports each change to listeners. Most edits find the segment under the cursor
 * with elementAt, fill the single shared EditOperation and call that segment's applyEdit, which
 * may rewrite the elements list itself. Afterwards the cursor is moved and every ResultListener
 * receives a Suggestion with text, codes, a length and a flag. Fields of the shared EditOperation
 * that a call does not set keep the values from earlier calls, and only replaceText informs the
 * CompositionListener.
 */
package lanvara.inputmethod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class TextComposer {
    /**
     * Segments in text order. The field is package-private because segments such as CharGroup
     * insert and remove entries here during applyEdit.
     */
    ArrayList elements;
    private int mode;
    private CursorPosition cursor;
    private EditOperation edit;
    private HashSet listeners;
    /**
     * Separate from listeners: a single receiver that only replaceText calls, passing the live
     * segment list.
     */
    private CompositionListener listener;

    private final int[] upperCaseCodes;

    /**
     * A code is an index here: a to z are 0 to 25, the 18 upper case letters listed are 26 to 43,
     * and the apostrophe is 44.
     */
    static final char[] allowedChars = new char[]{
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z',
        'A', 'B', 'D', 'E', 'G', 'H', 'I', 'J', 'L', 'M',
        'N', 'O', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '\''
    };

    /**
     * Segment ranges are half-open sums of lengths, so with lengths 3 and 2, position 3 maps to
     * the second segment. A position equal to the total length maps to the last segment. Any other
     * position outside the text, or an empty list, yields null.
     */
    private CompositionSegment elementAt(int position) {
        final List elements = this.elements;
        int elementPosition = 0;
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            CompositionSegment segment = (CompositionSegment)i.next();
            int size = segment.getLength();
            if (elementPosition <= position && position < elementPosition + size) {
                return segment;
            }
            elementPosition += size;
        }
        if (position == totalLength() && elements.size() != 0) {
            return (CompositionSegment)elements.get(elements.size() - 1);
        }
        return null;
    }

    /**
     * The flag picks the segment type: 1 uses text and codes, 3 uses codes and lengths and ignores
     * text, 4 needs a one-character text, and 5 uses all three. Any other flag, or flag 4 with a
     * null or longer text, returns null.
     */
    CompositionSegment createElement(CharSequence text, int[] codes, int[] lengths, int flag) {
        CompositionSegment newElement = null;
        switch (flag) {
        case 1:
            newElement = new TextSegment(this, text, codes);
            break;

        case 3:
            newElement = new SegmentGroup(this, codes, lengths);
            break;

        case 4:
            if (text != null && text.length() == 1) {
                newElement = new CharSegment(this, text.charAt(0), codes);
            }
            break;

        case 5:
            newElement = new CharGroup(this, text, codes, lengths);
            break;
        }

        return newElement;
    }

    private int totalLength() {
        Iterator i = elements.iterator();
        int length = 0;
        while (i.hasNext()) {
            length += ((CompositionSegment)i.next()).getLength();
        }
        return length;
    }

    /**
     * Listeners are kept in a HashSet, so their call order is unspecified.
     */
    private void dispatchChange(CharSequence text, int[] codes, int length, int flags) {
        // A new Suggestion is built per dispatch, and the same instance goes to every listener.
        Suggestion result = new Suggestion(this);
        result.flags = flags;
        result.text = text;
        result.codes = codes;
        result.length = length;

        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((ResultListener)i.next()).onResult(result);
        }
    }

    public final void deleteBackward() {
        final List elements = this.elements;
        final CursorPosition cursor = this.cursor;

        // these are indices, not counts
        int start = cursor.getPosition() - 1;
        // Both bounds are the character just before the cursor, so cursor 4 gives 3. With the
        // cursor at 0 both are -1: no segment matches, nothing is removed, and a change is still
        // dispatched.
        int end = cursor.getPosition() - 1;
        int position = 0;

        // Each range packs the offset into the low byte and the count into the second byte
        ArrayList elementsToChange = new ArrayList();
        ArrayList pushedRanges = new ArrayList();
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            CompositionSegment segment = (CompositionSegment)i.next();
            // For lengths 3 and 2 with the cursor at 4, the first segment spans 0 to 2 and matches
            // no branch, while the second spans 3 to 4 and is caught by the third branch.
            int last = segment.getLength() + position - 1;
            if (position <= start && last >= start && last <= end) {
                elementsToChange.add(segment);
                // The branches catch a segment that straddles start, one that lies fully inside
                // the range, one that straddles end, and one that holds the whole range.
                pushedRanges.add(start - position | (last + 1 - start) << 8);
            } else if (position >= start && last <= end && position <= last) {
                elementsToChange.add(segment);
                // Offsets and counts above 255 do not fit the packed byte. Example: segments of
                // length 3 and 2 with the cursor at 4 give 0x100, meaning offset 0 and count 1 in
                // the second segment.
                pushedRanges.add((last + 1 - position) << 8 | position);
            } else if (last >= end && position >= start && position <= end) {
                elementsToChange.add(segment);
                pushedRanges.add((end + 1 - position) << 8);
            } else if (position < start && last > end) {
                elementsToChange.add(segment);
                pushedRanges.add(start - position | (end + 1 - start) << 8);
            }
            position = last + 1;
        }

        // Edits run in a second pass because applyEdit may change the elements list, which would
        // break the iterator of the scan above. pushedRanges is read in step through position.
        i = elementsToChange.iterator();
        final EditOperation edit = this.edit;
        position = 0;
        while (i.hasNext()) {
            CompositionSegment segment = (CompositionSegment)i.next();
            int pushed = (Integer)pushedRanges.get(position);
            edit.start = pushed & 0xFF;
            edit.count = (pushed & 0xFF00) >> 8;
            // edit.type stays the same
            segment.applyEdit(edit, 2);
            position++;
        }

        cursor.retreat(1);
        // start and end are inclusive and equal here, so changeCount is 1.
        int changeCount = end - start + 1;
        // Text and codes come from the segment now under the retreated cursor; flag 2 is sent only
        // from here.
        CompositionSegment current = elementAt(cursor.getPosition());
        CharSequence newText = null;
        int[] newCodes = null;
        if (current != null) {
            newText = current.getText();
            newCodes = current.getCodes();
        }
        dispatchChange(newText, newCodes, changeCount, 2);
    }

    public final void setListener(CompositionListener listener) {
        this.listener = listener;
    }

    public final void addListener(ResultListener listener) {
        listeners.add(listener);
    }

    public final void insertText(CharSequence text, int packedLengths) {
        final List elements = this.elements;
        final CursorPosition cursor = this.cursor;

        // Does nothing, not even a dispatch, unless text is non-null and the cursor segment is a
        // SegmentGroup.
        if (text != null)
        {
            CompositionSegment current = elementAt(cursor.getPosition());
            if (current instanceof SegmentGroup)
            {
                CharGroup charGroup = null;
                SegmentGroup segmentGroup = (SegmentGroup)current;
                if (packedLengths == -1)
                {
                    // Character i is paired with child i of the group, so the group needs at least
                    // text.length() children.
                    List children = segmentGroup.getChildren();
                    ArrayList items = new ArrayList();
                    for (int i = 0; i < text.length(); ++i)
                    {
                        items.add(new CharSegment(this, text.charAt(i), (CodeSegment)children.get(i)));
                    }
                    charGroup = new CharGroup(this, items);
                }
                else
                {
                    int[] codes = segmentGroup.getCodes();
                    int[] lengths = new int[text.length()];
                    for (int i = 0; i < text.length(); ++i)
                    {
                        // Otherwise packedLengths holds one lengths byte per character. For two
                        // characters, 0x0201 gives {1, 2}.
                        lengths[i] = (packedLengths & (0xFF << (i * 8))) >> (i * 8);
                    }
                    charGroup = new CharGroup(this, text, codes, lengths);
                }

                int charGroupPosition = elements.indexOf(current);
                // The CharGroup is placed before the group, and the codes it took are then removed
                // from the group.
                elements.add(charGroupPosition, charGroup);

                final EditOperation edit = this.edit;
                edit.start = 0;
                // Start 0 with a count equal to the CharGroup's code count selects the codes the
                // CharGroup took from the front of the group.
                edit.count = charGroup.getCodes().length;
                segmentGroup.applyEdit(edit, 2);

                cursor.reset();
                cursor.advance(totalLength());

                CompositionSegment currentElement = elementAt(cursor.getPosition());
                int newDispatchFlag = 16;
                int[] newCodes = null;
                CharSequence newText = null;

                // If a SegmentGroup still holds the end, its text and codes are reported with flag
                // 4. Otherwise the full text is sent with flag 16 and the composition is emptied.
                if (currentElement instanceof SegmentGroup)
                {
                    newDispatchFlag = 4;
                    newCodes = currentElement.getCodes();
                    newText = currentElement.getText();
                }
                else
                {
                    newText = getText();
                    elements.clear();
                    cursor.reset();
                }
                dispatchChange(newText, newCodes, edit.count, newDispatchFlag);
            }
        }
    }

    /**
     * Behaviour depends on the segment under the cursor. A TextSegment has its whole text
     * replaced, and a SegmentGroup receives the new codes and lengths. No segment leads at most to
     * a dispatch. Any other segment is removed, and a new SegmentGroup is added after all
     * remaining segments. The CompositionListener, if set, is told in every case.
     */
    public final void replaceText(CharSequence text, int[] codes, int[] lengths) {
        final List elements = this.elements;
        final CursorPosition cursor = this.cursor;
        final EditOperation edit = this.edit;

        CompositionSegment el = elementAt(cursor.getPosition());
        if (el instanceof TextSegment) {
            int len;
            edit.text = text;
            edit.codes = null;
            edit.start = 0;
            edit.count = el.getText().length();
            edit.type = 1;
            el.applyEdit(edit, 3);
            cursor.reset();
            // Advances by every length up to and including el, which puts the cursor at el's end:
            // lengths 2, 3 and 4 with el second give 5. If applyEdit took el out of the list,
            // indexOf returns -1 and the cursor stays at 0.
            for (int k = 0; k <= elements.indexOf(el); k++) {
                cursor.advance(((CompositionSegment)elements.get(k)).getLength());
            }
            CompositionSegment newElement = elementAt(cursor.getPosition());
            CharSequence s = newElement.getText();
            int[] c = newElement.getCodes();
            if (text != null) {
                len = text.length();
            } else {
                len = 0;
            }
            dispatchChange(s, c, len, 4);
        } else if (el instanceof SegmentGroup) {
            // edit.text and edit.type keep their earlier values here, and this case dispatches no
            // change.
            edit.codes = codes;
            edit.packedLengths = lengths;
            edit.start = 0;
            edit.count = el.getLength();
            el.applyEdit(edit, 4);
            cursor.reset();
            cursor.advance(totalLength());
        } else if (el == null) {
            if (text == "") {
                dispatchChange(text, null, 0, 4);
            }
        } else {
            elements.remove(el);
            elements.add(new SegmentGroup(this, codes, lengths));
            cursor.reset();
            cursor.advance(totalLength());
        }

        if (listener != null) {
            listener.onSegmentsChanged(elements);
        }
    }

    /**
     * With an empty composition the codes form a new segment through createElement, with flags as
     * its lengths and flag as its type; a null result returns without dispatching. Otherwise the
     * codes go into the segment under the cursor, at the cursor's offset within it.
     */
    public final void appendCodes(int[] codes, int[] flags, int flag) {
        final List elements = this.elements;
        final CursorPosition cursor = this.cursor;

        int appendedLength = 0;
        int position = cursor.getPosition();

        if (elements.size() == 0)
        {
            CompositionSegment element = createElement(null, codes, flags, flag);
            if (element == null) {
                return;
            }
            elements.add(element);

            appendedLength = element.getLength();
        }
        else
        {
            CompositionSegment element = elementAt(this.cursor.getPosition());
            if (element != null)
            {
                final EditOperation op = edit;
                op.text = null;
                op.codes = codes;

                // Sums the lengths of the segments before the target, matched by identity, to turn
                // the cursor into an offset inside it. Lengths 3 and 2 with the cursor at 4 give
                // elementPosition 3 and op.start 1.
                int elementPosition = 0;
                Iterator i = elements.iterator();
                while (i.hasNext())
                {
                    CompositionSegment segment = (CompositionSegment)i.next();
                    if (segment != element)
                    {
                        elementPosition += segment.getLength();
                    }
                    else
                    {
                        break;
                    }
                }

                op.start = position - elementPosition;
                op.count = codes.length;
                op.type = flag;

                element.applyEdit(op, 1);

                // Read back after applyEdit, so the cursor advances by whatever count the segment
                // left there. op.packedLengths is not set on this path and keeps its earlier
                // value.
                appendedLength = op.count;
            }
        }

        cursor.advance(appendedLength);

        CompositionSegment element = elementAt(cursor.getPosition());
        dispatchChange(element.getText(), element.getCodes(), appendedLength, 1);
    }

    public final void toggleCase() {
        CompositionSegment currentElement = elementAt(cursor.getPosition());
        int[] newCodes;
        CharSequence newText;

        if (currentElement instanceof SegmentGroup) {
            SegmentGroup segmentGroup = (SegmentGroup)currentElement;
            List children = segmentGroup.getChildren();
            if (children.size() != 0) {
                CodeSegment lastChild = (CodeSegment)children.get(children.size() - 1);
                // arr is the child's own codes array, so the change takes effect without
                // applyEdit, and the element is looked up again afterwards for its updated text.
                int[] arr = lastChild.codes;
                int lastIndex = arr.length - 1;
                // Codes index allowedChars, so 3 ('d') becomes 28 ('D'). Upper case letters and
                // letters without an upper form map to 0 and stay unchanged, so repeating this
                // never toggles back. The code must be below upperCaseCodes.length, which is 46.
                arr[lastIndex] = upperCaseCodes[arr[lastIndex]] != 0 ? upperCaseCodes[arr[lastIndex]] : arr[lastIndex];
            }
            currentElement = elementAt(cursor.getPosition());
            newText = currentElement.getText();
            newCodes = currentElement.getCodes();
            // edit.count is not set here and carries the count of the previous edit.
            dispatchChange(newText, newCodes, edit.count, 4);
        }
    }

    public final void appendWithFlags(CharSequence text, int flags) {
        // The OR sets bits 8 to 15 and keeps the other bits, so flags 4 become 0xFF04.
        dispatchChange(text, null, 0, flags | 0xFF00);
    }

    public final void clear() {
        // The length is taken before clearing, so listeners learn how many characters were
        // dropped.
        int length = totalLength();
        elements.clear();
        cursor.reset();
        dispatchChange(null, null, length, 16);
    }

    public final CharSequence getText() {
        StringBuilder builder = new StringBuilder();
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            builder.append(((CompositionSegment)i.next()).getText());
        }
        // Returns the StringBuilder itself; a new one is built on every call.
        return builder;
    }

    public final boolean isEmpty() {
        return elements.size() == 0;
    }

    public final int getMode() {
        return mode;
    }

    public TextComposer(int mode) {
        // Maps a lower case index in allowedChars to its upper case index, 0 if there is none
        upperCaseCodes = new int[] {
           26, 27,  0, 28, 29,  0, 30, 31, 32, 33,  0, 34, 35, 36,
           37,  0,  0,  0,  0,  0, 38, 39, 40, 41, 42, 43,  0,  0,
            0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,
            0,  0,  0,  0
        };

        elements = new ArrayList();
        this.cursor = new CursorPosition(this);
        this.edit = new EditOperation(this);
        listeners = new HashSet();
        this.mode = mode;
    }
}
