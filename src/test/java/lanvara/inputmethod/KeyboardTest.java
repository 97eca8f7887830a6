/*
 * Checks keyboards built from XML layouts under Robolectric: key counts and bounds, the codes and
 * labels a key gives at each selected index, and how candidates set on a keyboard report their
 * count, labels and states and commit through key listeners.
 */
package lanvara.inputmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts read into keys, and candidates set on a keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private static Keyboard keyboard(int layout) throws Exception {
        return new Keyboard(RuntimeEnvironment.getApplication(), layout);
    }

    /**
     * Expected edges here lie between 0 and 1 and are compared within 1e-4, so float rounding does
     * not fail the test.
     */
    private static void assertBounds(Key key, float left, float top, float right, float bottom) {
        assertEquals(left, key.bounds.left, 1e-4);
        assertEquals(top, key.bounds.top, 1e-4);
        assertEquals(right, key.bounds.right, 1e-4);
        assertEquals(bottom, key.bounds.bottom, 1e-4);
    }

    @Test
    public void layoutGivesKeysBoundsCodesAndAlternates() throws Exception {
        Keyboard keyboard = keyboard(R.xml.qwerty_en);
        List keys = keyboard.getKeys();
        // Counted row by row, so index 10 is the first key of the second row, which starts half a
        // key in at 0.05.
        assertEquals(10 + 9 + 9 + 6, keys.size());
        Key q = (Key) keys.get(0);
        assertBounds(q, 0, 0, 0.1f, 0.25f);
        Key a = (Key) keys.get(10);
        assertBounds(a, 0.05f, 0.25f, 0.15f, 0.5f);
        Key shift = keyboard.findKeyByCode(-1);
        assertBounds(shift, 0, 0.5f, 0.15f, 0.75f);
        assertBounds(keyboard.findKeyByCode(-4), 0.35f, 0.75f, 0.75f, 1f);

        // Before any index is selected q gives one code; selecting 0 gives another code and the
        // label Q, while shift stays -1.
        assertArrayEquals(new int[] {16}, q.getCodes());
        keyboard.setSelectedIndex(0);
        assertArrayEquals(new int[] {42}, q.getCodes());
        assertEquals("Q", q.getLabel().toString());
        assertArrayEquals(new int[] {-1}, shift.getCodes());

        Keyboard shanghainese = keyboard(R.xml.qwerty_sh);
        shanghainese.setSelectedIndex(0);
        assertArrayEquals(new int[] {36}, shanghainese.findKeyByCode(13).getCodes());
        assertArrayEquals(new int[] {2}, shanghainese.findKeyByCode(2).getCodes());

        Keyboard symbols = keyboard(R.xml.symbol);
        Key one = symbols.findKeyByCode('1');
        // Indices -1 to 2 read pages[index + 1]; each index changes both label and code, and the
        // code equals the label's character.
        String[] pages = {"1", "!", "1", "！"};
        for (int index = -1; index <= 2; index++) {
            symbols.setSelectedIndex(index);
            assertEquals(pages[index + 1], one.getLabel().toString());
            assertEquals(pages[index + 1].charAt(0), one.getCodes()[0]);
        }
    }

    @Test
    public void candidatesTakeTheirLabelsGroupsAndCodes() throws Exception {
        Keyboard keyboard = keyboard(R.xml.qwerty_sh);
        // A one-element array lets the anonymous listener store what it receives; -1 means no call
        // yet.
        int[] count = {-1};
        keyboard.setCandidateListener(new CandidateUpdateListener() {
            @Override
            public void setCandidateCount(int n) {
                count[0] = n;
            }

            @Override
            public void setCandidates(List list) {
                count[0] = list.size();
            }
        });
        // Per the asserts, the low byte of each second-array entry is the label length taken in
        // order from the chars and the high byte its state: 0x102 gives 阿拉 in state 1 and 0x201
        // gives 阿 in state 2; the third array supplies the commit code.
        keyboard.setCandidates("阿拉阿".toCharArray(), new int[] {2 | 1 << 8, 1 | 2 << 8}, new int[] {0x1301, 1});
        assertEquals(2, count[0]);
        Candidate first = (Candidate) keyboard.getCandidates().get(0);
        Candidate second = (Candidate) keyboard.getCandidates().get(1);
        assertEquals("阿拉", first.getLabel());
        assertEquals(1, first.getState());
        assertEquals("阿", second.getLabel());
        assertEquals(2, second.getState());
        // The list holds at least 255 entries, more than the two set, while the listener was told
        // 2.
        assertTrue(keyboard.getCandidates().size() >= 255);

        List<String> committed = new java.util.ArrayList<>();
        keyboard.addListener(new KeyListener() {
            @Override
            public void onCodes(int[] codes) {
            }

            @Override
            public void onText(String text, int code) {
                committed.add(text + "/" + Integer.toHexString(code));
            }

            @Override
            public void onModifierChanged(int mask, int state) {
            }
        });
        // Only the release that is not cancelled commits, giving the first candidate's text and
        // its code in hex.
        first.press();
        first.release(false);
        second.press();
        second.release(true);
        assertEquals(List.of("阿拉/1301"), committed);

        keyboard.clearCandidates();
        assertEquals(0, count[0]);
    }
}
