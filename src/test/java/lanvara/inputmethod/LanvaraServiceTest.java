/*
 * Drives the input method service through a ServiceHost: each test starts a host for one field's
 * input type and imeOptions, taps keys by label or by a # token, and checks committed text,
 * composing text, candidates, the chosen engine and the views. start() destroys any earlier host
 * before making a new one, and tearDown destroys the last. In expected text, square brackets
 * enclose letters still composing and are gone once a candidate or space commits them.
 */
package lanvara.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.List;

import lanvara.inputmethod.processors.EnglishProcessor;
import lanvara.inputmethod.processors.ShanghaineseProcessor;
import lanvara.inputmethod.processors.SymbolProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the keyboard, each run through the service as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class LanvaraServiceTest {

    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    private static final int EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    private static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int ADDRESS = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;

    private ServiceHost host;

    private ServiceHost start(int inputType, int imeOptions) {
        if (host != null) {
            host.destroy();
        }
        host = new ServiceHost(inputType, imeOptions);
        return host;
    }

    /**
     * Splits on single spaces and taps each token in order, so "h e l" is three taps.
     */
    private void tap(String keys) {
        for (String key : keys.split(" ")) {
            host.tap(key);
        }
    }

    /**
     * String.valueOf turns a null label into "null", which the flagged-field case compares
     * against.
     */
    private String label(String key) {
        return String.valueOf(((Key) host.key(key).getItem()).getLabel());
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void startShowsKeyboardStripAndComposition() {
        start(TEXT, 0);
        assertTrue(host.service.isInputViewShown());
        assertTrue(host.service.keyboardView.getWidth() > 0 && host.service.keyboardView.getHeight() > 0);
        assertEquals(host.engine().getKeyboard().getKeys().size(), host.service.keyboardView.getItems().size());
        assertTrue(((View) host.service.candidateView.getParent()).isShown());
        assertNull(host.composition());
        host.tap("n");
        assertEquals(" n", host.composition());
    }

    @Test
    public void fieldChoosesEngineAndActionKey() {
        // Input type and imeOptions pairs, matched to engines by index: number, phone, datetime
        // and postal address get symbols; URI, email, both password kinds and phonetic get
        // English; short message and plain text get Shanghainese.
        int[][] fields = {
            {InputType.TYPE_CLASS_NUMBER, 0}, {InputType.TYPE_CLASS_PHONE, 0}, {InputType.TYPE_CLASS_DATETIME, 0},
            {ADDRESS, 0}, {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, 0}, {EMAIL, 0},
            {PASSWORD, 0}, {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, 0},
            {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC, 0},
            {TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, 0}, {TEXT, 0}};
        Class<?>[] engines = {SymbolProcessor.class, SymbolProcessor.class, SymbolProcessor.class, SymbolProcessor.class,
            EnglishProcessor.class, EnglishProcessor.class, EnglishProcessor.class, EnglishProcessor.class,
            EnglishProcessor.class, ShanghaineseProcessor.class, ShanghaineseProcessor.class};
        for (int i = 0; i < fields.length; i++) {
            start(fields[i][0], fields[i][1]);
            assertEquals("field " + i, engines[i], host.engine().getClass());
        }

        // The action key's face follows imeOptions: a word for Go and Send, an icon and no label
        // for Search, and no label once the no-enter-action flag is added.
        start(EMAIL, EditorInfo.IME_ACTION_GO);
        assertEquals("Go", label("#-8"));
        start(TEXT, EditorInfo.IME_ACTION_SEND);
        assertEquals("发送", label("#-8"));
        start(TEXT, EditorInfo.IME_ACTION_SEARCH);
        Key action = (Key) host.key("#-8").getItem();
        assertNull(action.getLabel());
        assertNotNull(action.getIcon());
        start(TEXT, EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        assertEquals("null", label("#-8"));
    }

    @Test
    public void englishLettersComposeAndACandidateCommits() {
        start(EMAIL, 0);
        tap("h e l");
        assertEquals("[hel]", host.text());
        List<String> candidates = host.candidates();
        // The first candidate is the typed letters themselves; choosing another replaces the
        // composition and empties the strip.
        assertEquals("hel", candidates.get(0));
        assertTrue(candidates.containsAll(Arrays.asList("help", "hello")));
        host.tapCandidate(candidates.indexOf("hello"));
        assertEquals("hello", host.text());
        assertTrue(host.candidates().isEmpty());
    }

    @Test
    public void englishSpaceDeleteAndApostrophe() {
        start(EMAIL, 0);
        // #-256 alone commits a period and after letters adds an apostrophe to the composition;
        // #-2 drops the n. After the space commits, two deletes remove the space and t, and typing
        // a then deleting twice also removes the apostrophe.
        tap("#-256 d o #-256 n #-2");
        assertEquals(".[do']", host.text());
        tap("t #-4");
        assertEquals(".do't ", host.text());
        tap("#-2 #-2");
        assertEquals(".do'", host.text());
        tap("a #-2 #-2");
        assertEquals(".do", host.text());
    }

    @Test
    public void englishShiftLocksAndAHeldShiftGivesOneCapital() {
        start(EMAIL, 0);
        // The first shift keeps capitals on until the second; holding shift over one tap gives one
        // capital, and space commits the first word.
        tap("#-1 A B #-1 c");
        assertEquals("[ABc]", host.text());
        host.tap("#-4");
        host.press("#-1");
        host.tap("D");
        host.release("#-1");
        host.tap("e");
        assertEquals("ABc [De]", host.text());
    }

    @Test
    public void cursorMoveDropsTheEnglishComposition() {
        start(EMAIL, 0);
        tap("a b #-4 c d");
        // Moving the cursor commits the composition as is and empties the strip; new letters then
        // compose at the cursor, between a and b.
        host.moveCursor(1);
        assertEquals("ab cd", host.text());
        assertTrue(host.candidates().isEmpty());
        tap("x");
        assertEquals("a[x]b cd", host.text());
    }

    @Test
    public void passwordTakesLettersDirectly() {
        start(PASSWORD, 0);
        tap("a b #-1 C");
        assertEquals("abC", host.text());
        assertTrue(host.candidates().isEmpty());
        // a delete before the field reports the typed letter back leaves no candidates
        host.engine().commitCodes(new int[] {0});
        host.engine().commitCodes(new int[] {-2});
        host.idle();
        assertTrue(host.engine().getComposition().isEmpty());
    }

    @Test
    public void shanghaineseWordCoveringAllSyllablesIsCommitted() {
        start(TEXT, 0);
        // Syllables show space-separated while the field stays empty until a candidate covering
        // both is chosen.
        tap("s e q m o q");
        assertEquals(" seq moq", host.composition());
        assertEquals("", host.text());
        assertEquals("什么", host.candidates().get(0));
        host.tapCandidate(0);
        assertEquals("什么", host.text());
        assertNull(host.composition());
    }

    @Test
    public void shanghaineseWordCoveringTheFirstSyllablesConvertsThem() {
        start(TEXT, 0);
        tap("n o n h a u");
        assertEquals(" non hau", host.composition());
        assertEquals("侬", host.candidates().get(0));
        // A candidate covering only the first syllable replaces it in the composition and offers
        // candidates for the rest; text is committed once nothing is left.
        host.tapCandidate(0);
        assertEquals("侬 hau", host.composition());
        assertEquals("花", host.candidates().get(0));
        host.tapCandidate(0);
        assertEquals("侬花", host.text());
    }

    @Test
    public void shanghaineseApostropheShiftDeleteAndSpace() {
        start(TEXT, 0);
        // Shift after the apostrophe capitalises the next letter; once deletes empty the
        // composition the space is committed, and #-256 then #-2 leaves the text unchanged.
        tap("n o #-256 n #-1");
        assertEquals(" no'N", host.composition());
        host.tap("#-2");
        assertEquals(" no'", host.composition());
        tap("#-2 #-4");
        assertNull(host.composition());
        assertEquals(" ", host.text());
        tap("#-256 #-2");
        assertEquals(" ", host.text());
    }

    @Test
    public void symbolsCommitTurnPagesAndFollowTheEngine() {
        start(EMAIL, 0);
        // #-3 switches to symbols and each #-1 turns the page; an empty code array adds nothing,
        // so the text stays 1?!1.
        tap("#-3 1 ?");
        assertEquals(SymbolProcessor.class, host.engine().getClass());
        tap("#-1 ! #-1 1");
        host.engine().commitCodes(new int[0]);
        assertEquals("1?!1", host.text());
        // #-9 returns to the language engine used before symbols; after another #-9 and #-3 the
        // symbol page gives full-width characters, and #-9 then returns to Shanghainese.
        tap("#-9");
        assertEquals(EnglishProcessor.class, host.engine().getClass());
        tap("#-9 #-3 ， #-1 ！");
        assertEquals("1?!1，！", host.text());
        tap("#-9");
        assertEquals(ShanghaineseProcessor.class, host.engine().getClass());
    }

    @Test
    public void languageSymbolsAndHideKeysSwitch() {
        start(TEXT, 0);
        // From plain text, #-9 gives English, another #-9 then #-3 gives symbols, and #-64 later
        // hides the input view.
        tap("#-9");
        assertEquals(EnglishProcessor.class, host.engine().getClass());
        tap("#-9 #-3");
        assertEquals(SymbolProcessor.class, host.engine().getClass());
        // an engine that cannot be created leaves the current one in place
        InputEngine.switchEngine(host.service, 2);
        InputEngine.resetAll();
        assertEquals(SymbolProcessor.class, host.engine().getClass());
        tap("#-64");
        assertFalse(host.service.isInputViewShown());
    }

    @Test
    public void actionKeyPerformsTheEditorActionOrEnter() {
        // Send reaches the editor as an editor action; with the no-enter-action flag, Go becomes
        // an Enter key down then up.
        start(TEXT, EditorInfo.IME_ACTION_SEND);
        tap("#-8");
        assertEquals(Arrays.asList("action " + EditorInfo.IME_ACTION_SEND), host.actions);
        start(EMAIL, EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        tap("#-8");
        assertEquals("key 0 " + KeyEvent.KEYCODE_ENTER, host.actions.get(0));
        assertTrue(host.actions.contains("key 1 " + KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void hardwareKeysType() {
        start(EMAIL, 0);
        // In the email field the deleted b drops out and space and 7 land in the text; in plain
        // text the letters compose, and Enter with no imeOptions is sent as IME_ACTION_DONE.
        host.hardwareKey(KeyEvent.KEYCODE_A, false);
        host.hardwareKey(KeyEvent.KEYCODE_B, true);
        host.hardwareKey(KeyEvent.KEYCODE_DEL, false);
        host.hardwareKey(KeyEvent.KEYCODE_C, false);
        host.hardwareKey(KeyEvent.KEYCODE_SPACE, false);
        host.hardwareKey(KeyEvent.KEYCODE_7, false);
        assertEquals("ac 7", host.text());
        start(TEXT, 0);
        host.hardwareKey(KeyEvent.KEYCODE_N, false);
        host.hardwareKey(KeyEvent.KEYCODE_O, true);
        host.hardwareKey(KeyEvent.KEYCODE_C, true);
        assertEquals(" nO c", host.composition());
        host.hardwareKey(KeyEvent.KEYCODE_ENTER, false);
        assertEquals(Arrays.asList("action " + EditorInfo.IME_ACTION_DONE), host.actions);
    }

    @Test
    public void candidateStripPagesScrollsAndPreviews() {
        start(EMAIL, 0);
        // One letter yields candidates wider than two strip widths; one page button scrolls right
        // by at most one width, the other scrolls back, a drag also scrolls, and a pressed
        // candidate is pinned.
        host.tap("t");
        CandidateView strip = host.service.candidateView;
        assertTrue(strip.computeHorizontalScrollRange() > 2 * strip.getWidth());
        host.pageButton(true);
        int page = strip.getScrollX();
        assertTrue(page > 0 && page <= strip.getWidth());
        host.pageButton(false);
        assertTrue(strip.getScrollX() < page);
        host.dragStrip(strip.getWidth() * 0.8f, -strip.getWidth() / 2f);
        assertTrue(strip.getScrollX() > 0);
        host.pressCandidate(1);
        assertTrue(strip.pinnedItems.contains(host.candidate(1)));
    }

    @Test
    public void keysPreviewRepeatAndTakeSeveralFingers() {
        start(EMAIL, 0);
        // A pressed key shows an overlay that release or a cancelled touch removes.
        host.press("q");
        assertTrue(host.service.keyboardView.overlays.contains(host.key("q")));
        host.release("q");
        assertTrue(host.service.keyboardView.overlays.isEmpty());
        host.press("z");
        host.cancelTouches();
        assertTrue(host.service.keyboardView.overlays.isEmpty());
        tap("a b c d e");
        // Held through 300 + 2 * 70 ms, delete removes four letters, b to e, leaving [qa].
        host.press("#-2");
        host.waitFor(300 + 2 * 70);
        host.release("#-2");
        assertEquals("[qa]", host.text());
        // Overlapping presses from two fingers both land, in press order.
        host.press("x");
        host.press("y");
        host.release("x");
        host.release("y");
        assertEquals("[qaxy]", host.text());
    }

    @Test
    public void lifecycleResetsHidesShowsAndReleases() {
        start(TEXT, 0);
        tap("n o");
        // Finishing the input view hides the composition without losing it, starting it again
        // shows it, and finishInput empties it.
        host.finishInputView();
        assertNull(host.composition());
        host.startInputView();
        assertEquals(" no", host.composition());
        host.finishInput();
        assertTrue(host.engine().getComposition().isEmpty());
        host.destroy();
        // Clearing host after destroy keeps start() from destroying the same host twice; a fresh
        // host then types normally.
        host = null;
        start(TEXT, 0);
        tap("n o");
        assertEquals(" no", host.composition());
    }
}
