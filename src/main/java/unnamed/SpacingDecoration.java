package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space decoration.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int normalSpacing;
    private final int firstSpacing;
    private final int lastSpacing;

    /**
     * @param normalSpacing left spacing of items
     * @param firstSpacing  left spacing of the first item
     * @param lastSpacing   right spacing of the last item
     */
    public SpacingDecoration(int normalSpacing, int firstSpacing, int lastSpacing) {
        this.normalSpacing = normalSpacing;
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
    }

    /**
     * Every item gets normalSpacing on the left and no right offset; the first and last items
     * override one side each.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = 0;
        outRect.left = normalSpacing;
        // With a single item both checks match, so it gets firstSpacing on the left and
        // lastSpacing on the right.
        if (parent.getAdapter().getItemCount() - 1 == parent.getChildLayoutPosition(view)) {
            outRect.right = lastSpacing;
        }
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = firstSpacing;
        }
    }
}
