/*
 * Sends the key's current codes to its keyboard, then reposts itself on the key's handler after 70
 * ms. It keeps repeating until it is removed from that handler.
 */
package lanvara.inputmethod;

final class RepeatingUpdate implements Runnable {
    private Key owner;

    RepeatingUpdate(Key owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int[] codes = owner.getCodes(); 
        owner.keyboard.notifyCodes(codes);
        owner.handler.postDelayed(this, 70);
    }
}
