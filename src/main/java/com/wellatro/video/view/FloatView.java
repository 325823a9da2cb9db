/*
 * Overlays a video container on a target view, usually a list or pager thumbnail, and keeps it
 * aligned by scrolling its own content to the target's screen position. attachTarget registers a
 * global layout listener on the target. That listener, list and RecyclerView scroll ends, pager
 * scrolling and header pulls all call moveViewToVideoThumbnailLocation. That method shares
 * wasShown and pendingReshow with the scroll callbacks: scroll-direction callbacks arm
 * pendingReshow, and a later on- or off-screen change of the target tells VideoPlayerManager to
 * reshow or hide the video. setVideoView and setChildViews fill the container, and removeAllViews
 * empties it.
 */
package com.wellatro.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.YdScrollContentLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.video.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.IVideoView;
import unnamed.LogUtils;
import unnamed.ScrollTracker;
import unnamed.SubPanel;
import unnamed.VideoPlayerManager;
import unnamed.ViewUtils;

public class FloatView extends FrameLayout{
    public static final String TAG = FloatView.class.getSimpleName();

    protected int viewWidth;
    protected int viewHeight;
    /**
     * Current alignment target; it is set by attachTarget and is not cleared by
     * detachLayoutListener.
     */
    private View targetView;
    private int savedScrollX;
    private int savedScrollY;
    /**
     * Armed by ScrollListener's scroll-direction callbacks and cleared only by attachTarget; while
     * false, target visibility changes never call onPrepared or onPreparing.
     */
    private boolean pendingReshow;
    private IVideoView videoView;
    private FrameLayout videoContainer;
    private List<SubPanel> childViews = new ArrayList<>(4);
    private VisibleListener visibleListener;
    /**
     * Re-reads the target's size on every layout pass, overwriting the width and height given to
     * attachTarget, and then realigns as a scroll.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (targetView != null) {
                viewWidth = targetView.getWidth();
                viewHeight = targetView.getHeight();
                moveViewToVideoThumbnailLocation(true, targetView);
            }
        }
    };
    private int[] thumbnailLocation = new int[2];
    /**
     * Visibility of the target at the previous alignment, so hide and reshow fire only on a
     * change, not on every call.
     */
    private boolean wasShown = false;
    /**
     * One lazily created listener shared by bindRecyclerView and bindScrollContent, so
     * unbindRecyclerView removes the same instance that was added.
     */
    ScrollListener boundScrollListener = null;
    private int thumbnailTop = 0;

    /**
     * Realigns on each header pull step, because the pull moves the list content, and the target
     * with it, without a list scroll callback.
     */
    private PullToRefreshBase.OnHeaderPullingLinstener headerPullingListener = new PullToRefreshBase.OnHeaderPullingLinstener() {
        @Override
        public void onHeaderPulling(int pullDistance, int pullExtent, PullToRefreshBase.State state, PullToRefreshBase.Orientation dir) {
            moveViewToVideoThumbnailLocation(true, targetView);
        }
    };

