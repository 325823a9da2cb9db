/*
 * A ViewPager whose touch interception catches any exception thrown by the base pager and then
 * reports the event as not intercepted, so it goes on to the child views.
 */
package com.wellatro.news.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YdViewPager extends ViewPager
{
    public YdViewPager(Context context)
    {
        super(context);
    }

    public YdViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean intercepted = false;
        try
        {
            intercepted = super.onInterceptTouchEvent(ev);
        }
        catch (Exception e)
        {
            // Exceptions from the pager are ignored; the event is then not intercepted
        }
        return intercepted;
    }
}
