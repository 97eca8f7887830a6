/*
 * Runs LanvaraService under Robolectric the way the system would, against one focused EditText in
 * a throwaway activity. The constructor builds the field, takes its InputConnection and
 * EditorInfo, creates the service, routes its privileged system calls to a proxy, then starts
 * input and shows the window, in that order. Every action method (touches, hardware keys, cursor
 * moves, lifecycle calls) ends in idle(), which drains the main looper and feeds selection and
 * composing changes to onUpdateSelection until they stop changing. Touch methods share
 * heldPointers, from which each multi-finger MotionEvent is built, and the query methods read the
 * key grid, candidate strip, field text and composition popup.
 */
package lanvara.inputmethod;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays Android's part for LanvaraService: creates it, hands it an EditText of the given input
 * type and imeOptions, shows its window, delivers touches and hardware keys, and reports each
 * change of the field's selection back through onUpdateSelection.
 */
final class ServiceHost {

    final LanvaraService service;
    final EditText field;
    /**
     * One line per editor action or key event the field saw, added by the listeners set in the
     * constructor; callers read it and clear it between steps.
     */
    final List<String> actions = new ArrayList<>();
    private final ServiceController<LanvaraService> controller;
    /**
     * Pointer id to the x and y where that finger went down; the insertion order fixes each
     * pointer's index in the MotionEvents built from this map.
     */
    private final Map<Integer, float[]> heldPointers = new LinkedHashMap<>();
    /**
     * The last selection and composing span told to the service; composing starts at -1, the value
     * getComposingSpanStart gives when there is no span, so idle() reports only once the field
     * differs from that.
     */
    private int selectionStart;
    private int selectionEnd;
    private int composingStart = -1;
    private int composingEnd = -1;

    ServiceHost(int inputType, int imeOptions) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        // The listener returns the result of add, which is true, so the field treats every editor
        // action as handled.
        field.setOnEditorActionListener((view, action, event) -> actions.add("action " + action));
        // Returning false lets the field still process every key it logs.
        field.setOnKeyListener((view, keyCode, event) -> {
            actions.add("key " + event.getAction() + " " + keyCode);
            return false;
        });
        activity.setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        // Focus is requested first; this call fills editorInfo from the field's input type and
        // imeOptions, and startInput then hands both to the service.
        InputConnection connection = field.onCreateInputConnection(editorInfo);

