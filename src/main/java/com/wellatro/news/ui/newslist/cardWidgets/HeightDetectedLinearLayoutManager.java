/*
 * Replaces the size from the standard linear layout manager with one taken from the first item.
 * Item 0 is measured with the scrolling axis left unspecified, and its size plus margins becomes
 * the content size. An exact measure spec overrides the matching dimension. The result lets a
 * RecyclerView set to wrap_content take the size of that item.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeightDetectedLinearLayoutManager extends LinearLayoutManager {
    public HeightDetectedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Reused on every measure; if item 0 is not found, the values from the previous pass (zero at
     * first) are used.
     */
    private int[] measuredSize = new int[2];

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The size measured by super is replaced by the setMeasuredDimension call at the end.
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;


        // Only item 0 is measured, so the result assumes all items share its size.
        if (getItemCount() > 0) {
            //针对水平滚动和垂直滚动的不同情况，以及RecyclerView在设置成wrap_content属性下的测量方式修改。
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // With width unspecified, the item reports its natural width; with 100x40 and 4 px
                // margins on every side, the size becomes 108x48.
                measureChild(recycler, 0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        heightSpec, measuredSize);

                width += measuredSize[0];
                if (height < measuredSize[1]) {
                    height = measuredSize[1];
                }
            } else {
                measureChild(recycler, 0, widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        measuredSize);

                height += measuredSize[1];
                width = measuredSize[0];
            }
        }
        // An exact spec wins; the AT_MOST and UNSPECIFIED cases do nothing, so they keep the
        // item's measured size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        // Goes on only when item 0 is already laid out; otherwise the output array is left
        // untouched.
        View view = findViewByPosition(position);

        if (view == null) {
            return;
        } else {
            View child = recycler.getViewForPosition(position);
            recycler.bindViewToPosition(child, position);
            if (child != null) {


                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                child.measure(childWidthSpec, childHeightSpec);


                // Margins are added, so the recorded size is the space the item takes up, not just
                // its view.
                measuredDimension[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(child);

            }
        }
    }
}
