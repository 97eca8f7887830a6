/*
 * Refreshes the service's views after an engine change. The keyboard and candidate views get the
 * new engine's keyboard when they exist. The composition view shows the composition only when its
 * mode is 1; otherwise it is cleared and the popup is dismissed.
 */
package lanvara.inputmethod;

final class EngineChangeListener implements UpdateCallback {

    private LanvaraService service;

    EngineChangeListener(LanvaraService service) {
        this.service = service;
    }

    @Override
    public final void onUpdate(InputEngine engine) {
        if(service.keyboardView != null)
            service.keyboardView.setKeyboard(engine.getKeyboard());
        if(service.candidateView != null)
            service.candidateView.setKeyboard(engine.getKeyboard());
        TextComposer composition;
        if(service.compositionView != null) {
            // getComposition builds the composition and attaches its listener on first use.
            composition = engine.getComposition();
            if(composition.getMode() == 1) {
                service.compositionView.setComposition(composition);
            } else {
                service.compositionView.setComposition(null);
                service.popupWindow.dismiss();
            }
        }
    }
}