        controller = Robolectric.buildService(LanvaraService.class).create();
        service = controller.get();
        // The proxy is in place before input starts, so hide requests made while starting are
        // already answered.
        answerHideRequests();
        Object window = ReflectionHelpers.getField(service, "mWindow");
        // Gives the service's window a fresh Binder token before showWindow puts it on screen.
        ReflectionHelpers.callInstanceMethod(window, "setToken", ClassParameter.from(IBinder.class, new Binder()));
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, editorInfo);
        service.setCandidatesViewShown(true);
        service.showWindow(true);
        // The keyboard's window takes no focus: the field's window keeps it.
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        // Runs pending posts and records the starting selection.
        idle();
    }

    /**
     * Android answers the service's requestHideSelf by hiding its window: the service's calls to
     * the system are answered here, and hideMySoftInput hides the window.
     */
    private void answerHideRequests() {
        // The interface is loaded by name from the test's class loader, since it is an internal
        // platform type.
        Class<?> operations = ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        InvocationHandler system = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                // toString, equals and hashCode are answered by the handler itself, so the proxy
                // behaves as an ordinary object.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                if (method.getName().equals("hideMySoftInput")) {
                    // Hiding is posted rather than done at once, so it runs on the next idle,
                    // after the service's own call has returned.
                    new Handler(getMainLooper()).post(service::hideWindow);
                }
                // args is null for methods without parameters.
                for (Object arg : args != null ? args : new Object[0]) {
                    // A future passed in is completed with null at once, so a caller waiting on
                    // its answer does not block.
                    if (arg instanceof CompletableFuture) {
                        ((CompletableFuture<?>) arg).complete(null);
                    }
                }
                return null;
            }
        };
        Object proxy = Proxy.newProxyInstance(operations.getClassLoader(), new Class<?>[] {operations}, system);
        // The proxy becomes the target of the service's mPrivOps holder through that holder's set
        // method.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "mPrivOps"), "set",
                ClassParameter.from(operations, proxy));
    }

    /** Lets the main looper run what is due, then reports a changed selection. */
    void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(getMainLooper()).idle();
        Editable text = field.getText();
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        int cStart = BaseInputConnection.getComposingSpanStart(text);
        int cEnd = BaseInputConnection.getComposingSpanEnd(text);
        // A change in any of the four values counts: typing n into an empty field as composing
        // text gives 1,1 and 0,1, reported as onUpdateSelection(0, 0, 1, 1, 0, 1).
        if (start != selectionStart || end != selectionEnd || cStart != composingStart || cEnd != composingEnd) {
            int oldStart = selectionStart;
            int oldEnd = selectionEnd;
            // The new values are stored before the call, so a nested idle compares against them.
            selectionStart = start;
            selectionEnd = end;
            composingStart = cStart;
            composingEnd = cEnd;
            service.onUpdateSelection(oldStart, oldEnd, start, end, cStart, cEnd);
            // The service may edit the field or post work in answer, so idle repeats until a pass
            // finds nothing changed.
            idle();
        }
    }

    void waitFor(long millis) {
        // Moves the looper clock forward by millis, running delayed posts that fall due, then
        // reports any selection change.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    InputEngine engine() {
        return InputEngine.getCurrent();
    }

    /** The key on the shown keyboard with this label, or "#code" for its first code. */
    KeyboardKeyItem key(String name) {
        // Items are searched in the view's order and the first match wins; "#13" matches a key
        // whose first code is 13, any other name a key whose label equals it exactly, so keys
        // without labels match only by code.
        for (Object item : service.keyboardView.getItems()) {
            Key key = (Key) ((ItemViewBase) item).getItem();
            CharSequence label = key.getLabel();
            if (name.startsWith("#") ? key.codes[0] == Integer.parseInt(name.substring(1))
                    : label != null && label.toString().equals(name)) {
                return (KeyboardKeyItem) item;
            }
        }
        throw new IllegalArgumentException("no key " + name + " on " + engine().getClass().getSimpleName());
    }

    void tap(String name) {
        press(name);
        release(name);
    }

    /** A finger goes down on the key; with others held it is a further pointer. */
    void press(String name) {
        KeyboardKeyItem item = key(name);
        // The lowest id not held is taken, so ids are reused: with 1 still down after 0 was
        // lifted, the next finger gets 0.
        int id = 0;
        while (heldPointers.containsKey(id)) {
            id++;
        }
        // The pointer is stored before dispatch so the event built includes it.
        heldPointers.put(id, new float[] {item.bounds.exactCenterX(), item.bounds.exactCenterY()});
        // Only a first finger sends ACTION_DOWN; each later one is a pointer-down within the same
        // gesture.
        int action = heldPointers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN;
        touchKeyboard(action, id);
    }

    void release(String name) {
        KeyboardKeyItem item = key(name);
        for (Map.Entry<Integer, float[]> entry : heldPointers.entrySet()) {
            // The held pointer is found by its stored point, cut to whole pixels, lying in the
            // key, checking pointers in the order they went down.
            if (item.contains((int) entry.getValue()[0], (int) entry.getValue()[1])) {
                // The size is read before removal, so lifting the last finger sends ACTION_UP.
                int action = heldPointers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP;
                touchKeyboard(action, entry.getKey());
                // Removal comes after dispatch because the up event must still list the lifting
                // pointer; the loop returns at once, so it never steps on through the changed map.
                heldPointers.remove(entry.getKey());
                return;
            }
        }
        throw new IllegalStateException("key " + name + " is not held");
    }

    /** The system takes the gesture back from the keyboard while fingers are held. */
    void cancelTouches() {
        // Needs at least one held pointer, since next() on an empty key set throws; the first held
        // id is named and then every finger is dropped.
        touchKeyboard(MotionEvent.ACTION_CANCEL, heldPointers.keySet().iterator().next());
        heldPointers.clear();
    }

    private void touchKeyboard(int action, int pointerId) {
        int count = heldPointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int index = 0, actionIndex = 0;
        for (Map.Entry<Integer, float[]> entry : heldPointers.entrySet()) {
            properties[index] = new MotionEvent.PointerProperties();
            properties[index].id = entry.getKey();
            properties[index].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[index] = new MotionEvent.PointerCoords();
            coords[index].x = entry.getValue()[0];
            coords[index].y = entry.getValue()[1];
            // actionIndex is the landing or lifting pointer's place in the arrays, not its id.
            if (entry.getKey() == pointerId) {
                actionIndex = index;
            }
            index++;
        }
        long now = SystemClock.uptimeMillis();
        // The index goes in the action's pointer-index bits: with ids 0 and 1 held, lifting 1
        // gives ACTION_POINTER_UP (6) | 1 << 8 = 0x106.
        MotionEvent event = MotionEvent.obtain(now, now, action | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        service.keyboardView.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    List<String> candidates() {
        List<String> labels = new ArrayList<>();
        // Labels come in strip order; a null label becomes "null" through String.valueOf.
        for (Object item : service.candidateView.getItems()) {
            CharSequence label = ((Candidate) ((ItemViewBase) item).getItem()).getLabel();
            labels.add(String.valueOf(label));
        }
        return labels;
    }

    CandidateItem candidate(int index) {
        return (CandidateItem) service.candidateView.getItems().get(index);
    }

    /** A press and a lift at the candidate's centre. */
    void tapCandidate(int index) {
        pressCandidate(index);
        touchStrip(MotionEvent.ACTION_UP, candidateX(index));
    }

    void pressCandidate(int index) {
        touchStrip(MotionEvent.ACTION_DOWN, candidateX(index));
    }

    /** The candidate's centre in the strip's view, its scroll taken off. */
    private float candidateX(int index) {
        // Bounds are in the strip's content coordinates while touches are in view coordinates: a
        // centre at 300 with the strip scrolled by 120 is touched at 180.
        return candidate(index).bounds.exactCenterX() - service.candidateView.getScrollX();
    }

    /** A finger dragged along the strip from x by dx, in steps. */
    void dragStrip(float x, float dx) {
        // Down at x, four moves at quarter steps, up at x + dx: from 100 by -80 the moves land at
        // 80, 60, 40 and 20 and the lift at 20.
        touchStrip(MotionEvent.ACTION_DOWN, x);
        for (int step = 1; step <= 4; step++) {
            touchStrip(MotionEvent.ACTION_MOVE, x + dx * step / 4);
        }
        touchStrip(MotionEvent.ACTION_UP, x + dx);
    }

    private void touchStrip(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // One pointer at half the strip's height, with down time and event time both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, service.candidateView.getHeight() / 2f, 0);
        service.candidateView.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    void pageButton(boolean next) {
        // The page buttons are looked up in the frame that holds the strip.
        View frame = (View) service.candidateView.getParent();
        frame.findViewById(next ? R.id.nextButton : R.id.previousButton).performClick();
        idle();
    }

    void hardwareKey(int keyCode, boolean shift) {
        // Only a down event is sent; no up follows it.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, shift ? KeyEvent.META_SHIFT_ON : 0);
        // The service sees the key first; the field gets it only when onKeyDown returns false.
        if (!service.onKeyDown(keyCode, event)) {
            field.dispatchKeyEvent(event);
        }
        idle();
    }

    void moveCursor(int position) {
        // idle then reports the moved cursor to the service through onUpdateSelection.
        field.setSelection(position);
        idle();
    }

    /** The field's text with its composing part in brackets. */
    String text() {
        StringBuilder text = new StringBuilder(field.getText());
        // The span used is the one idle last reported; the closing bracket goes in first so the
        // opening offset still holds, so "ab" composing over 0..2 reads "[ab]", and an empty span
        // or -1 adds no brackets.
        if (composingStart >= 0 && composingEnd > composingStart) {
            text.insert(composingEnd, ']').insert(composingStart, '[');
        }
        return text.toString();
    }

    /** The composition popup's text, or null when it does not show. */
    String composition() {
        // Null unless the popup shows, the composition view is visible and its text is set.
        return service.popupWindow.isShowing() && service.compositionView.getVisibility() == View.VISIBLE
                && service.compositionView.text != null ? service.compositionView.text.toString() : null;
    }

    void finishInputView() {
        // false tells the service the view is finishing while input itself goes on.
        service.onFinishInputView(false);
        idle();
    }

    void startInputView() {
        // Restarts with the EditorInfo the service already holds, marked as restarting.
        service.onStartInputView(service.getCurrentInputEditorInfo(), true);
        idle();
    }

    void finishInput() {
        service.onFinishInput();
        idle();
    }

    void destroy() {
        // No idle follows, so nothing posted during destroy is run.
        controller.destroy();
    }

    /** One line a step: the field, the engine, the first ten candidates and the composition. */
    String describe() {
        List<String> candidates = candidates();
        // At most ten candidates are joined, fewer when the strip holds less.
        String line = text() + " | " + engine().getClass().getSimpleName() + " | "
                + String.join(" ", candidates.subList(0, Math.min(10, candidates.size())));
        String composition = composition();
        return composition != null ? line + " | " + composition : line;
    }
}
