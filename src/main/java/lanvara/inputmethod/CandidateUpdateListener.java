/*
 * Callbacks a Keyboard uses to push its candidate list or count.
 */
package lanvara.inputmethod;

import java.util.List;

public interface CandidateUpdateListener {

	void setCandidateCount(int n);

	void setCandidates(List newList);

}
