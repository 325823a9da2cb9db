package com.wellatro.news.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YdViewPager extends ViewPager
{
    public YdViewPager(Context paramContext)
    {
        super(paramContext);
    }

    public YdViewPager(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
    {
        boolean bool = false;
        // Touch interception errors from the superclass are swallowed so a bad event does not
        // crash the pager; in that case the event goes to the children.
        try
        {
            bool = super.onInterceptTouchEvent(paramMotionEvent);
        }
        catch (Exception localException)
        {
            // Exceptions from the pager are ignored; the event is then not intercepted
        }
        return bool;
    }
}
