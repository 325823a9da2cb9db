/*
 * A TabLayout that draws thin vertical dividers between tabs and recolours unselected tab text by
 * night mode. setTabNum must be called with a non-zero count before dividers appear, because it
 * sets the divider count and creates the paint that dispatchDraw uses. While attached, a receiver
 * from BroadcastHelper reapplies the text colours on each broadcast it receives. The selected
 * colour comes from whatever setSelectedTabTextColor stored last.
 */
package com.wellatro.news.ui.movie.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.BroadcastHelper;
import unnamed.ThemeManager;

public class DividerTabLayout extends TabLayout {

    public DividerTabLayout(Context context) {
        super(context);
    }

    public DividerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerTabLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int mTextSelectedColor;
    private Paint mDividerPaint;
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so each attach
     * pairs with one detach.
     */
    private BroadcastReceiver mThemeReceiver;
    private int mTabNum;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mThemeReceiver = BroadcastHelper.register(getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNightMode = ThemeManager.getInstance().isNightMode();
                // Only the unselected colour depends on night mode; the selected colour is reused
                // from the stored field, which stays 0 until setSelectedTabTextColor is called.
                setTabTextColors(isNightMode ? 0xFF909090 : 0xFF222222, mTextSelectedColor);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(getContext(), mThemeReceiver);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A count of zero means no dividers; this also skips drawing before setTabNum has created
        // mDividerPaint.
        if (mTabNum == 0) {
            return;
        }
        // The code expects a single LinearLayout child holding the tab views, and draws nothing if
        // the layout has any other child count.
        if (1 == getChildCount()) {
            LinearLayout llParent = (LinearLayout) getChildAt(0);
            if (llParent.getChildCount() > 0) {
                // Draws mTabNum - 1 dividers, one at the right edge of each tab except the last:
                // with 3 tabs, lines go after tabs 0 and 1.
                for (int i = 0; i < mTabNum - 1; i++) {
                    View child = llParent.getChildAt(i);
                    // Insets the line by a third of the tab height at both ends, so a 90 px tab
                    // gets a 30 px line from top + 30 to bottom - 30.
                    int paddingY = child.getHeight() / 3;
                    canvas.drawLine(child.getRight(), child.getTop() + paddingY, child.getRight(), child.getBottom() - paddingY, mDividerPaint);
                }
            }
        }
    }

    /**
     * Creates a fresh 1 px anti-aliased paint on every call, along with the divider count.
     */
    public void setTabNum(int num) {
        mTabNum = num;
        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setColor(0xffc7c7c7);
        mDividerPaint.setStrokeWidth(1F);
    }

    public void setSelectedTabTextColor(int textSelectedColor) {
        mTextSelectedColor = textSelectedColor;
    }
}
