/*
 * Callback given the composition's list of segments after it changes.
 */
package lanvara.inputmethod;

import java.util.List;

public interface CompositionListener {
    void onSegmentsChanged(List segments);
}
