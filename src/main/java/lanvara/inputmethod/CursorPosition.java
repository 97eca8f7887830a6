package lanvara.inputmethod;

/**
 * The cursor offset into the composed text. It never goes below 0.
 */
final class CursorPosition {
    private TextComposer composer;
    private int count;

    CursorPosition(TextComposer composer) {
        this.composer = composer;
    }

    /**
     * Sets the cursor position to the beginning of the text.
     */
    public final void reset() {
        count = 0;
    }

    /**
     * Increments the position of the cursor.
     * @param distance Number of places to increment the position by.
     */
    public final void advance(int distance) {
        // Zero and negative distances are ignored, so advance never moves backward.
        if (distance <= 0) {
            return;
        }

        count += distance;
    }

    /**
     * Returns the position of the cursor relative to the beginning of the text.
     * @return Returns the position of the cursor relative to the beginning of the text.
     */
    public final int getPosition() {
        return count;
    }

    /**
     * Decrements the cursor position.
     * @param distance Number of places to decrement the position by.
     */
    public final void retreat(int distance) {
        if (distance <= 0) {
            return;
        }

        // Clamps at 0, so retreat(5) from 3 gives 0.
        count -= distance;
        if (count <= 0) {
            count = 0;
        }
    }
}
