/*
 * Base for composition segments made of an ordered list of child segments. Length, text and codes
 * are recomputed on every call by walking getChildren in order, and offsets are positions within
 * the children laid end to end. Nothing is cached, so a change to the child list shows up on the
 * next call.
 */
package lanvara.inputmethod;

import java.util.Iterator;
import java.util.List;

public abstract class CompositeSegment extends CompositionSegment {
	
	private TextComposer owner;

	protected CompositeSegment(TextComposer owner) {
		super(owner);
		this.owner = owner;
	}

	protected final int offsetOf(CompositionSegment segment) {
		List children = getChildren();
		int offset = 0;
		for (Iterator iter = children.iterator(); iter.hasNext(); ) {
			CompositionSegment child = (CompositionSegment) iter.next();
			// If segment is not one of the children, the loop runs to the end and the total length
			// is returned.
			if (child == segment) break;
			offset += child.getLength();
		}
		return offset;
	}

	protected final CompositionSegment childAtOffset(int offset) {
		List children = getChildren();
		Iterator iter = children.iterator();
		int currentOffset = 0;
		while (iter.hasNext()) {
			CompositionSegment segment = (CompositionSegment) iter.next();
			int length = segment.getLength();
			// Each child covers the half-open range from its start to start plus length, so a
			// zero-length child is never matched. Example: lengths 2 and 3 give child 0 for
			// offsets 0 to 1 and child 1 for offsets 2 to 4.
			CompositionSegment retValue = ((offset >= currentOffset && (offset < (currentOffset + length))) ? segment : null);
			if (retValue != null) return retValue;
			currentOffset += length;
		}
		// An offset exactly at the end, such as 5 above, maps to the last child; a larger offset,
		// or a segment with no children, gives null.
		if (offset == getLength() && children.size() != 0) return (CompositionSegment) children.get(children.size() - 1);
		return null;
	}
	
	protected abstract List getChildren();

	@Override
	protected final int[] getCodes() {
		List children = getChildren();
		int length = 0;
		// The first pass sizes the array and the second copies each child's codes in order, so
		// getCodes is called twice per child.
		Iterator childIter = children.iterator();
		while (childIter.hasNext()) {
			CompositionSegment child = (CompositionSegment) childIter.next();
			length += child.getCodes().length;
		}
		int[] codes = new int[length];
		int offset = 0;
		childIter = children.iterator();
		while (childIter.hasNext()) {
			CompositionSegment child = (CompositionSegment) childIter.next();
			int[] childCodes = child.getCodes();
			int nn = childCodes.length;
			for (int ii = 0; ii < nn; ii++) codes[offset++] = childCodes[ii];
		}
		return codes;
	}

	@Override
	protected final CharSequence getText() {
		List children = getChildren();
		String text = "";
		Iterator childIter = children.iterator();
		while (childIter.hasNext()) {
			CompositionSegment child = (CompositionSegment) childIter.next();
			text += child.getText();
		}
		return text;
	}


	@Override
	protected final int getLength() {
		List children = getChildren();
		int length = 0;
		Iterator childIter = children.iterator();
		while (childIter.hasNext()) {
			CompositionSegment child = (CompositionSegment) childIter.next();
			length += child.getLength();
		}
		return length;
	}

}
