/*
 * Places the composition popup directly above the candidate view whenever the composition changes,
 * and dismisses it when the composition is empty. The width is the composition view's measured
 * width, clamped to the display width.
 */
package lanvara.inputmethod;

import android.view.Gravity;
import android.view.View;

final class PopupPositioner implements PopupListener {

    private LanvaraService service;

    private final View anchor;

    PopupPositioner(LanvaraService service, View candidateView) {
        this.service = service;
        this.anchor = candidateView;
    }

    @Override
    public final void onCompositionChanged(TextComposer composition) {
        if(!composition.isEmpty()) {
            CompositionView view = service.compositionView;
            int[] location = new int[] {0,0};
            anchor.getLocationInWindow(location);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Before the view has been measured, the height falls back to text size plus vertical
            // padding, for example 40 + 8 + 8 = 56.
            if(height == 0) {
                height = view.getTextSize() + view.getPaddingTop() + view.getPaddingBottom();
            }
            int maxWidth = service.display.getWidth();
            if(width > maxWidth) {
                width = maxWidth;
            }
            int x = location[0];
            // Puts the popup's bottom edge at the anchor's top: an anchor at y 1200 with height 56
            // gives y 1144.
            int y = location[1] - height;
            service.setCandidatesViewShown(true);
            if(!service.popupWindow.isShowing()) {
                service.popupWindow.setWidth(width);
                // x and y place the popup's top-left corner.
                service.popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
                return;
            }
            // A height of -1 keeps the popup's current height.
            service.popupWindow.update(x, y, width, -1);
        } else {
            service.popupWindow.dismiss();
            return;
        }
    }

}
