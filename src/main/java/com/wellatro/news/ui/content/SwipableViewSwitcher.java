/*
 * Turns horizontal drags and flings over a ViewSwitcher into previous/next calls on an
 * OnSwipingListener, while children still receive touches. onInterceptTouchEvent records the down
 * point and feeds a VelocityTracker. It sets swipeState to 1 once horizontal travel beats vertical
 * travel by more than the touch slop, and from then on intercepts events. onTouchEvent hands the
 * UP or CANCEL to handleSwipe, which releases the tracker and picks a direction. updateSwipeConfig
 * scales the thresholds by screen density and widens them on tablets, and setTheme re-applies the
 * resolved background unless the stable mask blocks it.
 */
package com.wellatro.news.ui.content;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ViewSwitcher;

import com.wellatro.news.HipuApplication;

import unnamed.ScreenUtil;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeAware;

public class SwipableViewSwitcher extends ViewSwitcher implements ThemeAware {
    private static final String TAG = SwipableViewSwitcher.class.getSimpleName();
    protected float downX;
    protected float downY;
    protected VelocityTracker velocityTracker;
    protected int activePointerId = -1;
    protected int touchSlop = 20;
    /**
     * 0 while idle and 1 once a horizontal drag is recognised; reset on UP, CANCEL and in
     * handleSwipe.
     */
    protected int swipeState = 0;
    protected int velocityX;
    /**
     * Pixels per second, matching computeCurrentVelocity(1000) in handleSwipe; tablets raise it to
     * 1500.
     */
    int flingVelocity = 1000;
    /**
     * Minimum travel for a slow swipe; replaced by 80 dp in pixels, e.g. 160 at density 2, or a
     * flat 300 on tablets.
     */
    int minSwipeDistance = 80;
    long lastTapTime = 0;
    boolean doubleTap = false;
    float density = 2f;
    /**
     * Margin the finger must move past the down point for a fling to count.
     */
    int swipeSlop = 50;
    boolean doubleTapEnabled = false;
    float touchX = 0;
    float touchY = 0;
    long eventTime = 0;
    private OnSwipingListener swipingListener = null;
    boolean swipeEnabled = true;

    /**
     * Background attribute for setTheme to re-apply; -1 means none was resolved and setTheme does
     * nothing.
     */
    private int styleAttr = -1;
    /**
     * Bit set read by isAttrStable; a set bit stops setTheme from re-applying that attribute.
     */
    private long themeStableMask;

    public SwipableViewSwitcher(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        updateSwipeConfig();
    }