    public FloatView(Context context) {
        super(context);
        init();
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The inflated layout must contain video_view_container; every later container operation uses
     * that reference.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_float_view, this, true);
        videoContainer = (FrameLayout) findViewById(R.id.video_view_container);
    }

    /**
     * Entering the 1:1 mode saves the current scroll offset and resets it to (0,0), so the
     * container sits at this view's origin; leaving restores the saved offset. Leaving before ever
     * entering restores (0,0).
     */
    public void resizeChildren(boolean to1by1, int width, int height) {
        if (to1by1) {
            savedScrollX = getScrollX();
            savedScrollY = getScrollY();
            scrollTo(0, 0);
        } else {
            scrollTo(savedScrollX, savedScrollY);
        }
        // Sizes every child of the container, including the video view and panels, to width x
        // height; each child's params are cast to FrameLayout params.
        for (int i = 0, count = videoContainer.getChildCount(); i < count; i++) {
            View child = videoContainer.getChildAt(i);
            FrameLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.width = width;
            params.height = height;
            child.setLayoutParams(params);
        }
    }

    /**
     * Call this before scroll or pager callbacks can follow a target, since they all align against
     * targetView.
     */
    public void attachTarget(View targetView, int width, int height) {
        setVisibility(View.VISIBLE);
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        viewWidth = width;
        viewHeight = height;
        // Runs before targetView is reassigned, so the listener is removed from the previous
        // target rather than the new one.
        detachLayoutListener();
        this.targetView = targetView;
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        moveViewToVideoThumbnailLocation(false, targetView);
        thumbnailTop = location[1];
        // Seeded after the initial non-scrolling alignment, so the first scrolling alignment
        // compares against the target's state at attach time.
        wasShown = targetView.isShown();
        pendingReshow = false;
    }

    /**
     * Removes the listener from the current target using the API-level-specific method;
     * removeOnGlobalLayoutListener exists only from Jelly Bean.
     */
    public void detachLayoutListener() {
        if (targetView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                targetView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    //keeps the video container aligned with the target view on screen; hides or reshows the video when the target leaves or enters the screen after a scroll
    private void moveViewToVideoThumbnailLocation(boolean isScrolling, View target) {
        // Does nothing while the manager is in float mode, so the floating video is not pulled
        // back to the thumbnail.
        if (target != null && !VideoPlayerManager.getInstance().isFloatMode()) {
            int[] thisPos = new int[2];
            target.getLocationOnScreen(thisPos);
            boolean isShowing = ViewUtils.isVisibleOnScreen(target);
            log("moveViewToVideoThumbnailLocation: isShown" + isShowing);
            if (isShowing) {
                // Reshow happens only when all of these hold: the target was hidden at the last
                // check, a scroll direction was seen, the call comes from scrolling, and no switch
                // lock is set. The hide branch below mirrors this.
                if (!wasShown && pendingReshow && isScrolling && !VideoPlayerManager.getInstance().isSwitchLocked()) {
                    VideoPlayerManager.getInstance().onPrepared();
                    log("moveViewToVideoThumbnailLocation: reshow");
                }
                int[] floatPos = new int[2];
                videoContainer.getLocationOnScreen(floatPos);
                // Shifts the content by the gap between the container and the target. For example,
                // with the container at screen y 500 and the target at y 300, scrollBy(0, 200)
                // moves the content up 200 px so that the container lands at 300.
                scrollBy(floatPos[0] - thisPos[0], floatPos[1] - thisPos[1]);
                thumbnailLocation = thisPos;
            } else {
                if (wasShown && pendingReshow && isScrolling && !VideoPlayerManager.getInstance().isSwitchLocked()) {
                    VideoPlayerManager.getInstance().onPreparing();
                    log("moveViewToVideoThumbnailLocation: hide");
                }
            }
            // Recorded on every call, including non-scrolling ones, so the next call sees the
            // latest visibility.
            wasShown = isShowing;
        }
    }

    public void unbindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(boundScrollListener);
        }
    }

    /**
     * Lazily creates the shared scroll listener and adds it; a null recyclerView is ignored.
     */
    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            if (boundScrollListener == null) {
                boundScrollListener = new ScrollListener();
            }
            recyclerView.addOnScrollListener(boundScrollListener);
        }
    }

    public void bindScrollContent(YdScrollContentLayout content) {
        if (content != null) {
            if (boundScrollListener == null) {
                boundScrollListener = new ScrollListener();
            }
            content.addScrollListener(boundScrollListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each new touch gesture clears the switch lock, re-enabling hide and reshow in
        // moveViewToVideoThumbnailLocation; the event is still dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            VideoPlayerManager.getInstance().setSwitchLocked(false);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnVideoViewVisibleListener(VisibleListener listener) {
        visibleListener = listener;
    }

    /**
     * Called by ScrollAwarePageListener when the pager goes idle on a page different from the one
     * it last went idle on.
     */
    public interface VisibleListener {
        void onPageSettled();
    }

    public void bindListView(PullToRefreshListView listView) {
        bindListView(listView, null);
    }

    /**
     * Registers the cached list scroll listener under the TAG key, but only when the refreshable
     * view exists; the header pull listener is set either way.
     */
    public void bindListView(PullToRefreshListView listView, AbsListView.OnScrollListener scrollListener) {
        if (listView.getRefreshableView() != null) {
            listView.addOnScrollListener(TAG, getOnScrollListener());
        }
        listView.setOnHeaderPullingListener(headerPullingListener);
    }

    public void bindViewPager(ViewPager viewPager) {
        bindViewPager(viewPager, null);
    }

    /**
     * Creates a fresh wrapper on each call with its own page counters, separate from the cached
     * one returned by getOnPageChangeListener, and replaces any listener previously set through
     * setOnPageChangeListener.
     */
    public void bindViewPager(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(new ScrollAwarePageListener(listener));
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        if (pageChangeListener == null) {
            pageChangeListener = new ScrollAwarePageListener(null);
        }
        return pageChangeListener;
    }

    /**
     * Lazily created and distinct from boundScrollListener; both realign through the same method.
     */
    public AbsListView.OnScrollListener getOnScrollListener() {
        if (scrollListener == null) {
            scrollListener = new ScrollListener();
        }
        return scrollListener;
    }

    private ScrollAwarePageListener pageChangeListener;
    private ScrollTracker scrollListener;

    /**
     * Realigns the video on each pager scroll frame and forwards every event to an optional
     * delegate.
     */
    class ScrollAwarePageListener implements ViewPager.OnPageChangeListener {
        ViewPager.OnPageChangeListener delegate;
        private int currentPage = 0;
        private int lastSettledPage = 0;

        public ScrollAwarePageListener(ViewPager.OnPageChangeListener listener) {
            delegate = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs on every scroll frame, so the container tracks the target while the page
            // slides.
            moveViewToVideoThumbnailLocation(true, targetView);
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
            // Runs after the delegate has seen the selection, releasing playback whenever a new
            // page is selected.
            VideoPlayerManager.getInstance().onRelease();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Example: idle on page 0, the user swipes to page 1, and onPageSelected(1) sets
            // currentPage to 1. At idle, 0 != 1 fires onPageSettled and stores 1. A swipe that
            // springs back without a selection leaves both at 1, so nothing fires.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (lastSettledPage != currentPage && visibleListener != null) {
                    visibleListener.onPageSettled();
                }
                lastSettledPage = currentPage;
            }
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Receives the ScrollTracker callbacks: direction callbacks arm a reshow and ask the manager
     * to try pending playback, and the end-of-scroll callback realigns.
     */
    class ScrollListener extends ScrollTracker {
        AbsListView.OnScrollListener delegate;

        /**
         * The private constructor means only FloatView itself creates these listeners.
         */
        private ScrollListener() {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollBegin() {

        }

        @Override
        public void onScrollEnd() {
            log("afterScroll: ");
            moveViewToVideoThumbnailLocation(true, targetView);
        }

        @Override
        public void onScrollUp() {
            // Both directions act the same; only the fact that a scroll happened matters here.
            pendingReshow = true;
            VideoPlayerManager.getInstance().tryPlayPending();
        }

        @Override
        public void onScrollDown() {
            pendingReshow = true;
            VideoPlayerManager.getInstance().tryPlayPending();
        }
    }

    /**
     * Logs only when LogUtils is at verbose level; callers still build the message string.
     */
    private void log(String text) {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            LogUtils.v(TAG, text);
        }
    }

    /**
     * Ignores views that are not Views and the instance already shown; otherwise it swaps the old
     * video view for the new one in the container.
     */
    public void setVideoView(IVideoView videoView) {
        if (videoView instanceof View) {
            if (this.videoView != videoView) {
                videoContainer.removeView((View)this.videoView);
                videoContainer.addView((View)videoView);
                this.videoView = videoView;
            }
        }
    }

    /**
     * List.equals compares element by element, so the same panels in the same order leave the
     * container untouched. Otherwise all old View panels are removed and the new ones are added in
     * list order, above the video view. comments must not be null, because it is iterated.
     */
    public void setChildViews(List<SubPanel> comments) {
        if (!childViews.equals(comments)) {
            for (SubPanel child : childViews) {
                if (child instanceof View) {
                    videoContainer.removeView((View) child);
                }
            }
            for (SubPanel comment : comments) {
                if (comment instanceof View) {
                    videoContainer.addView((View) comment);
                }
            }
            childViews.clear();
            childViews.addAll(comments);
        }
    }

    /**
     * Empties only the video container, not this view's inflated layout, and drops the references
     * so a later setVideoView adds its view again.
     */
    @Override
    public void removeAllViews() {
        videoContainer.removeAllViews();
        videoView = null;
        childViews.clear();
    }
}
