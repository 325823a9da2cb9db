// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a menu behind the
// content; showMenu slides the content aside to uncover it, showContent slides it back. A tap on the uncovered
// edge of the content closes the menu. (No swipe to open.)
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int DURATION_MS = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mSecondaryWidthOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;
    private OnOpenedListener mOpenedListener;
    private OnCloseListener mCloseListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Any int is kept in this stub, while the library throws IllegalStateException for a mode
     * other than LEFT, RIGHT or LEFT_RIGHT.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /**
     * This stub keeps the drawable and its width but never draws them, while the library paints
     * the shadow along the content's edge.
     */
    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setSecondaryWidthOffsetRes(int resId) {
        mSecondaryWidthOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * This stub stores the degree but never applies it, while the library fades the menu by this
     * degree as it slides.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * This stub only stores the mode, and it has no swipe for the mode to govern, while the
     * library uses it to decide where on the content a drag may open the menu.
     */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * This stub always returns false, while the library reports whether the right-hand menu of
     * LEFT_RIGHT mode is open.
     */
    public boolean isSecondaryMenuShowing() {
        return false;
    }

    private int getMenuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
        float x = mMode == RIGHT ? -getMenuWidth() : getMenuWidth();
        mAbove.animate().cancel();
        mAbove.animate().translationX(x).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mOpenedListener != null) {
                    mOpenedListener.onOpened();
                }
            }
        });
    }

    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
        mAbove.animate().cancel();
        mAbove.animate().translationX(0).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBehind.setVisibility(View.INVISIBLE);
                if (mClosedListener != null) {
                    mClosedListener.onClosed();
                }
            }
        });
    }

    private boolean isOnContent(MotionEvent ev) {
        float left = mAbove.getTranslationX();
        return ev.getX() >= left && ev.getX() <= left + mAbove.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && isOnContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuShowing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev)) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
