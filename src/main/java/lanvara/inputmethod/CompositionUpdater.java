/*
 * Rebuilds the composition view's text by joining the text of every segment in list order. It then
 * remeasures the view, requests layout and redraws it.
 */
package lanvara.inputmethod;

import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

final class CompositionUpdater implements CompositionListener {

    private final TextComposer composition;

    private CompositionView view;

    CompositionUpdater(CompositionView compositionView, TextComposer textComposer) {
        this.view = compositionView;
        this.composition = textComposer;
    }

    @Override
    public final void onSegmentsChanged(List segments) {
        StringBuilder str = new StringBuilder();
        Iterator i = segments.iterator();
        while(i.hasNext()) {
            CompositionSegment s = (CompositionSegment) i.next();
            str.append(s.getText());
        }
        this.view.text = str;
        this.view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.requestLayout();
        this.view.invalidate();
        // The listener is told last, after the new text has been measured, so any size it reads
        // matches that text.
        this.view.notifyListener(composition);
    }
}
