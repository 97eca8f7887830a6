package lanvara.inputmethod;

/**
 * Redraw callback for one item view: the view updates itself first, then only its bounds are
 * invalidated in the host view.
 */
final class ItemChangeListener implements InvalidateListener {

    private ItemViewBase item;

    ItemChangeListener(ItemViewBase item) {
        this.item = item;
    }

    @Override
    public final void onInvalidate() {
        item.onChanged();
        item.view.invalidate(item.bounds);
    }
}
