package lanvara.inputmethod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * A key built from layout attributes. Its codes, label and icon follow the keyboard's selected
 * variant when the index is valid, and fall back to the key's own values otherwise.
 */
public final class Key extends Item {
    final Keyboard keyboard;

    private boolean latched;
    protected int width;
    protected int height;
    private boolean enabled;

    private boolean modifier;
    private int modifierMask;
    private boolean lockable;
    private boolean defaultLocked;

    private boolean repeatable;
    Handler handler;
    private Runnable repeatRunnable;

    public ArrayList variants = new ArrayList();

    private Drawable backgroundIcon;
    private int primaryCode = -1;
    private int secondaryCode = -1;
    int[] codes;

    public Key(Keyboard keyboard, Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.keyboard = keyboard;

        // Attribute indices refer to positions in StyleableIds.keyAttrIds
        TypedArray attributes = context.getResources().obtainAttributes(attributeSet,
                StyleableIds.keyAttrIds);
        TypedValue codes = new TypedValue();

        // Attribute 8 is either one integer or a comma-separated list of decimal integers, so
        // "65,97" gives {65, 97}. Any other type leaves codes null. A token that is not a plain
        // integer, such as " 97", makes parseInt throw.
        if (attributes.getValue(8, codes)) {
            if (codes.type == TypedValue.TYPE_INT_DEC
                    || codes.type == TypedValue.TYPE_INT_HEX) {
                this.codes = new int[]{codes.data};
            } else if (codes.type == TypedValue.TYPE_STRING) {
                String[] codeTokens = codes.string.toString().split(",");
                this.codes = new int[codeTokens.length];
                for (int i = 0; i < this.codes.length; i++) {
                    this.codes[i] = Integer.parseInt(codeTokens[i]);
                }
            }
        }

        label = attributes.getText(13);
        icon = attributes.getDrawable(14);
        backgroundIcon = attributes.getDrawable(12);
        modifierMask = attributes.getInteger(20, 0);
        modifier = attributes.getBoolean(9, false);
        repeatable = attributes.getBoolean(11, false);
        lockable = attributes.getBoolean(10, false);

        // The default locked state is read only for lockable keys and otherwise stays false.
        if (lockable) {
            defaultLocked = attributes.getBoolean(3, false);
        }

        enabled = attributes.getBoolean(1, true);
        // -1 marks a size as unset, so setWidth and setHeight can still fill it in later.
        width = attributes.getInteger(17, -1);
        height = attributes.getInteger(18, -1);

        attributes.recycle();

        // Only repeatable keys get a Handler, and press and release touch it only when repeatable
        // is set.
        if (repeatable) {
            handler = new Handler();
            repeatRunnable = new RepeatingUpdate(this);
        }
    }

    /**
     * Assigns only while primaryCode is -1. Any other value is kept.
     */
    protected final void setPrimaryCode(int primaryCode) {
        if (this.primaryCode == -1) {
            this.primaryCode = primaryCode;
        }
    }

    /**
     * Sets the icon to draw on the key.
     * @param icon The icon to draw.
     */
    public final void setIcon(Drawable icon) {
        if (this.icon != icon) {
            this.icon = icon;
            // No redraw is requested while keyboard.dirty is set.
            if (!keyboard.dirty) {
                notifyRedraw();
            }
        }
    }

    /**
     * Sets the label to draw on the key.
     * @param text The text to draw.
     */
    public final void setLabel(CharSequence text) {
        // Compares by reference first and then by content, so an equal label in a different
        // instance triggers no redraw.
        if (this.label != text || (text != null && !this.label.equals(text))) {
            this.label = text;
            if (!keyboard.dirty) {
                notifyRedraw();
            }
        }
    }

    /**
     * Does nothing unless the key is latched. The latched state is cleared and the repeat is
     * cancelled before any codes are sent.
     */
    public final void release(boolean cancelled) {
        if (latched) {
            latched = false;
            notifyStateChanged();
            if (repeatable) {
                handler.removeCallbacks(repeatRunnable);
            }
            // Non-repeatable keys send their codes on release, because repeatable keys already
            // sent them on press. A modifier skips sending while bit 31 of keyboard.modifierState
            // is set.
            if (!cancelled && !repeatable && !(modifier && (keyboard.modifierState & 0x80000000) == 0x80000000)) {
                keyboard.notifyCodes(getCodes());
            }
            if (modifier) {
                // XOR removes this modifier's bits. Example: modifier mask 0x1 pressed gives 0x1,
                // another key pressed gives 0x80000001, and this release gives 0x80000000, which
                // is then reset to 0.
                keyboard.modifierState ^= modifierMask;
                keyboard.notifyModifier(modifierMask, keyboard.modifierState);
                if (keyboard.modifierState == 0x80000000) {
                    keyboard.modifierState = 0;
                }
            }
        }
    }

    @Override
    protected final int[] getStates() {
        return latched ? pressedState : emptyState;
    }

    protected final void setSecondaryCode(int secondaryCode) {
        if (this.secondaryCode == -1) {
            this.secondaryCode = secondaryCode;
        }
    }

    public final int[] getCodes() {
        final int selectedIndex = keyboard.selectedIndex;
        if (selectedIndex == -1 || selectedIndex >= variants.size()) {
            return codes;
        }
        return ((KeyItem)variants.get(selectedIndex)).codes;
    }

    public final CharSequence getLabel() {
        final int selectedIndex = keyboard.selectedIndex;
        if (selectedIndex == -1 || selectedIndex >= variants.size()) {
            return label;
        }
        return ((KeyItem)variants.get(selectedIndex)).getText();
    }

    /**
     * Sets the width of the key, unless the layout gave one.
     * @param width The width in layout units.
     */
    protected final void setWidth(int width) {
        if (this.width == -1) {
            this.width = width;
        }
    }

    public final Drawable getIcon() {
        final int selectedIndex = keyboard.selectedIndex;
        if (selectedIndex == -1 || selectedIndex >= variants.size()) {
            return icon;
        }
        return ((KeyItem)variants.get(selectedIndex)).getIcon();
    }

    /**
     * Sets the height of the key, unless the layout gave one.
     * @param height The height in layout units.
     */
    protected final void setHeight(int height) {
        if (this.height == -1) {
            this.height = height;
        }
    }

    /**
     * A modifier ORs its mask into keyboard.modifierState. A non-modifier sets bit 31 only when
     * some modifier bit is already set. A repeatable key sends its codes at once and repeats after
     * 300 ms.
     */
    public final void press() {
        if (!latched) {
            latched = true;
            notifyStateChanged();
        }
        if (modifier) {
            keyboard.modifierState |= modifierMask;
            keyboard.notifyModifier(modifierMask, keyboard.modifierState);
        } else if (keyboard.modifierState != 0) {
            keyboard.modifierState |= 0x80000000;
        }
        if (repeatable) {
            keyboard.notifyCodes(getCodes());
            handler.postDelayed(repeatRunnable, 300L);
        }
    }
}
