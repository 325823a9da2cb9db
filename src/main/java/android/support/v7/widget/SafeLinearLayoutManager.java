/*
 * Lays out a RecyclerView's children as LinearLayoutManager does, but swallows an
 * IndexOutOfBoundsException thrown during that layout instead of letting it end the app.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A LinearLayoutManager that survives the adapter changing under a layout pass: the
 * "Inconsistency detected" IndexOutOfBoundsException of onLayoutChildren is caught, and the next
 * layout pass lays the list out again.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SafeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught and any other exception still propagates; a
        // pass that throws ends with whatever children it had placed by then.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the adapter changed during layout; the next pass lays out the new data
        }
    }
}
