/*
 * Relays a nested scroll view's scroll offsets and touch phases to any number of registered
 * listeners. Scroll changes go out as the difference between the new and old vertical offset.
 * dispatchTouchEvent reports a finger going down, lifting or being cancelled. It also flips the
 * shared dragging flag, so the state change to 1 fires once per gesture and the change back to 0
 * follows only a gesture that moved.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A NestedScrollView that tells its listeners how far it scrolled and when a touch starts and
 * ends; the scroll state is 1 while a finger drags it and 0 after the finger lifts.
 */
public class YdScrollContentLayout extends NestedScrollView {

    public interface ScrollListener {
        void onScrollChanged(int scrollDistance);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();

        void onScrollStateChanged(int state);
    }

    /**
     * Listeners are called in registration order. A callback must not add or remove a listener
     * while the for-each loops below run over this ArrayList, or they throw
     * ConcurrentModificationException.
     */
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Set by the first move of a gesture and cleared on up or cancel, so listeners never receive
     * state 1 twice in a row.
     */
    private boolean dragging = false;

    public YdScrollContentLayout(Context context) {
        super(context);
    }

    public YdScrollContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YdScrollContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollListener(ScrollListener listener) {
        // Null and an already registered listener (by equals) are ignored, so each listener is
        // told at most once per event.
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener listener : scrollListeners) {
            // Only the vertical change is sent: a scroll from 120 to 150 sends 30, and back to 120
            // sends -30. It runs for every offset change, including a fling that continues after
            // the finger lifts.
            listener.onScrollChanged(t - oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (ScrollListener listener : scrollListeners) {
                    listener.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move counts, even one too small to scroll, so a tap that jitters still
                // reports 1 and then 0.
                if (!dragging) {
                    dragging = true;
                    for (ScrollListener listener : scrollListeners) {
                        listener.onScrollStateChanged(1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onUpOrCancelMotionEvent comes before the change to state 0, and it fires even
                // for a gesture that never moved.
                for (ScrollListener listener : scrollListeners) {
                    listener.onUpOrCancelMotionEvent();
                }
                if (dragging) {
                    dragging = false;
                    for (ScrollListener listener : scrollListeners) {
                        listener.onScrollStateChanged(0);
                    }
                }
                break;
            default:
                break;
        }
        // Listeners hear of each event before the scroll view handles it, and the event is never
        // consumed here, so scrolling behaves as in NestedScrollView.
        return super.dispatchTouchEvent(event);
    }
}
