/*
 * Detects quick horizontal flings on a WebView and reports them as left or right swipes to an
 * optional listener, while the WebView still handles every event first. ACTION_DOWN records the
 * start point and time. ACTION_MOVE marks the gesture as a drag once it leaves a 10-pixel box
 * around that point. ACTION_UP then judges distance and duration to decide whether a swipe
 * happened. No swipe state is tracked while the view is not clickable.
 */
package com.wellatro.news.ui.widgets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SwipableWebView extends WebView{
    private final String TAG = SwipableWebView.class.getSimpleName();
    /**
     * These three hold the position and time of the last ACTION_UP that ended a drag. They are
     * left untouched by taps.
     */
    float upX = 0;
    float upY = 0;
    long upTime = 0;
    private OnSwipingListener swipingListener = null;

    /**
     * These copy the down point and are read only by the drag test in ACTION_MOVE.
     */
    private float startX = 0;
    private float startY = 0;

    public void setOnSwipingListener(OnSwipingListener swipingListener) {
        this.swipingListener = swipingListener;
    }

    public SwipableWebView(Context context) {
        super(context);
    }

    public SwipableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float downX = 0;
    private float downY = 0;

    private long downTime = 0;

    /**
     * Becomes true once any move leaves the 10-pixel box. It is cleared at each down and at each
     * up that found it set.
     */
    private boolean swiping = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so WebView scrolling and link handling see every event. Its
        // result is the default return value.
        boolean processed = super.onTouchEvent(event);

        // When the view is not clickable, no swipe state changes and the WebView's own result is
        // returned as is.
        if (!isClickable()) {
            return processed;
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = downX = event.getX();
                startY = downY = event.getY();
                downTime = event.getEventTime();
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap with no drag returns false straight away, so it skips both the swipe test
                // and the combined return at the end.
                if (!swiping) {
                    return false;
                } else {
                    swiping = false;
                }

                upX = event.getX();
                upY = event.getY();

                upTime = event.getEventTime();
                float moveDeltX = Math.abs(downX - upX);
                float moveDeltY = Math.abs(downY - upY);

                // Rejects gestures that are mainly vertical, and any that drift more than 150
                // pixels vertically. For example, 200 pixels across and 160 down is rejected even
                // though it is mostly horizontal.
                if (moveDeltY > moveDeltX || moveDeltY > 150) {
                    return false;
                }
                long timeDelt = upTime - downTime;
                // Up x greater than down x means the finger moved right. If x is equal the left
                // branch runs, but the horizontal distance is then 0 and neither threshold can
                // pass.
                if (downX < upX) {
                    // A swipe is either fast and short (under 220 ms and over 100 px) or slower
                    // and long (under 500 ms and over 300 px). For example, 250 px in 300 ms fails
                    // both tests, while 350 px in 400 ms passes the second.
                    if ((timeDelt < 220 && moveDeltX > 100) || (timeDelt < 500 && moveDeltX > 300)) {
                        if (swipingListener != null) {
                            swipingListener.onSwipeRight();
                        }
                        processed = true;
                    }
                } else {
                    if ((timeDelt < 220 && moveDeltX > 100) || (timeDelt < 500 && moveDeltX > 300)) {
                        if (swipingListener != null) {
                            swipingListener.onSwipeLeft();
                        }
                        processed = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once true it stays true for the rest of the gesture. The distance is always
                // measured from the down point, not from the previous move.
                swiping = swiping || (Math.abs(event.getX() - startX) > 10 || Math.abs(event.getY() - startY) > 10);
                break;
            }
        }
        // The clickable check above passed, so unless a listener changed clickability, every event
        // that reaches this line is reported as consumed.
        return processed || isClickable();
    }

    /**
     * Callbacks fire on ACTION_UP. Right means the finger moved toward larger x, and left means it
     * moved toward smaller or equal x.
     */
    public interface OnSwipingListener {
        void onSwipeRight();
        void onSwipeLeft();
    }
}
