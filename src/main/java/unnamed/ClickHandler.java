/*
 * Adapts a View click into a Listener call that also carries the fixed sourceId given at
 * construction, so one listener can serve many views.
 */
package unnamed;

import android.view.View;

/**
 * A click listener of a binding: hands the click on to the binding with the id of the bound view.
 */
public class ClickHandler implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public ClickHandler(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(sourceId, view);
    }

    public interface Listener {
        void onClick(int sourceId, View view);
    }
}
