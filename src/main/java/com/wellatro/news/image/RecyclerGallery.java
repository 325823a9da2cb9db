/*
 * A horizontal gallery that snaps one page at a time, through a PagerSnapHelper attached in the
 * constructor that all the others chain to. When scrolling comes to rest, the first item fully in
 * view is taken as the page. A change from the last recorded page is reported with the old and new
 * positions.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal picture gallery on a RecyclerView that snaps to one page at a time and tells its
 * listener when another page settles in view.
 */
public class RecyclerGallery extends RecyclerView {

    public interface OnPageChangeListener {
        void onPageChanged(int old, int position);
    }

    private OnPageChangeListener pageChangeListener;
    /**
     * Starts at 0, so settling on the first item without ever moving is never reported.
     */
    private int currentPosition = 0;

    public RecyclerGallery(Context context) {
        this(context, null);
    }

    public RecyclerGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state is checked, so a fling reports once at its end; a layout manager
        // other than LinearLayoutManager never reports.
        if (state == SCROLL_STATE_IDLE && getLayoutManager() instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, given when no item is fully visible, is skipped. For example, sitting
            // on 0 and swiping to page 2 gives onPageChanged(0, 2).
            if (position != NO_POSITION && position != currentPosition) {
                int old = currentPosition;
                currentPosition = position;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(old, position);
                }
            }
        }
    }
}
