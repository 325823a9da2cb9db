/*
 * Finds which visible child covers the RecyclerView's horizontal center by comparing on-screen x
 * positions.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtils {
    public static int findCenterChildPosition(RecyclerView rv) {
        int childCount = rv.getChildCount();

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = rv.getChildAt(i);

                if (isChildAtCenter(rv, child)) {
                    return rv.getChildAdapterPosition(child);
                }
            }
            // When no child covers the center, childCount is returned, not -1; an empty list
            // returns 0.
            return childCount;
        }

        return childCount;
    }

    public static boolean isChildAtCenter(RecyclerView rv, View child) {
        boolean isCenter = false;
        int childCount = rv.getChildCount();

        int[] rvLoc = new int[2];
        int[] cLoc = new int[2];

        rv.getLocationOnScreen(rvLoc);
        int center = rvLoc[0] + rv.getWidth() / 2;

        if (childCount > 0) {
            child.getLocationOnScreen(cLoc);

            // Edges count as covering: with the RecyclerView at x=0 and 1080 wide the center is
            // 540, so a child at x=400 and 300 wide (400 to 700) matches.
            if (cLoc[0] <= center && cLoc[0] + child.getWidth() >= center) {
                isCenter = true;
            }
        }
        return isCenter;
    }

}
