/*
 * A vertical list layout manager that reports scrolls hitting the top or bottom edge and makes
 * smooth scrolls snap the target to the top. scrollVerticallyBy compares the requested dy with
 * what the parent consumed and treats any leftover as overscroll. It then scales, signs and clamps
 * the recycler view's current velocity and passes it to the OverScrollListener.
 * smoothScrollToPosition uses SnapSmoothScroller, which aligns the target to the start and
 * overshoots interim steps to keep the scroll moving.
 */
package com.wellatro.news.ui.content;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SafeLinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;

import unnamed.FlingVelocityHelper;
import unnamed.OverScrollListener;

public class YdLinearLayoutManager extends SafeLinearLayoutManager {

    private static final String TAG = YdLinearLayoutManager.class.getSimpleName();
    /**
     * Source of the current fling velocity for overscroll events.
     */
    private YdRecyclerView recyclerView;
    private OverScrollListener<YdLinearLayoutManager> overScrollListener;

    private int minFlingVelocity;
    private int maxFlingVelocity;

    public YdLinearLayoutManager(Context context, YdRecyclerView view) {
        super(context);
        recyclerView = view;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int scrollRange = super.scrollVerticallyBy(dy, recycler, state);
        // The unconsumed part of dy, positive past the bottom and negative past the top; e.g. dy
        // 50 with 30 consumed leaves 20 at the bottom.
        final int overscroll = dy - scrollRange;

        final boolean clampedY = overscroll != 0;
        if (clampedY) {
            if (overscroll > 0) {
                //bottom
                Log.v(TAG, "bottom, clamped");
            } else if (overscroll < 0) {
                //top
                Log.v(TAG, "top, clamped");
            }
            // fire the overscroll event.
            if (overScrollListener != null) {
                // 60% of the current velocity, signed to match the overscroll; e.g. 2000 px/s at
                // the top becomes -1200 before clamping.
                int velocity = (int) (recyclerView.getCurrVelocity() * 0.6);
                velocity = overscroll < 0 ? -velocity : velocity;

                int clampedVelocity = FlingVelocityHelper.clampFlingVelocity(recyclerView.getContext(), velocity);
                Log.v(TAG, "onOverScrolled clamped, scrollRange = " + scrollRange
                        + ", dy = " + dy + ", velocity = " + clampedVelocity + "orig velocity = " + recyclerView.getCurrVelocity());
                overScrollListener.onOverScrolled(this, scrollRange, true, dy, 0, clampedVelocity);
            }
        }

        return scrollRange;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return super.computeVerticalScrollExtent(state);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return super.computeVerticalScrollOffset(state);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return super.computeVerticalScrollRange(state);
    }

    public void setOverScrollListener(OverScrollListener<YdLinearLayoutManager> listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            overScrollListener = listener;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new SnapSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    class SnapSmoothScroller extends LinearSmoothScroller {
        public SnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        /**
         * Uses the straight-line distance for the deceleration time, e.g. dx 0 and dy 300 give 300
         * px, and leaves the action unchanged when the time is 0.
         */
        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
            final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
            final int distance = (int) Math.sqrt(dx * dx + dy * dy);
            final int time = calculateTimeForDeceleration(distance);
            if (time > 0) {
                action.update(-dx, -dy, time, action.getInterpolator());
            }
        }

        @Override
        protected void updateActionForInterimTarget(Action action) {
            final PointF scrollVector = computeScrollVectorForPosition(getTargetPosition());
            // With no direction toward the target, the scroller jumps straight to it and stops.
            if (scrollVector == null || (scrollVector.x == 0 && scrollVector.y == 0)) {
                final int target = getTargetPosition();
                action.jumpTo(target);
                stop();
                return;
            }
            normalize(scrollVector);
            mTargetVector = scrollVector;

            // Aims 10000 px along the unit vector and scales distance and time by 1.2, so
            // scrolling continues until the target is laid out and onTargetFound takes over.
            mInterimTargetDx = (int) (10000 * scrollVector.x);
            mInterimTargetDy = (int) (10000 * scrollVector.y);
            final int time = calculateTimeForScrolling(10000);
            action.update((int) (mInterimTargetDx * 1.2f), (int) (mInterimTargetDy * 1.2f), (int) (time * 1.2f), action.getInterpolator());
        }
    }
}
