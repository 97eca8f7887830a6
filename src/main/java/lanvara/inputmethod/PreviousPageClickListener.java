package lanvara.inputmethod;

import android.view.View;

/**
 * Pages the candidate view back. candidateView must be set before any click.
 */
final class PreviousPageClickListener implements View.OnClickListener
{

    private LanvaraService service;

    PreviousPageClickListener(LanvaraService lanvaraService) {
        service = lanvaraService;
    }

    @Override
    public final void onClick(View view) {
        service.candidateView.scrollToPrevious();
    }
}
