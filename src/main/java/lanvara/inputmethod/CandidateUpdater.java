/*
 * Applies candidate updates from a Keyboard to a CandidateView, then scrolls the view back to its
 * left edge after each update.
 */
package lanvara.inputmethod;

import java.util.List;

final class CandidateUpdater implements CandidateUpdateListener {

	private final CandidateItem[] candidates;
	private CandidateView candidateView;
	
	CandidateUpdater(CandidateView view, CandidateItem[] candidates) {
		this.candidateView = view;
		this.candidates = candidates;
	}

	public final void setCandidateCount(int n) {
		List cands = candidateView.getItems();
		cands.clear();
		candidateView.resetSelection();
		// Never adds more than the preallocated array holds; an n of zero or less leaves the view
		// empty.
		int limit = (n < candidates.length) ? n : candidates.length;
		for (int ii = 0; ii < limit; ii++) {
			cands.add(candidates[ii]);
		}
		candidateView.markReady(0);
		candidateView.scrollTo(0, candidateView.getScrollY());
	}

	public final void setCandidates(List newList) {
		candidateView.updateItems(newList);
		candidateView.scrollTo(0, candidateView.getScrollY());
	}
	
}
