/*
 * Places children left to right in wrapped rows, shows at most maxLines rows, and widens the gaps
 * in each row so its items spread across the line. onMeasure measures each visible child against
 * the content width, stores the tallest child plus spacing as rowHeight, and sizes the layout to
 * the rows it shows. onLayout then uses rowHeight as the step between rows. Children that do not
 * fit in the allowed rows get an empty frame. Each generate method creates this class's
 * LayoutParams with 1 pixel of spacing in each direction.
 */
package com.wellatro.news.ui.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * layout that automatically wraps the label view items and spreads the remaining width of a line among the labels
 */
public class FlowLayout extends ViewGroup {

    private int rowHeight;
    /**
     * Static, so every FlowLayout instance shares this row limit.
     */
    private static int maxLines = 2;
    /**
     * Rows left in the current onLayout pass: reset at its start, decremented for each finished
     * row; at zero the remaining children get an empty frame.
     */
    private int remainingLines = maxLines;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int lineHeight = 0;
        int lines = 1;

        int currX = getPaddingLeft();
        int currY = getPaddingTop();

        // Under AT_MOST a child may be as tall as the available content height; under EXACTLY or
        // UNSPECIFIED its height is unbounded.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);


        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightSpec);
                int childW = child.getMeasuredWidth();
                // lineHeight is never reset per row, so it ends as the tallest visible child plus
                // its vertical spacing across all children, and every row uses that height.
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
                // Rows past maxLines are still counted but no longer add to currY, so with
                // maxLines 2 and three rows of content the height covers two rows.
                if (currX + childW > width + getPaddingLeft()) {
                    currX = getPaddingLeft();
                    if (++lines <= maxLines) {
                        currY += lineHeight;
                    }
                }
                currX += childW + lp.horizontalSpacing;
            }
        }

        rowHeight = lineHeight;
        // UNSPECIFIED takes the height of the shown rows, AT_MOST takes the smaller of that and
        // the available height, and EXACTLY keeps the given height.
        height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? currY - getPaddingTop() + lineHeight
                : (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && currY - getPaddingTop() + lineHeight < height
                ? currY - getPaddingTop() + lineHeight
                : height);

        // The measured size adds the padding back, since onLayout places children starting at the
        // left padding.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Params of any other type fail this check, so the framework replaces them through
        // generateLayoutParams, which discards their values.
        return layoutParams instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int i, int j, int l, int t) {
        remainingLines = maxLines;
        int count = getChildCount();
        // The right edge minus the left edge and the right padding gives the limit for items.
        int width = l - i - getPaddingRight();
        int currX = getPaddingLeft();
        int currY = getPaddingTop();
        // false while counting the items of the row that begins at lineStart; true while laying
        // out those counted items.
        boolean newLine = false;
        int remainingDiff = 0;
        int lineCount = 0;
        int remainingLineCount = 0;
        int lineStart = 0;
        for (int j1 = 0; j1 < count; j1++) {
            View child = getChildAt(j1);
            if (child.getVisibility() != GONE) {
                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (!newLine) {
                    // Once the allowed rows are used up, this child and every later one, GONE ones
                    // included, get a zero-size frame and stay out of the visible rows.
                    if (remainingLines == 0) {
                        for (int k = j1; k < count; k++) {
                            getChildAt(k).layout(0, 0, 0, 0);
                        }
                        return;
                    }
                    // first pass over a line: count its items, then step back to lay them out
                    if (lineCount == 0 || currX + childW < width) {
                        // The first item of a row is always accepted, even when it is wider than
                        // the line. Each later item must end strictly before width. Example: with
                        // width 300, items 80 wide, spacing 10 and no padding, currX goes 90, 180,
                        // 270, and the fourth item (270 + 80 = 350) starts the next row.
                        lineCount++;
                        currX += childW + lp.horizontalSpacing;
                    } else {
                        newLine = true;
                        // The loop's increment turns this into lineStart, so the row is revisited
                        // in layout mode; the rejected child is later counted again as the first
                        // item of the next row.
                        j1 = lineStart - 1;
                        // currX includes the trailing spacing, so in the example remainingDiff is
                        // 300 - 270 = 30.
                        remainingDiff = width - currX;
                        currX = getPaddingLeft();
                        remainingLineCount = lineCount;
                    }
                    // Once the last child has been counted, the row is closed here, since no later
                    // child would reach the else branch.
                    if (j1 == count - 1){
                        newLine = true;
                        remainingDiff = width - currX;
                        currX = getPaddingLeft();
                        j1 = lineStart - 1;
                        remainingLineCount = lineCount;
                    }
                } else {
                    // With every item of the row placed, the loop moves down one rowHeight, makes
                    // this child the start of the next row, and steps j1 back so the child is
                    // counted again.
                    if (remainingLineCount == 0) {
                        newLine = false;
                        currX = getPaddingLeft();
                        currY += rowHeight;
                        lineStart = j1;
                        j1--;
                        remainingLines--;
                        remainingDiff = 0;
                        lineCount = 0;
                    }else {
                        child.layout(currX, currY, currX + childW, currY + childH);
                        currX += childW + lp.horizontalSpacing;
                        if (lineCount > 1) {
                            // Each gap gets an equal share of remainingDiff, rounded to the
                            // nearest pixel: 30 over three items adds 15 per gap, placing the
                            // items at 0, 105 and 210. A row with one item keeps its leftover
                            // space at the end.
                            currX += (int) (remainingDiff * 1.0 / (lineCount - 1) + 0.5);
                        }
                        remainingLineCount--;
                    }

                }
            }
        }

    }

    /**
     * The base width and height are set to 0; the layout reads only the spacing values, adding
     * horizontal spacing after each item and vertical spacing to the row height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horSpacing, int verSpacing) {
            super(0, 0);
            horizontalSpacing = horSpacing;
            verticalSpacing = verSpacing;

        }
    }

}
