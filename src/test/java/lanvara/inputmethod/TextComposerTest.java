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

    private final List<Suggestion> results = new ArrayList<>();

    private TextComposer composer(int mode) {
        TextComposer composer = new TextComposer(mode);
        composer.addListener(results::add);
        return composer;
    }

    private Suggestion last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void codesAppendIntoTheSyllableGroupAndDeleteBeforeTheCursor() {
        TextComposer composer = composer(1);
        composer.appendCodes(new int[] {13}, new int[] {1}, 3);
        composer.appendCodes(new int[] {14}, new int[] {1}, 3);
        assertEquals(" no", composer.getText().toString());
        assertEquals(1, last().getStart());
        assertArrayEquals(new int[] {13, 14}, last().getCodes());

        composer.toggleCase();
        assertEquals(" nO", composer.getText().toString());
        composer.toggleCase();
        assertArrayEquals(new int[] {13, 37}, last().getCodes());

        composer.reflow();
        assertEquals(" n", composer.getText().toString());
        assertEquals(2, last().getStart());
        assertArrayEquals(new int[] {13}, last().getCodes());
        composer.reflow();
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
        assertEquals(4, last().getStart());
        assertArrayEquals(new int[] {44, 7, 0, 20}, last().getCodes());

        composer.insertText("花", 0x13);
        assertEquals(16, last().getStart());
        assertEquals("侬花", last().getText().toString());
        assertTrue(composer.isEmpty());
    }

    @Test
    public void textSegmentsTakeReplacedTextAndClearReportsTheLength() {
        TextComposer composer = composer(0);
        composer.appendCodes(new int[] {7}, null, 1);
        composer.appendCodes(new int[] {8}, null, 1);
        composer.replaceText("hi", null, null);
        assertEquals("hi", composer.getText().toString());
        assertEquals(4, last().getStart());

        composer.appendWithFlags("!", 1);
        assertEquals(0xFF01, last().getStart());
        assertEquals("hi", composer.getText().toString());

        composer.clear();
        assertEquals(16, last().getStart());
        assertEquals(2, last().length);
        assertTrue(composer.isEmpty());
        composer.replaceText("", null, null);
        assertEquals("", last().getText());
    }
}
