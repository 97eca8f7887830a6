package lanvara.inputmethod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: runs the keyboard on a field as a user would and prints what they see.
 *
 * mvn -B -q test -Dtest=TryLanvara -Dinput=1 -Dactions=0 -Dtaps="n o n h a u c0"
 *
 * input is the field's input type and actions its imeOptions. Each step of taps prints the step,
 * the field (composing text in brackets), the engine, the first ten candidates, the
 * composition popup when it shows, what the field received (editor actions, key events) and
 * whether the keyboard is hidden. The keyboard as drawn goes to target/lanvara.png. Steps: a key's
 * label or #code, down:key and up:key, cN (candidate N), next and prev (the strip's page buttons),
 * hw:NAME or hw:shift+NAME (KeyEvent.KEYCODE_NAME), cursor:N and wait:ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryLanvara {

    @Test
    public void run() throws IOException {
        ServiceHost host = new ServiceHost(Integer.decode(System.getProperty("input", "1")),
                Integer.decode(System.getProperty("actions", "0")));
        System.out.println("start | " + host.describe());
        for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("down:")) {
                host.press(step.substring(5));
            } else if (step.startsWith("up:")) {
                host.release(step.substring(3));
            } else if (step.matches("c\\d+")) {
                host.tapCandidate(Integer.parseInt(step.substring(1)));
            } else if (step.equals("next") || step.equals("prev")) {
                host.pageButton(step.equals("next"));
            } else if (step.startsWith("hw:")) {
                boolean shift = step.startsWith("hw:shift+");
                host.hardwareKey(KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(shift ? 9 : 3)), shift);
            } else if (step.startsWith("cursor:")) {
                host.moveCursor(Integer.parseInt(step.substring(7)));
            } else if (step.startsWith("wait:")) {
                host.waitFor(Long.parseLong(step.substring(5)));
            } else {
                host.tap(step);
            }
            String line = step + " | " + host.describe();
            if (!host.actions.isEmpty()) {
                line += " | " + String.join(", ", host.actions);
                host.actions.clear();
            }
            System.out.println(host.service.isInputViewShown() ? line : line + " | hidden");
        }
        writePicture(host, "target/lanvara.png");
    }

    /** The composition popup when it shows, the candidate strip and the keyboard, top to bottom. */
    private static void writePicture(ServiceHost host, String path) throws IOException {
        View composition = host.composition() != null ? host.service.compositionView : null;
        View strip = (View) host.service.candidateView.getParent();
        View keyboard = host.service.keyboardView;
        int top = composition != null ? composition.getHeight() : 0;
        Bitmap bitmap = Bitmap.createBitmap(keyboard.getWidth(), top + strip.getHeight() + keyboard.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (composition != null) {
            composition.draw(canvas);
        }
        canvas.translate(0, top);
        strip.draw(canvas);
        canvas.translate(0, strip.getHeight());
        keyboard.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + path);
    }
}
