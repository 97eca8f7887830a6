package lanvara.inputmethod;

/**
 * State callback for one item view: the new code array goes to the view, then only its bounds are
 * invalidated.
 */
final class ItemSelectionListener implements StateListener {

    private ItemViewBase item;

    ItemSelectionListener(ItemViewBase item) {
        this.item = item;
    }

    @Override
    public final void onStateChanged(int[] state) {
        item.onCodesChanged(state);
        item.view.invalidate(item.bounds);
    }
}
