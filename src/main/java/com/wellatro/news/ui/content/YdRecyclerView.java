/*
 * Extends the night-mode RecyclerView so callers can start a vertical fling at any velocity and
 * read the current fling speed. Each constructor calls initFlingReflection after the superclass
 * constructor. That method uses reflection to find RecyclerView's private flinger object, its
 * two-int fling method and its scroller, and keeps them in fields. flingBy and getCurrVelocity use
 * only these saved references. When a lookup failed, they log a line or return zero.
 */
package com.wellatro.news.ui.content;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * YdRecyclerView 支持动态更改Fling速度
 */
public class YdRecyclerView extends com.wellatro.nightmode.widget.YdRecyclerView {

    private static final String TAG = YdRecyclerView.class.getSimpleName();

    private Method flingMethod;
    private Object viewFlinger;
    private ScrollerCompat scroller;

    public YdRecyclerView(Context context) {
        super(context);
        initFlingReflection();
    }

    public YdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlingReflection();
    }

    public YdRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFlingReflection();
    }

    public void initFlingReflection() {
        try {
            Field mViewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlingerField.setAccessible(true);
            // Read from this instance after super() has run, so the flinger the superclass created
            // is the one captured.
            viewFlinger = mViewFlingerField.get(this);
            Class<?> viewFlingerCls = Class.forName("android.support.v7.widget.RecyclerView$ViewFlinger");
            flingMethod = viewFlingerCls.getDeclaredMethod("fling", int.class, int.class);
            flingMethod.setAccessible(true);
            // The method lookup does not need an instance, but the scroller can only be read from
            // an existing flinger object.
            if (viewFlinger != null) {
                Field scrollerField = viewFlingerCls.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Object scroObj = scrollerField.get(viewFlinger);
                if (scroObj instanceof ScrollerCompat) {
                    this.scroller = (ScrollerCompat) scroObj;
                }
            }

        } catch (Throwable e) {
            // Any reflection failure is only printed; fields that were not reached stay null, and
            // the two methods below handle that.
            e.printStackTrace();
        }
    }

    public void flingBy(int velocity) {
        try {
            if (flingMethod != null && viewFlinger != null) {
                // The first argument is the horizontal velocity, so passing 0 makes this a purely
                // vertical fling.
                flingMethod.invoke(viewFlinger, 0, velocity);
            } else {
                Log.v(TAG, "mFlingMethod instance is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int getCurrVelocity() {
        // The float velocity is rounded to the nearest int, for example 1234.6 becomes 1235;
        // without a scroller this reports 0.
        return scroller != null ? Math.round(scroller.getCurrVelocity()) : 0;
    }

}
