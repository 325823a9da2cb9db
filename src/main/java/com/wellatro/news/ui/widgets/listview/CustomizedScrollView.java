/*
 * A ScrollView that declines touches inside a vertical band of its content, so it neither scrolls
 * nor intercepts for them and children there handle them instead. The band edges come from layout
 * attributes or setIgnoreArea, in pixels measured from the top of the scrolled content. A bottom
 * edge of zero or less turns the band off.
 */
package com.wellatro.news.ui.widgets.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.wellatro.news.R;

public class CustomizedScrollView extends ScrollView{
	int ignoreAreaTop = 0;
	int ignoreAreaBottom = 0;
	public CustomizedScrollView(Context context) {
		super(context);
	}

	public CustomizedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

    public CustomizedScrollView(Context context, AttributeSet attrs,
			int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wellatro_attr);
        // Both default to 0, which leaves the band disabled.
        ignoreAreaTop = a.getDimensionPixelSize(R.styleable.wellatro_attr_ignoreAreaAbove, 0);
        ignoreAreaBottom = a.getDimensionPixelSize(R.styleable.wellatro_attr_ignoreAreaBelow, 0);
        a.recycle();
	}
    
    /**
     * Both values are content-space pixels, and the band excludes its own edges.
     */
    public void setIgnoreArea(int top, int bottom){
    	ignoreAreaTop = top;
    	ignoreAreaBottom = bottom;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ignoreAreaBottom > 0) {
			// getY is relative to the viewport, so the scroll offset is added to reach content
			// space. Example: a touch at 100 with scrollY 300 gives 400, which lies inside a
			// 200–500 band, so the event is declined.
			final int y = (int) event.getY() + getScrollY();
			if (y < ignoreAreaBottom && y > ignoreAreaTop)
				return false;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if (ignoreAreaBottom > 0) {
			final int y = (int) ev.getY() + getScrollY();
			if (y < ignoreAreaBottom && y > ignoreAreaTop){
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
