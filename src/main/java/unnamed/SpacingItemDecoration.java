/*
 * Adds horizontal gaps between RecyclerView items: every item gets spacing on its left, the first
 * item gets firstSpacing instead, and the last item also gets lastSpacing on its right. The
 * shorter constructors reuse spacing for the edges they omit.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;
    private final int firstSpacing;
    private final int lastSpacing;

    public SpacingItemDecoration(int spacing) {
        this(spacing,spacing,spacing);
    }

    public SpacingItemDecoration(int spacing,int firstSpacing) {
        this(spacing,firstSpacing,spacing);
    }

    public SpacingItemDecoration(int spacing,int firstSpacing,int lastSpacing) {
        this.spacing = spacing;
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = 0;
        // In a one-item list both checks match position 0, so that item gets firstSpacing on the
        // left and lastSpacing on the right.
        if(parent.getAdapter().getItemCount() - 1 == parent.getChildLayoutPosition(view)){
            outRect.right = lastSpacing;
        }
        outRect.left = spacing;
        if(parent.getChildLayoutPosition(view) == 0){
            outRect.left = firstSpacing;
        }
    }
}
