/*
 * Builds a keyboard model from an XML layout resource, then acts as the hub between its keys and
 * listeners. The constructor reads Keyboard, Row, Key, Candidate and Alternate tags in one pass.
 * It sums row sizes as end tags close, and converts key bounds to fractions of the whole keyboard
 * when the Keyboard tag ends. Afterwards, key events go out to the registered KeyListeners and
 * selection changes go to one RefreshListener. Candidate strings fill a growing pool of Candidate
 * objects, which is announced to one CandidateUpdateListener.
 */
package lanvara.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.Gravity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Keyboard {

	int modifierState;
	
	/**
	 * Rows in document order; each row's items list holds Keys and Candidates in the order they
	 * appeared.
	 */
	private ArrayList rows = new ArrayList();
	
	int selectedIndex = -1;
	
	private RefreshListener selectionListener;
	
	private int totalWidth;
	private int totalHeight;
	
	private int keyWidth;
	private int rowPaddingLeft;
	private int rowPaddingTop;
	private int keyHeight;
	
	boolean dirty = false;
	
	/**
	 * A set, so adding the same listener twice has no effect, and the order of notification is
	 * unspecified.
	 */
	private HashSet listeners = new HashSet();
	
	private CandidateUpdateListener candidateListener;
	
	/**
	 * Pool of Candidate objects reused across setCandidates calls; it only grows. candidateCount
	 * tells how many leading entries are current.
	 */
	private ArrayList candidates = new ArrayList();
	private int candidateCount = 0;
	
	public Keyboard(Context context, int xmlLayoutResId) throws IOException, XmlPullParserException {
		Resources res = context.getResources();
		
		XmlResourceParser parser = res.getXml(xmlLayoutResId);
		int event = XmlPullParser.START_DOCUMENT;
		// Running sum of key widths and the tallest key of the row being parsed, reset when each
		// Row end tag is reached.
		int rowWidth = 0;
		int rowHeight = 0;
		
		// row and item keep pointing at the last Row and the last Key or Candidate seen; Key and
		// Candidate tags before any Row are ignored, as are Alternate tags before any Key or
		// Candidate.
		Row row = null;
		Item item = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			event = parser.next();
			String tag = parser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					if (tag.equals("Keyboard")) {
						// Attribute indices 15 to 18 are defaults for the rows, the last two the key
						// width and height, -1 when absent. They apply only to rows that start
						// after this tag.
						TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.keyAttrIds);
						rowPaddingLeft = a.getInteger(15, -1);
						rowPaddingTop = a.getInteger(16, -1);
						keyWidth = a.getInteger(17, -1);
						keyHeight = a.getInteger(18, -1);
						a.recycle();
					
					} else if (tag.equals("Row")) {
						row = new Row(this, context, Xml.asAttributeSet(parser));
						row.setLeftEdge(rowPaddingLeft);
						row.setTopEdge(rowPaddingTop);
						row.setKeyWidth(keyWidth);
						row.setKeyHeight(keyHeight);								
						rows.add(row);
					} else if (tag.equals("Candidate")) {
						if (row != null) {
							item = new Candidate(this, context, Xml.asAttributeSet(parser));
							((Candidate) item).initMinX(row.leftEdge);
							((Candidate) item).initMinY(row.topEdge);
							((Candidate) item).initWidth(row.keyWidth);
							((Candidate) item).initHeight(row.keyHeight);
							row.items.add(item);
						}
					} else if (tag.equals("Key")) {
						if (row != null) {
							item = new Key(this, context, Xml.asAttributeSet(parser));
							((Key) item).setPrimaryCode(row.leftEdge);
							((Key) item).setSecondaryCode(row.topEdge);
							((Key) item).setWidth(row.keyWidth);
							((Key) item).setHeight(row.keyHeight);
							row.items.add(item);
						}
					} else if (tag.equals("Alternate") && item != null) {
						// An Alternate attaches to the most recent Key or Candidate, even when
						// that one belongs to an earlier row.
						if (item instanceof Key) {
							((Key) item).variants.add(new KeyItem(this, context, Xml.asAttributeSet(parser)));
						} else {
							((Candidate) item).children.add(new KeyItem(this, context, Xml.asAttributeSet(parser)));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Layout pass, from layout units to fractions. Example: total width 100,
					// centered row width 60, so xPos starts at 20; a key 10 wide gets left 0.2
					// and right 0.3.
					if (tag.equals("Keyboard")) {
						float wd = totalWidth;
						float ht = totalHeight;
						float currentY = 0;
						Iterator rowIter = rows.iterator();
						while (rowIter.hasNext()) {
							Row currentRow = (Row) rowIter.next();
							
							float xPos = 0;
							float right;
							switch (currentRow.getGravity()) {
								case Gravity.CENTER:
									xPos = (wd - currentRow.width) / 2;
									break;
								case Gravity.RIGHT:
									xPos = (wd - currentRow.width);
									break;
								default:
									xPos = 0;
							}
							Iterator itemIter = currentRow.items.iterator();
							while (itemIter.hasNext()) {
								Object itm = itemIter.next();
								// Only the leading run of Keys in a row is placed; the first item
								// that is not a Key ends that row's layout.
								if (!(itm instanceof Key)) break;

								Key key = (Key) itm;
								key.bounds.left = xPos / wd;
								key.bounds.top = currentY / ht;
								right = xPos + key.width;
								key.bounds.right = right / wd;
								key.bounds.bottom = (currentY + key.height) / ht;
								xPos += key.width;
							}
							// Rows stack from top to bottom with no gap, each one advancing by its
							// tallest key.
							currentY += currentRow.height;
						}						
					} else if (item instanceof Key && tag.equals("Key")) {
						Key key = (Key) item;
						// In layout units, row width is the sum of key widths and row height is
						// the tallest key.
						rowWidth += key.width;
						if (rowHeight < key.height) rowHeight = key.height;
					} else if (tag.equals("Candidate")) {
						
					} else if (tag.equals("Row")) {
						// totalWidth ends up as the widest row and totalHeight as the sum of all
						// row heights.
						if (totalWidth < rowWidth) {
							row.width = rowWidth;
							totalWidth = rowWidth;
						}
						totalHeight += rowHeight;
						row.height = rowHeight;
						row.width = rowWidth;
						row.height = rowHeight;
						rowWidth = 0;
						rowHeight = 0;
					}
					break;
				default:
					break;
			}
		}
		parser.close();
	}
	
	/**
	 * Collects each row's leading Keys, the same run the layout pass positioned.
	 */
	public final List getKeys() {
		ArrayList keys = new ArrayList();
		Iterator rowIter = rows.iterator();
		while (rowIter.hasNext()) {
			Row currentRow = (Row) rowIter.next();
			Iterator itemIter = currentRow.items.iterator();
			while (itemIter.hasNext()) {
				Item itm = (Item) itemIter.next();
				if (!(itm instanceof Key)) break;
				keys.add(itm);
			}
		}
		return keys;
	}
	
	public final List getCandidates() {
		// Pads the pool with blank Candidates up to 255 entries; a pool that is already that large
		// is returned as it is.
		if (candidates.size() >= 255) return candidates;
		int offset = 255 - candidates.size();
		for (int ii = 0; ii < offset; ii++)
			candidates.add(new Candidate(this));
		return candidates;
	}
	
	public final void setSelectedIndex(int i) {
		RefreshListener listener = selectionListener;
		// The field is written before the listener runs, so onRefresh sees the new index.
		this.selectedIndex = i;
		if (listener != null) {
			listener.onRefresh();
		}
	}
	
	public final void addListener(KeyListener listener) {
		listeners.add(listener);
	}
	
	protected final void notifyModifier(int mask, int state) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((KeyListener) iter.next()).onModifierChanged(mask, state);			
		}
	}
	
	protected final void notifyCodes(final int[] codes) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((KeyListener) iter.next()).onCodes(codes);			
		}
	}
	
	protected final void notifyText(String text, int code) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((KeyListener) iter.next()).onText(text, code);
		}
	}
	
	public final void setCandidates(char[] charBuffer, int[] offsetArray) {
		// Grows the pool so that every entry has a Candidate; existing objects are overwritten in
		// place.
		if (candidates.size() < offsetArray.length) {
			int extra = offsetArray.length - candidates.size();
			for (int i = 0; i < extra; i++) 
				candidates.add(new Candidate(this));
		}
		int offset = 0;
		for (int i = 0; i < offsetArray.length; i++) {
			// Each entry packs a label length in its low byte and a group in the next byte, and
			// the labels sit end to end in charBuffer. Example: entries 0x0103 and 0x0002 take
			// chars 0 to 2 as group 1 and chars 3 to 4 as group 0.
			int length = (offsetArray[i] & 0x00ff);
			int group = (offsetArray[i] & 0xff00) >> 8;
			Candidate key = (Candidate) candidates.get(i);
			String label = String.copyValueOf(charBuffer, offset, length);
			key.setText(label);
			key.setLabel(label);
			key.setState(group);
			offset += length;
		}
		// Pool entries past offsetArray.length keep their old labels, but they fall outside
		// candidateCount.
		candidateCount = offsetArray.length;
		notifyCandidates();
	}

	/**
	 * Same as the two-argument form, but also sets each candidate's code, so codeArray needs at
	 * least as many entries as offsetArray.
	 */
	public final void setCandidates(char[] charBuffer, int[] offsetArray, int[] codeArray) {
		if (candidates.size() < offsetArray.length) {
			int extra = offsetArray.length - candidates.size();
			for (int i = 0; i < extra; i++) 
				candidates.add(new Candidate(this));
		}
		int offset = 0;
		for (int i = 0; i < offsetArray.length; i++) {
			int length = (offsetArray[i] & 0x00ff);
			int group = (offsetArray[i] & 0xff00) >> 8;
			Candidate key = (Candidate) candidates.get(i);
			String label = String.copyValueOf(charBuffer, offset, length);
			key.setText(label);
			key.setLabel(label);
			key.setState(group);
			key.setCode(codeArray[i]);
			offset += length;
		}
		candidateCount = offsetArray.length;
		notifyCandidates();
	}
	
	public final Key findKeyByCode(int code) {
		Iterator rowIter = rows.iterator();
		Key key = null;
		while (rowIter.hasNext()) {
			Row currentRow = (Row) rowIter.next();
			Iterator itemIter = currentRow.items.iterator();
			while (itemIter.hasNext()) {
				Object itm = itemIter.next();
				if (itm instanceof Key) {
					Key keyItm = (Key) itm;
					int[] codes = keyItm.codes;
					// Keys with no codes are skipped; null is returned when no key's first code
					// equals code.
					if (codes.length > 0 && codes[0] == code) {
						key = (Key) itm;
						break;
					}
				}
			}
		}
		return key;
	}

	public final void setCandidateListener(CandidateUpdateListener listener) {
		this.candidateListener = listener;
	}
	
	/**
	 * With no candidates set, the leading Candidates of each row are sent as the list. Otherwise
	 * only the count is passed.
	 */
	public final void notifyCandidates() {
		if (candidateCount == 0) {
			List candList = new ArrayList();
			Iterator rowIter = rows.iterator();
			while (rowIter.hasNext()) {
				Row currentRow = (Row) rowIter.next();
				Iterator itemIter = currentRow.items.iterator();
				while (itemIter.hasNext()) {
					Object itm = itemIter.next();
					// As in getKeys, only the leading run of Candidates in each row is collected.
					if (!(itm instanceof Candidate)) break;
					candList.add(itm);
				}
			}
			CandidateUpdateListener listener = this.candidateListener;
			if (listener != null) {
				listener.setCandidates(candList);
			}
		} else {
			CandidateUpdateListener listener = this.candidateListener;
			if (listener != null) {
				listener.setCandidateCount(candidateCount);
			}
		}
	}
	
	public final void clearCandidates() {
		// With a count of zero, notifyCandidates sends the layout's own Candidates instead.
		candidateCount = 0;
		notifyCandidates();
	}
	
	public final void setSelectionListener(RefreshListener listener) {
		this.selectionListener = listener;
	}
	
}
