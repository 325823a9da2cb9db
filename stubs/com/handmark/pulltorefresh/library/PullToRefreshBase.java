// Stand-in for the app's fork of the chrisbanes Android-PullToRefresh library (PullToRefreshBase): a vertical
// container around the refreshable view; dragging past the top (or bottom) reveals the loading layout, a release
// past it calls the refresh listener, onRefreshComplete scrolls it away again.
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    static final float FRICTION = 2.0f;
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told of every step of the header's movement (the fork's name, spelling included). */
    public interface OnHeaderPullingLinstener {
        void onHeaderPulling(int pullDistance, int pullExtent, State state, Orientation dir);
    }

    /** Set by the app while a pull-to-refresh ad image fills the header. */
    protected boolean mHasProxyImage = false;
    /** Set by the app while a mode change waits for the header to settle. */
    protected boolean setDisableFlag = false;

    private final int mTouchSlop;
    private float mLastMotionX, mLastMotionY;
    private float mInitialMotionX, mInitialMotionY;
    private boolean mIsBeingDragged = false;
    private State mState = State.RESET;
    private Mode mMode;
    private Mode mCurrentMode;
    private boolean mScrollingWhileRefreshingEnabled = false;
    private int mRootImageShowDuration;

    T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private View mInnerHeaderView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnHeaderPullingLinstener mOnHeaderPullingListener;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    /**
     * The attributes go only to LinearLayout and to createRefreshableView, and the mode here is
     * always PULL_FROM_START. The chrisbanes class also reads its ptr attributes, such as ptrMode,
     * from them.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    /**
     * The animation style is ignored here; the chrisbanes class uses it to build rotating or
     * flipping loading layouts.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMode = mode;
        mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(mRefreshableViewWrapper, -1,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHeaderLayout = new LoadingLayout(context, this, LoadingLayout.TYPE_HEADER);
        mFooterLayout = new LoadingLayout(context, this, LoadingLayout.TYPE_FOOTER);
        updateUIForMode();
    }

    /** Makes the view that scrolls the content (ListView, RecyclerView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top, so a pull down reveals the header. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its end, so a pull up reveals the footer. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public void setPullToRefreshEnabled(boolean enable) {
        setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnHeaderPullingListener(OnHeaderPullingLinstener listener) {
        mOnHeaderPullingListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    /** The fork's theme hook; the header colours are set by the app's own override. */
    public void setTheme(Resources.Theme theme) {
    }

    /** How long the header's ad image is to be shown (kept for the app; the stand-in shows it while set). */
    public void setRooImageShowDuration(int duration) {
        mRootImageShowDuration = duration;
    }

    /** Puts a view (the channel share bar) between the loading layout and the content, hidden with the header. */
    public void setInnerHeaderView(View view) {
        if (mInnerHeaderView != null) {
            removeView(mInnerHeaderView);
        }
        mInnerHeaderView = view;
        if (view != null) {
            super.addView(view, indexOfChild(mRefreshableViewWrapper),
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshLoadingViewsSize();
    }

    public void hideInnerHeaderLayoutSmooth() {
        if (!isRefreshing()) {
            smoothScrollTo(0);
        }
    }

    /** Adds a view (the empty-list view) over the refreshable view. */
    public void addEmptyView(View emptyView) {
        if (emptyView.getParent() == null) {
            mRefreshableViewWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Back to the resting state, whatever the state was. */
    protected void resetState() {
        setState(State.RESET);
    }

    final void setState(State state, boolean... params) {
        mState = state;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params.length > 0 && params[0]);
                break;
            default:
                break;
        }
    }

    protected void onPullToRefresh() {
        if (mCurrentMode == Mode.PULL_FROM_END) {
            mFooterLayout.pullToRefresh();
        } else {
            mHeaderLayout.pullToRefresh();
        }
    }

    protected void onReleaseToRefresh() {
        if (mCurrentMode == Mode.PULL_FROM_END) {
            mFooterLayout.releaseToRefresh();
        } else {
            mHeaderLayout.releaseToRefresh();
        }
    }

    /**
     * This always scrolls to the loading layout when doScroll is set; the chrisbanes class does so
     * only while its show-view-while-refreshing option is on (the default) and otherwise scrolls
     * back to 0.
     */
    protected void onRefreshing(boolean doScroll) {
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (doScroll) {
            Runnable callListener = new Runnable() {
                @Override
                public void run() {
                    callRefreshListener();
                }
            };
            if (mCurrentMode == Mode.PULL_FROM_END || mCurrentMode == Mode.MANUAL_REFRESH_ONLY) {
                smoothScrollTo(getFooterSize(), callListener);
            } else {
                smoothScrollTo(-getHeaderHeightToBeHide(), callListener);
            }
        } else {
            callRefreshListener();
        }
    }

    protected void onReset() {
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        if (getScrollY() != 0) {
            smoothScrollTo(0, new Runnable() {
                @Override
                public void run() {
                    doOnSmoothScrollFinished();
                }
            });
        } else {
            doOnResetWithoutScroll();
        }
    }

    /** The header has scrolled back after a refresh. */
    protected void doOnSmoothScrollFinished() {
    }

    /** A reset that needed no scroll. */
    protected void doOnResetWithoutScroll() {
    }

    /** Any smooth scroll of the header has ended. */
    protected void onScrollFinished() {
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** The height kept above the content (loading layout, plus what the app adds). */
    protected int getHeaderHeightToBeHide() {
        return mMode.showHeaderLoadingLayout() ? mHeaderLayout.getContentSize() : 0;
    }

    private int getHeaderSize() {
        return mHeaderLayout.getContentSize();
    }

    private int getFooterSize() {
        return mFooterLayout.getContentSize();
    }

    protected void updateUIForMode() {
        if (this == mHeaderLayout.getParent()) {
            removeView(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            super.addView(mHeaderLayout, 0,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (this == mFooterLayout.getParent()) {
            removeView(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshLoadingViewsSize();
        mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
    }

    /** Negative padding hides the loading layouts just outside the visible area. */
    private void refreshLoadingViewsSize() {
        int top = getHeaderHeightToBeHide();
        int bottom = mMode.showFooterLoadingLayout() ? getFooterSize() : 0;
        setPadding(getPaddingLeft(), -top, getPaddingRight(), -bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff = y - mLastMotionY;
                    final float oppositeDiff = x - mLastMotionX;
                    final float absDiff = Math.abs(diff);
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_START;
                            }
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_END;
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        final int newScrollValue;
        final int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = getFooterSize();
        } else {
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = getHeaderSize();
        }
        setHeaderScroll(newScrollValue);
        if (newScrollValue != 0 && !isRefreshing() && itemDimension > 0) {
            float scale = Math.abs(newScrollValue) / (float) itemDimension;
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mFooterLayout.onPull(scale);
            } else {
                mHeaderLayout.onPull(scale);
            }
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * The chrisbanes class caps a vertical pull at the height divided by FRICTION alone; the floor
     * of three loading-layout heights is not in it.
     */
    private int getMaximumPullScroll() {
        return Math.max(Math.round(getHeight() / FRICTION), 3 * Math.max(getHeaderSize(), getFooterSize()));
    }

    protected final void setHeaderScroll(int value) {
        final int maximumPullScroll = getMaximumPullScroll();
        value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
        scrollTo(0, value);
        if (value <= 0 && mOnHeaderPullingListener != null) {
            mOnHeaderPullingListener.onHeaderPulling(-value, getHeaderSize(), mState, Orientation.VERTICAL);
        }
    }

    protected final void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, null);
    }

    private void smoothScrollTo(int newScrollValue, final Runnable onFinished) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        final int oldScrollValue = getScrollY();
        if (oldScrollValue == newScrollValue) {
            onScrollFinished();
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(oldScrollValue, newScrollValue);
        animator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mScrollAnimator = null;
                onScrollFinished();
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
        mScrollAnimator = animator;
        animator.start();
    }
}
