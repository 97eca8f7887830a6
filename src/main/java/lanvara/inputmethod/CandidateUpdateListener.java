package lanvara.inputmethod;

import java.util.List;

/**
 * Receives either a count of prepared candidate slots or a full replacement list.
 */
public abstract interface CandidateUpdateListener {

	public abstract void setCandidateCount(int n);

	public abstract void setCandidates(List newList);

}
