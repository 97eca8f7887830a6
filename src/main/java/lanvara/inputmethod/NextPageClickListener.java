package lanvara.inputmethod;

import android.view.View;

/**
 * Pages the candidate view forward. candidateView must be set before any click.
 */
final class NextPageClickListener implements View.OnClickListener {

    private LanvaraService service;

    NextPageClickListener(LanvaraService lanvaraService) {
        this.service = lanvaraService;
    }

    @Override
    public final void onClick(View view) {
        this.service.candidateView.scrollToNext();
    }
}
