package com.wellatro.news.ui.widgets.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.wellatro.nightmode.widget.YdLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * layout to hide the overflowing child views
 */
public class AutoLinearLayout extends YdLinearLayout {

    private int contentWidth = 0;
    /** The children the last measure hid. */
    private final List<View> overflowed = new ArrayList<>();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context) {
        super(context);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children the last measure hid are shown and measured again, so those that now fit
        // stay.
        for (View child : overflowed) {
            child.setVisibility(VISIBLE);
        }
        overflowed.clear();
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The available width is taken on each measure, so size and padding changes are picked up.
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();

        int count = getChildCount();
        int width = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children must carry LinearLayout params, since margins are read from them.
            LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // Once the running width reaches the content width, this child and every later one is
            // set GONE until the next measure.
            if (width >= contentWidth) {
                child.setVisibility(GONE);
                overflowed.add(child);
            }
        }
	}
}
