/*
 * A RelativeLayout that watches vertical drags passing through it and reports them to an
 * OnSwipeListener without taking the touch stream from its children. onInterceptTouchEvent records
 * the down position and, on each move beyond 20 pixels, calls the listener, then returns the
 * default intercept result.
 */
package com.wellatro.news.ui.navibar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SwipeListenerView extends RelativeLayout {
    public static final String TAG = SwipeListenerView.class.getSimpleName();

    private float downY = 0;

    private OnSwipeListener swipeListener;

    public SwipeListenerView(Context context) {
        super(context);
    }

    public SwipeListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeListenerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false means that if no child takes ACTION_DOWN, later events of that gesture never
     * arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // upDistance grows as the finger moves down the screen: down at y=100, move to 125
                // gives 25 > 20 and onSwipeDown. downY is not reset, so every further move past
                // the threshold fires again.
                float upDistance = y - downY;
                float downDistance = downY - y;
                if (upDistance > 20) {
                    if (swipeListener != null) {
                        swipeListener.onSwipeDown();
                    }
                } else if (downDistance > 20) {
                    if (swipeListener != null) {
                        swipeListener.onSwipeUp();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                event.getY();
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setOnScrollListener(OnSwipeListener listener) {
        swipeListener = listener;
    }


    public static interface OnSwipeListener {
        public void onSwipeUp();

        public void onSwipeDown();
    }
}
