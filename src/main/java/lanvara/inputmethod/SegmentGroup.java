/*
 * Groups CodeSegments cut from one flat code array. Each packed length holds a child's code count
 * in its low 16 bits and its flags in its high 16 bits. applyEdit routes a type-1 insert into the
 * child at the edit offset and spreads a type-2 removal across the children the range covers. On
 * type 4, it rebuilds every child from the edit's codes and packed lengths.
 */
package lanvara.inputmethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SegmentGroup extends CompositeSegment {

    private ArrayList segments;

    private TextComposer owner;

    public SegmentGroup(TextComposer owner, int[] codes, int[] lengths) {
        super(owner);
        this.segments = new ArrayList();
        this.owner = owner;
        int i = 0;
        // Example: codes [1, 2, 3, 4, 5] with lengths [0x00100002, 3] give children [1, 2] with
        // flags 0x10 and [3, 4, 5] with flags 0. The counts must not add up to more than
        // codes.length.
        for(int packed : lengths) {
            int count = 0xFFFF&packed;
            int flags = (packed&0xFFFF0000)>>16;
            int[] childCodes = new int[count];
            for(int j=0; j < count; j++) {
                childCodes[j] = codes[i+j];
            }
            segments.add(new CodeSegment(owner, childCodes, flags));
            i += count;
        }
    }

    @Override
    protected final List getChildren() {
        return this.segments;
    }

    @Override
    protected final void applyEdit(EditOperation edit, int type) {
        int i = 0;
        switch(type) {
            case 1:
                // Inserts are routed only when edit.type is 3; for any other edit type the
                // children stay untouched.
                if(edit.type == 3) {
                    CodeSegment codeSegment = (CodeSegment)childAtOffset(edit.start);
                    if(codeSegment == null) {
                        codeSegment = new CodeSegment(owner, new int[0], 0);
                        this.segments.add(codeSegment);
                    }
                    // edit.start is reduced by offsetOf for that child, and the same edit object
                    // is passed on, so the caller sees the changed start.
                    edit.start -= offsetOf(codeSegment);
                    codeSegment.applyEdit(edit, type);
                    break;
                }
                break;
            case 2: {
                if(edit.count == 0) {
                    break;
                }
                List segments = this.segments;
                int start = edit.start;
                int end = edit.start + edit.count - 1;
                ArrayList<CompositionSegment> segs = new ArrayList();
                ArrayList<Integer> pos = new ArrayList<Integer>();
                int offset = 0;
                for(CompositionSegment s : (List<CompositionSegment>)segments) {
                    int off = offset;
                    offset += s.getLength();
                    int endS = offset - 1;
                    // Each match packs the child's local start into the low 8 bits and its count
                    // from bit 8 up, so both must stay below 256. Example: children of lengths 3,
                    // 4 and 2 with start 2 and count 4 (inclusive end 5) give the first child
                    // start 2 and count 1, and the second start 0 and count 3. The third child is
                    // skipped.
                    if(off <= start && endS >= start && endS <= end) {
                        segs.add(s);
                        pos.add(start - off | ((endS + 1 - start) << 8));
                    } else if(off >= start && endS <= end && off <= endS) {
                        segs.add(s);
                        pos.add(off | ((endS + 1 - off) << 8));
                    } else if(endS >= end && off >= start && off <= end) {
                        segs.add(s);
                        pos.add((end + 1 - off) << 8);
                    } else if(off < start && endS > end) {
                        segs.add(s);
                        pos.add(start - off | ((end + 1 - start) << 8));
                    }
                }
                Iterator j = segs.iterator();
                while(j.hasNext()) {
                    CompositionSegment next = (CompositionSegment) j.next();
                    int range = pos.get(i++);
                    edit.start = range & 0xFF;
                    edit.count = (range & 0xFF00) >> 8;
                    // edit.start and edit.count are overwritten for each child, so the caller's
                    // values are lost after this loop.
                    if(edit.count == next.getLength()) {
                        segments.remove(next);
                    } else {
                        next.applyEdit(edit, type);
                    }
                }
                if(segments.size() != 0) {
                    break;
                }
                // The group is removed from the owner only once no children remain.
                owner.elements.remove(this);

                break;
            }
            case 4:
                this.segments.clear();
                // If either array is null, the group stays empty but remains in the owner's list.
                if(edit.codes != null && edit.packedLengths != null) {
                    i = 0;
                    for(int packed : edit.packedLengths) {
                        int count = packed&0xFFFF;
                        int flags = (packed&0xFFFF0000)>>16;
                        int[] childCodes = new int[count];
                        for(int j=0; j < count; j++) {
                            childCodes[j] = edit.codes[i+j];
                        }
                        this.segments.add(new CodeSegment(owner, childCodes, flags));
                        i += count;
                    }
                }

                break;
        }

    }
}
