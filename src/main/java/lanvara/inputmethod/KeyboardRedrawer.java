/*
 * Forwards a keyboard's selection refresh to redraw its KeyboardView.
 */
package lanvara.inputmethod;

final class KeyboardRedrawer implements RefreshListener {

	private KeyboardView view;
	
	KeyboardRedrawer(KeyboardView view) {
		this.view = view;
	}
	
	public final void onRefresh() {
		view.refresh();
	}

}
