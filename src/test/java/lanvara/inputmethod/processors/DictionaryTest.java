/*
 * Runs the English and Shanghainese processors on their bundled dictionaries under Robolectric and
 * checks the candidates they return. search gives the count that sizes the arrays getCandidates
 * fills, and split turns the packed counts into readable strings for comparison. Each test calls
 * onRelease once done.
 */
package lanvara.inputmethod.processors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each engine's search in the native library, on its real dictionary. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private static int[] codes(String letters) {
        int[] codes = new int[letters.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = letters.charAt(i);
            // Lowercase a to z map to 0 to 25 and an apostrophe to 44; any other character counts
            // as a capital and maps to 26 plus its index in the listed capitals, so "Alh" gives
            // 26, 11, 7, and a character missing from that list gives 25.
            codes[i] = c == '\'' ? 44 : c >= 'a' ? c - 'a' : "ABDEGHIJLMNOUVWXYZ".indexOf(c) + 26;
        }
        return codes;
    }

    /** The candidates as "text/group", or with their codes as "text/group/codes" in hex. */
    private static List<String> split(char[] chars, int[] counts, int[] codes) {
        List<String> list = new ArrayList<>();
        int offset = 0;
        for (int i = 0; i < counts.length; i++) {
            // The low byte of each count is the candidate's length in chars and the rest its
            // group: 0x102 reads as two chars in group 1.
            int length = counts[i] & 0xFF;
            String entry = new String(chars, offset, length) + "/" + (counts[i] >> 8);
            list.add(codes != null ? entry + "/" + Integer.toHexString(codes[i]) : entry);
            // Candidates lie back to back in chars, so each starts where the last ended.
            offset += length;
        }
        return list;
    }

    private static List<String> english(EnglishProcessor processor, int[] typed) {
        // search returns the candidate count, which sizes the array getCandidates fills.
        int[] counts = new int[processor.search(typed)];
        return split(processor.getCandidates(counts), counts, null);
    }

    @Test
    public void englishCompletesTheTypedLettersInDictionaryOrder() {
        EnglishProcessor processor = new EnglishProcessor(RuntimeEnvironment.getApplication());
        List<String> candidates = english(processor, new int[] {7, 4, 11});
        assertEquals("hel/0", candidates.get(0));
        assertEquals("help/1", candidates.get(1));
        assertEquals("hello/1", candidates.get(2));
        // No candidate appears twice.
        assertEquals(candidates.size(), candidates.stream().distinct().count());

        // The first code is 26 above h's 7; candidates come back capitalised, and Help appears
        // only as the typed entry in group 0.
        List<String> capitals = english(processor, new int[] {26 + 7, 4, 11, 15});
        assertEquals("Help/0", capitals.get(0));
        assertEquals("Helping/1", capitals.get(1));
        assertEquals(-1, capitals.indexOf("Help/1"));

        // The fourth code comes back as an apostrophe.
        assertEquals(List.of("don'/0", "don't/1"), english(processor, new int[] {3, 14, 13, 54}));
        assertEquals(0, processor.search(null));
        // Letters no word starts with give back only themselves, in group 0.
        assertEquals(List.of("qzx/0"), english(processor, new int[] {16, 25, 23}));
        processor.onRelease();
    }

    private static List<String> shanghainese(ShanghaineseProcessor processor, String letters, int syllables) {
        // search returns the candidate count first and the number of syllables found second, which
        // each call checks.
        int[] found = processor.search(codes(letters));
        assertEquals(syllables, found[1]);
        int[] counts = new int[found[0]];
        int[] codes = new int[found[0]];
        return split(processor.getCandidates(counts, codes), counts, codes);
    }

    @Test
    public void shanghaineseSplitsSyllablesAndListsWordsCoveringThem() {
        ShanghaineseProcessor processor = new ShanghaineseProcessor(RuntimeEnvironment.getApplication());
        // every syllable, then the first: 什么 takes 3 and 3 letters
        List<String> candidates = shanghainese(processor, "seqmoq", 2);
        assertEquals("什么/1/303", candidates.get(0));
        assertTrue(candidates.get(candidates.size() - 1).endsWith("/2/3"));
        int[] counts = new int[2];
        assertArrayEquals(codes("seqmoq"), processor.getSyllables(counts));
        assertArrayEquals(new int[] {3, 3}, counts);

        // no word covers both: 侬 converts the first syllable
        assertEquals("侬/2/3", shanghainese(processor, "nonhau", 2).get(0));

        // an apostrophe separates, and is counted in the codes of the character after it
        assertEquals("阿拉/1/1301", shanghainese(processor, "a'lha", 2).get(0));
        counts = new int[2];
        assertArrayEquals(codes("alha"), processor.getSyllables(counts));
        // a is one letter, and lha three with flag 0x10 for the apostrophe before it, while the
        // returned codes leave the apostrophe out.
        assertArrayEquals(new int[] {1, 3 | 0x10 << 16}, counts);

        // an unfinished last syllable matches by its beginning; a marked letter as its own
        assertEquals("阿拉/1/201", shanghainese(processor, "Alh", 2).get(0));
        assertArrayEquals(codes("Alh"), processor.getSyllables(new int[2]));

        // a last apostrophe stays as an empty syllable
        counts = new int[2];
        shanghainese(processor, "non'", 2);
        assertArrayEquals(codes("non"), processor.getSyllables(counts));
        // The trailing apostrophe adds a second syllable of length 0 that carries only the flag.
        assertArrayEquals(new int[] {3, 0x10 << 16}, counts);

        // null typed finds no candidates and no syllables.
        assertArrayEquals(new int[] {0, 0}, processor.search(null));
        assertEquals(0, processor.getSyllables(new int[0]).length);
        processor.onRelease();
    }
}
