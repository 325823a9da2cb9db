/*
 * Turns horizontal swipes over the layout into next and previous calls on an OnSwipingListener,
 * and double taps into onDoubleClicked. A GestureDetector is fed from both touch hooks. It resets
 * the scroll totals and start time in onDown and adds to them in onScroll. On ACTION_UP a copy of
 * the event is posted to a handler, and handleSwipe then checks the enabled flag, the optional
 * vertical band, the direction and the speed. Every listener call is skipped when no listener is
 * set.
 */
package com.wellatro.news.ui.widgets.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdLinearLayout;

public class SwipableVerticalLinearLayout extends YdLinearLayout implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    private static final String TAG = SwipableVerticalLinearLayout.class.getSimpleName();
    /**
     * Static and shared by all instances; init raises it to four times the touch slop when that is
     * larger, and nothing lowers it again.
     */
    private static int swipeThreshold = 70;
    float density = 2;

    /**
     * Scroll distances summed since the last down. The detector's distanceX is positive when the
     * finger moves left, so a leftward swipe gives a positive scrollX.
     */
    private int scrollX, scrollY;

    /**
     * true means: current scroll action represents a user swipe
     */
    private boolean swiped;

    private OnSwipingListener swipingListener;
    private GestureDetector gestureDetector;
    private long downTime;
    private Context context;
    private Handler handler;

    /**
     * gesture will not be triggered unless this flag is true
     */
    private boolean gestureEnabled = true;
    /**
     * when true, swipes are only handled between ignoreTop and ignoreBottom
     */
    private boolean ignoreAreaEnabled = false;
    protected int ignoreTop;
    protected int ignoreBottom;

    public SwipableVerticalLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SwipableVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SwipableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (ViewConfiguration.get(context).getScaledTouchSlop()*4 > swipeThreshold) {
            swipeThreshold = ViewConfiguration.get(context).getScaledTouchSlop()*4;
        }
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, this);
        // Handler(Callback) binds to the looper of the thread running init, so each message runs
        // on that thread after the current touch dispatch finishes.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    MotionEvent event = (MotionEvent) message.obj;
                    handleSwipe(event);
                    // The copy obtained in onTouchEvent is recycled once it has been handled.
                    event.recycle();
                }
                return false;
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wellatro_attr);
        ignoreTop = a.getDimensionPixelSize(R.styleable.wellatro_attr_ignoreAreaAbove, 0);
        // When the attribute is missing, the default is returned, which turns the band off and
        // stores 0; a set value equal to that default is treated the same way.
        ignoreBottom = a.getDimensionPixelSize(R.styleable.wellatro_attr_ignoreAreaBelow, -17);
        if (ignoreBottom != -17) {
            ignoreAreaEnabled = true;
        } else {
            ignoreBottom = 0;
            ignoreAreaEnabled = false;
        }
        a.recycle();
    }

    public void setGestureEnabled(boolean enableGesture) {
        gestureEnabled = enableGesture;
    }

    /**
     * Always turns the band on; handleSwipe still ignores every swipe while ignoreAreaBottom is 0
     * or less.
     */
    public void setIgnoreArea(int ignoreAreaTop, int ignoreAreaBottom) {
        ignoreTop = ignoreAreaTop;
        ignoreBottom = ignoreAreaBottom;
        ignoreAreaEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The swipe is handled through a message after the gesture detector has processed
            // ACTION_UP; a copy of the event object is passed along.
            handler.sendMessage(handler.obtainMessage(1, MotionEvent.obtain(event)));
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Of this class's detector callbacks, only onScroll can report handled, and only after
        // swiped is set. From then on the layout intercepts the gesture and takes it from the
        // children.
        return gestureDetector.onTouchEvent(event);
    }

    private void handleSwipe(MotionEvent event) {
        // A swipe counts only when gestures are enabled and, if the band is on, ignoreTop <= y <=
        // ignoreBottom with ignoreBottom positive. It must also be mostly horizontal: 2|scrollY|
        // must not exceed 3|scrollX|, so scrollX 100 allows scrollY up to 150. The swiped flag is
        // not consulted.
        if (gestureEnabled && (!ignoreAreaEnabled || ignoreBottom > 0 && !(event.getY() > ignoreBottom)
                && !(event.getY() < ignoreTop)) && Math.abs(scrollY) * 2 - Math.abs(scrollX) * 3 <= 0) {
            long time = System.currentTimeMillis() - downTime;
            // A zero elapsed time avoids division by zero and yields a speed too low to count: 200
            // px gives 6.
            if (time == 0) {
                time = 30000;
            }
            // Pixels per second, not scaled by density: 200 px over 250 ms gives 800, above 500,
            // so showNextItem runs, while -800 runs showPreviousItem.
            int speed = (int) (scrollX * 1000 / time);
            if (speed > 500) {
                if (swipingListener != null) {
                    swipingListener.showNextItem();
                }
            } else if (speed < -500) {
                if (swipingListener != null) {
                    swipingListener.showPreviousItem();
                }
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (swipingListener != null) {
            swipingListener.onDoubleClicked();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        downTime = System.currentTimeMillis();
        scrollX = 0;
        scrollY = 0;
        swiped = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        // The compound assignment truncates each float step to int.
        scrollX += distanceX;
        scrollY += distanceY;
        checkSwipeThreshold();
        return swiped;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    private void checkSwipeThreshold() {
        // Only horizontal distance counts toward the threshold.
        if (Math.abs(scrollX) > swipeThreshold) {
            swiped = true;
        }
    }

    public void setOnSwipingListener(OnSwipingListener listener) {
        swipingListener = listener;

    }

    public interface OnSwipingListener {
        void showNextItem();

        void showPreviousItem();

        void onDoubleClicked();
    }

}
