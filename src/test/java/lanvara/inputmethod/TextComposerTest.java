/*
 * Checks TextComposer and its segments through the Suggestion each change reports to a listener,
 * asserting the text, flags and codes of the latest report. The tests cover appending and deleting
 * codes, case toggling, converting syllables by picked candidates, segment edits by range, where
 * the cursor falls across segments, and clearing.
 */
package lanvara.inputmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The composer's rules, as the engines drive it. */
public class TextComposerTest {

    /**
     * Every Suggestion reported by composers made through composer(), in order; the one list
     * serves every composer a test makes.
     */
    private final List<Suggestion> results = new ArrayList<>();

    private TextComposer composer(int mode) {
        TextComposer composer = new TextComposer(mode);
        composer.addListener(results::add);
        return composer;
    }

    private Suggestion last() {
        // Throws when nothing has been reported yet.
        return results.get(results.size() - 1);
    }

    @Test
    public void codesAppendIntoTheSyllableGroupAndDeleteBeforeTheCursor() {
        TextComposer composer = composer(1);
        composer.appendCodes(new int[] {13}, new int[] {1}, 3);
        composer.appendCodes(new int[] {14}, new int[] {1}, 3);
        // In mode 1 the text carries a space before the syllable group.
        assertEquals(" no", composer.getText().toString());
        assertEquals(1, last().getFlags());
        assertArrayEquals(new int[] {13, 14}, last().getCodes());

        composer.toggleCase();
        assertEquals(" nO", composer.getText().toString());
        composer.toggleCase();
        // 37 is 26 plus 11, the index of O in the capitals that DictionaryTest's codes() lists.
        assertArrayEquals(new int[] {13, 37}, last().getCodes());

        composer.deleteBackward();
        assertEquals(" n", composer.getText().toString());
        // Deleting reports flag 2 with the codes left; emptying the composer reports null codes.
        assertEquals(2, last().getFlags());
        assertArrayEquals(new int[] {13}, last().getCodes());
        composer.deleteBackward();
        assertTrue(composer.isEmpty());
        assertNull(last().getCodes());
    }

    @Test
    public void pickedCandidatesConvertTheirSyllablesThenCommitTheWhole() {
        TextComposer composer = composer(1);
        composer.appendCodes(new int[] {13}, new int[] {1}, 3);
        // syllables non and 'hau: the apostrophe code 44 stands before the second
        composer.replaceText(null, new int[] {13, 14, 13, 7, 0, 20}, new int[] {3, 3 | 0x10 << 16});
        assertEquals(" non'hau", composer.getText().toString());

        composer.insertText("侬", 3);
        assertEquals("侬'hau", composer.getText().toString());
        // The first syllable becomes 侬, and the report carries flag 4 with only the codes still to
        // convert, the apostrophe 44 first.
        assertEquals(4, last().getFlags());
        assertArrayEquals(new int[] {44, 7, 0, 20}, last().getCodes());

        // 0x13 is 0x10 | 3; this pick reports flag 16 with the whole converted text and leaves the
        // composer empty.
        composer.insertText("花", 0x13);
        assertEquals(16, last().getFlags());
        assertEquals("侬花", last().getText().toString());
        assertTrue(composer.isEmpty());
    }

    @Test
    public void segmentsInsertAndDeleteExactlyTheirRange() {
        TextComposer composer = composer(1);
        EditOperation edit = new EditOperation(composer);
        CodeSegment syllable = new CodeSegment(composer, new int[] {13, 13}, 0);
        edit.codes = new int[] {14, 7};
        edit.start = 1;
        edit.count = 1;
        // With 1 the edit puts count codes from edit.codes in at start: one 14 goes in at offset 1
        // of {13, 13}.
        syllable.applyEdit(edit, 1);
        assertArrayEquals(new int[] {13, 14, 13}, syllable.getCodes());

        // syllables non, 'hau and 'non at offsets 0..2, 3..6 and 7..10
        SegmentGroup group = new SegmentGroup(composer, new int[] {13, 14, 13, 7, 0, 20, 13, 14, 13},
                new int[] {3, 3 | 0x10 << 16, 3 | 0x10 << 16});
        edit.start = 4;
        edit.count = 2;
        // With 2 the edit removes count codes from start: offsets 4 and 5 hold h and a, so 'hau
        // becomes 'u.
        group.applyEdit(edit, 2);
        assertEquals(" non'u'non", group.getText().toString());
        // from u to the first n of the last syllable, now at offsets 4..6
        edit.start = 4;
        edit.count = 3;
        group.applyEdit(edit, 2);
        assertEquals(" non'on", group.getText().toString());

        // syllable codes typed into a word split it around them
        TextSegment word = new TextSegment(composer, "hel", new int[] {7, 4, 11});
        composer.elements.add(word);
        // edit.type 3 with code 13 at offset 1 splits "hel" into h, a syllable n and the word el,
        // which becomes element 2.
        edit.type = 3;
        edit.start = 1;
        edit.codes = new int[] {13};
        edit.packedLengths = new int[] {1};
        word.applyEdit(edit, 1);
        assertEquals("h nel", composer.getText().toString());
        assertArrayEquals(new int[] {4, 11}, ((CompositionSegment) composer.elements.get(2)).getCodes());
    }

    @Test
    public void laterSegmentsTakeTheCursorAndDeleteOneCharacter() {
        TextComposer composer = composer(0);
        // flag 4 needs one character of text, so codes alone start nothing
        composer.appendCodes(new int[] {7}, null, 4);
        assertTrue(composer.isEmpty());
        // This append makes a three-code segment; the text segment added after it holds code 3.
        composer.appendCodes(new int[] {0, 1, 2}, null, 1);
        composer.elements.add(new TextSegment(composer, null, new int[] {3}));
        // the cursor, after the first segment's three codes, is in the second segment
        composer.replaceText("d", null, null);
        assertEquals("d", last().getText().toString());

        composer = composer(0);
        composer.appendCodes(new int[] {0, 1}, null, 1);
        composer.elements.add(0, new TextSegment(composer, "x", new int[] {23}));
        // the cursor stands after the first code of the second segment
        composer.deleteBackward();
        // Deleting before that cursor removes code 0 and leaves {1}.
        assertArrayEquals(new int[] {1}, last().getCodes());
    }

    @Test
    public void textSegmentsTakeReplacedTextAndClearReportsTheLength() {
        TextComposer composer = composer(0);
        composer.appendCodes(new int[] {7}, null, 1);
        composer.appendCodes(new int[] {8}, null, 1);
        composer.replaceText("hi", null, null);
        assertEquals("hi", composer.getText().toString());
        // Replacing the codes with text reports flag 4.
        assertEquals(4, last().getFlags());

        composer.appendWithFlags("!", 1);
        // The "!" appended with flag 1 is reported with flags 0xFF01 and leaves the composer's
        // text as it was.
        assertEquals(0xFF01, last().getFlags());
        assertEquals("hi", composer.getText().toString());

        composer.clear();
        assertEquals(16, last().getFlags());
        // Clearing reports flag 16 with length 2, the length of the cleared "hi".
        assertEquals(2, last().length);
        assertTrue(composer.isEmpty());
        // Replacing with empty text on an empty composer still reports, with empty text.
        composer.replaceText("", null, null);
        assertEquals("", last().getText());
    }
}
