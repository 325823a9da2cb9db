/*
 * Reshapes nested flings for an AppBarLayout inside a CoordinatorLayout. onNestedPreScroll records
 * whether the last scroll moved down, and onNestedFling uses that flag to set the fling's sign.
 * For a RecyclerView flinging back, it decides whether the fling counts as consumed. It then
 * clamps the speed to a fixed band before passing it on. Pre-flings are passed on at half speed.
 */
package com.wellatro.news.ui.movie.detail;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on each nested pre-scroll from the sign of dy and read by the next fling; it starts
     * false, so a fling before any scroll is treated as upward.
     */
    private boolean isScrollingDown;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout
            child, View target, float velocityX, float velocityY, boolean consumed) {

        //Flip the velocity when it opposes the last scroll direction.
        if ((velocityY > 0  && !isScrollingDown)
                || (velocityY < 0 && isScrollingDown)) {
            velocityY *= -1;
        }

        //When flinging back, only treat the fling as consumed once the list is past its first items.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            // Uses the adapter position of the first attached child, which is normally the topmost
            // visible item.
            final int firstPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            consumed = firstPosition > 3;
        }
        // Clamps the magnitude to between 3000 and 7500, keeping the sign: 1200 becomes 3000,
        // -9000 becomes -7500, and 5000 is unchanged; zero velocity passes through as zero.
        if (velocityY > 0 && velocityY < 3000) {
            velocityY = 3000;
        } else if (velocityY < 0 && velocityY > -3000) {
            velocityY = -3000;
        } else if (velocityY > 7500) {
            velocityY = 7500;
        } else if (velocityY < -7500){
            velocityY = -7500;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        // Only the vertical velocity is halved, so a pre-fling of 4000 reaches the base behaviour
        // as 2000.
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY / 2);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Updated after the base pre-scroll runs, so it reflects the latest dy: positive means
        // down, and zero or negative counts as up.
        isScrollingDown = dy > 0;
    }

}