    public SwipableViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        styleAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        updateSwipeConfig();
    }

    public void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
    }

    public void setOnSwipingListener(OnSwipingListener listener) {
        this.swipingListener = listener;
        updateSwipeConfig();
    }

    private void updateSwipeConfig() {
        // Skipped in edit mode, so the editor preview keeps the default thresholds.
        if (!isInEditMode()) {
            density = ScreenUtil.getDensity();
            minSwipeDistance = (int) (80 * density);
            if (HipuApplication.getInstance().isPadScreen()) {//让平板也可以左右滑动
                minSwipeDistance = 300;
                flingVelocity = 1500;
                swipeSlop = 120;
            }
        }
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean result = super.onTouchEvent(evt);// make sure the child can receive the event.

        // Only a clickable switcher handles swipes: UP and CANCEL decide the swipe, and MOVE is
        // consumed once swipeState marks a horizontal drag.
        if (isClickable()) {
            switch (evt.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    result = handleSwipe(evt);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (swipeState == 1) {
                        result = true;
                    }
                    break;
            }
        }
        // A clickable switcher always claims the event, so it keeps receiving the rest of the
        // gesture.
        return result || isClickable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // reserve interaction for child items.
        boolean result = super.onTouchEvent(evt);// make sure the child can receive the event.
        // A switcher that is disabled, not clickable or has swiping turned off never intercepts,
        // leaving every event to the children.
        if (!isEnabled() || !isClickable() || !swipeEnabled) {
            return false;
        }
        final int action = evt.getAction();

        // The tracker is obtained lazily and recycled in handleSwipe, so each gesture starts with
        // a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(evt);
        if (swipeState == 1) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = evt.getPointerId(0);
                final float downX = evt.getX();
                final float downY = evt.getY();
                this.downX = downX;
                this.downY = downY;

                long newDownTime = System.currentTimeMillis();
                // Two downs less than 500 ms apart by wall-clock time mark a double tap.
                doubleTap = Math.abs(newDownTime - lastTapTime) < 500;
                lastTapTime = newDownTime;
                break;
            }
            case MotionEvent.ACTION_CANCEL:// like scrolling or dragging, ignore it
            case MotionEvent.ACTION_UP:
                if (doubleTap) {

                    // With double tap enabled, an UP within 100 ms of the second down that moved
                    // less than 80 px in total (dx + dy) goes to the previous item and is
                    // intercepted.
                    if (doubleTapEnabled) {
                        doubleTap = false;
                        long distance = System.currentTimeMillis() - lastTapTime;
                        float dx = Math.abs(evt.getX() - downX);
                        float dy = Math.abs(evt.getY() - downY);
                        if (distance < 100 && dx + dy < 80) {// 双击的时候增加时间距离
                            swipingListener.showPreviousItem();
                            return true;
                        }
                    }
                }
                swipeState = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                // A pointer id that is no longer in the event gives a negative index, and the move
                // is ignored.
                final int pointerIndex = evt.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {// no active pointer
                    break;
                }
                final float x = evt.getX(pointerIndex);
                final float y = evt.getY(pointerIndex);
                final int deltaX = (int) Math.abs(downX - x);
                final int deltaY = (int) Math.abs(downY - y);
                // For example, dx 40 and dy 10 with a slop of 16 give diff 30, which starts the
                // swipe.
                final int diff = deltaX - deltaY;
                if (diff > touchSlop) {
                    swipeState = 1;
                }
                break;
            }
        }
        // Intercepts only when a swipe is recognised and the super call reported handling the
        // event.
        return swipeState != 0 && result;
    }

    /**
     * Decides the gesture in two passes, a fast horizontal fling first and then a drag that is
     * long enough and ends within 500 ms. Returns true once a direction is chosen, even with no
     * listener set, and false for mostly vertical or too short motion.
     */
    private boolean handleSwipe(MotionEvent evt) {
        touchX = evt.getX();
        touchY = evt.getY();
        eventTime = evt.getEventTime();
        swipeState = 0;

        long eventDuration = 0;
        int velocityX = 0;
        int velocityY = 0;
        VelocityTracker velocityTracker = this.velocityTracker;// avoid null
        if (velocityTracker != null) {
            // Reads velocity in pixels per second, then recycles the tracker so the next gesture
            // obtains a new one.
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = (int) velocityTracker.getXVelocity();
            velocityY = (int) velocityTracker.getYVelocity();
            this.velocityX = velocityX;
        } else {
            velocityX = velocityY = this.velocityX = 0;
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
        float absX;
        float absY;
        absX = Math.abs(touchX - downX);
        absY = Math.abs(touchY - downY);
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // The fling also needs the finger to end more than swipeSlop left of the down point,
            // horizontal travel over 1.5 times vertical, and more than 80 px of horizontal travel.
            if (this.velocityX > this.flingVelocity) {// right to left
                if (touchX + this.swipeSlop < downX && absX > 1.5 * absY && absX > 80) {
                    if (swipingListener != null) {
                        swipingListener.showPreviousItem();
                    }
                    return true;
                }
            }
            // Velocity below -flingVelocity with the finger ending more than swipeSlop right of
            // the down point, under the same ratio and 80 px limits, goes to the next item.
            if (this.velocityX < -this.flingVelocity) {// left to right.
                if (touchX > downX + this.swipeSlop && absX > absY * 1.5 && absX > 80) {
                    if (swipingListener != null) {
                        swipingListener.showNextItem();
                    }
                    return true;
                }
            }
        }
        absX = Math.abs(downX - touchX);
        absY = Math.abs(downY - touchY);

        // Motion whose vertical travel exceeds 1.2 times the horizontal travel is never a swipe.
        if (absY > 1.2 * absX) {
            return false;
        }
        eventDuration = eventTime - evt.getDownTime();
        // For example, at density 2 a 200 px drag in 300 ms with 50 px vertical passes (200 > 160
        // and 200 > 60); a rightward drag shows the previous item and a leftward one the next.
        if (downX < touchX) {// left to right
            if (eventDuration < 500 && absX > minSwipeDistance && absX > absY * 1.2) {
                if (swipingListener != null) {
                    swipingListener.showPreviousItem();
                }
                return true;
            }
        } else {
            if (eventDuration < 500 && absX > minSwipeDistance && absX > absY * 1.2) {
                if (swipingListener != null) {
                    swipingListener.showNextItem();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        // bit 1 marks the background attribute
        if (styleAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, styleAttr);
        }
    }

    @Override
    public boolean isAttrStable(long attr) {
        return (themeStableMask & attr) != 0;
    }

    public interface OnSwipingListener {
        void showPreviousItem();

        void showNextItem();
    }
}
