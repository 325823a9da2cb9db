/*
 * Hosts one of three lazily inflated content views, chosen per news item: a web-based gallery, a
 * picture gallery, or a NewsContentView for plain and rich articles. showContentFor picks the
 * view, hides the others and sets contentType, which openComments and reloadContent read later. In
 * gallery mode the touch handlers track a downward vertical drag and report a fast, long enough
 * release to an OnSlideDownListener. Lifecycle and setter calls are forwarded only to views that
 * exist. Listeners and flags set before NewsContentView is inflated are stored here and applied
 * when it is created or when news data is set.
 */
package com.wellatro.news.ui.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.PictureGalleryView;
import com.wellatro.news.ui.comment.CommentActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.web.YdContentWebView;

import java.util.ArrayList;

import unnamed.Comment;
import unnamed.CommentAdapter;
import unnamed.DocStore;
import unnamed.NewsItem;
import unnamed.JokeItem;
import unnamed.Logger;
import unnamed.GalleryItem;
import unnamed.RichArticleItem;
import unnamed.RichCardItem;
import unnamed.RichMediaItem;
import unnamed.RichPostItem;
import unnamed.AppToast;
import unnamed.ToolbarDataProvider;
import unnamed.WebNewsItem;
import unnamed.NewsWebCard;

/**
 * 用以作为 NewsContentView、 PictureGalleryView 和 PictureWebViewGalleryView 几种类型页面的外界
 */
public class ContentContainer extends FrameLayout implements HipuBasedCommentActivity.CommentListView {
    private static final String TAG = ContentContainer.class.getSimpleName();
    /**
     * 0 for a plain article, 1 for rich content, 2 for a gallery; written only by showContentFor.
     */
    public int contentType = 0;
    private NewsContentView newsContentView;
    private PictureGalleryView pictureGalleryView;
    private PictureWebViewGalleryView pictureWebViewGalleryView;
    private SharedPreferences prefs;
    private NewsActivity activity;
    private ProgressBar progressBar = null;
    private YdContentWebView webView;
    private boolean useTestData = false;
    private NewsItem newsData;
    /**
     * Stored so that it can be handed to NewsContentView when that view is inflated later.
     */
    private NewsActivity.ArticleBottomListener articleBottomListener;
    private boolean shouldScrollToComment = false;
    /**
     * This listener and the two fields below are reapplied on every setNewsData, so they survive
     * the content view being created after they are set.
     */
    private CommentAdapter.RecommendListener recommendVideosFetchedListener = null;
    private CommentAdapter.StateListener videoHeadInvisibleListener = null;
    private int videoHeadInvisibleIndex = 0;
    private OnSlideDownListener slideDownListener;
    /**
     * Fixed at 40 pixels rather than taken from ViewConfiguration; a downward move must exceed it
     * before it counts as a drag.
     */
    protected int touchSlop = 40;
    /**
     * Set by either touch handler when a downward drag is recognised; while true, intercept claims
     * every MOVE event.
     */
    protected boolean dragging = false;
    /**
     * Reference point for drag deltas; moved when a drag starts in intercept and when the active
     * pointer changes.
     */
    private int lastDownY;
    private int lastDownX;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    private VelocityTracker velocityTracker = null;
    /**
     * The custom drag handling in both touch methods runs only while this is true; otherwise the
     * FrameLayout defaults apply.
     */
    private boolean galleryMode = false;
    /**
     * Start of the gesture; unlike lastDownY it is not moved, so it measures total travel at
     * release.
     */
    private int downY = 0;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public ContentContainer(Context context) {
        super(context);
        initVelocityConfig();
    }

    public ContentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVelocityConfig();
    }

    public ContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVelocityConfig();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVelocityConfig();
    }

    /**
     * Density-scaled fling limits from the platform, used as the minimum and the cap for release
     * velocity in onTouchEvent.
     */
    private void initVelocityConfig() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void onPause() {
        if (newsContentView != null) {
            newsContentView.onPause();
        }
        if (pictureWebViewGalleryView != null) {
            pictureWebViewGalleryView.onHide();
        }
    }

    public void onResume() {
        if (newsContentView != null)
            newsContentView.onResume();
        if (pictureWebViewGalleryView != null)
            pictureWebViewGalleryView.onShow();
    }

    /**
     * Only the article view holds content that needs clearing; the gallery views are released in
     * onDestroy.
     */
    public void releaseContent() {
        if (newsContentView != null) {
            newsContentView.clearContent();
            newsContentView.release();
        }
    }

    public void onDestroy() {
        if (newsContentView != null)
            newsContentView.onDestroy();
        if (pictureGalleryView != null)
            pictureGalleryView.onDestroy();
        if (pictureWebViewGalleryView != null)
            pictureWebViewGalleryView.onRecycle();
    }


    public void onStart() {
        if (newsContentView != null)
            newsContentView.onStart();
    }

    public void pauseWebView() {
        if (webView != null)
            webView.pauseContent();
    }

    /**
     * Decides whether a non-gallery item is shown as content type 1 (rich) or 0 (plain).
     */
    public boolean isRichContent(NewsItem item) {
        return item instanceof RichPostItem
                || item instanceof RichArticleItem
                || item instanceof JokeItem
                || item instanceof RichCardItem
                || item instanceof RichMediaItem;
    }

    public void showContentFor(NewsItem item) {
        // Cleared first so that a non-gallery item turns off the drag handling left from an
        // earlier gallery.
        galleryMode = false;
        if (item instanceof GalleryItem || "picture_gallery".equals(item.cardType)) {
            //图集文章分为初次进入时进入 pictureGallery 页还是 galleryView 页面

            galleryMode = true;
            // A gallery is recognised by its class or its cardType string; displayType 1 selects
            // the web gallery and any other value the picture gallery.
            if (1 == item.displayType) {
                // The null check keeps the stub from being inflated a second time when another
                // gallery is shown.
                if (pictureWebViewGalleryView == null) {
                    pictureWebViewGalleryView = (PictureWebViewGalleryView)
                            (((ViewStub) findViewById(R.id.web_gallery_content_view)).inflate());
                }
                hideAllContent();
                pictureWebViewGalleryView.setVisibility(VISIBLE);
            } else {
                if (pictureGalleryView == null) {
                    // The stub inflates a FrameLayout wrapper; the gallery is its pictureGallery
                    // child, and init runs once, right after inflation.
                    pictureGalleryView = ((PictureGalleryView) ((FrameLayout) (((ViewStub) findViewById(R.id.gallery_content_view)).inflate())).findViewById(R.id.pictureGallery));
                    pictureGalleryView.init();
                }
                hideAllContent();
                pictureGalleryView.setVisibility(VISIBLE);
            }

            // 图集通用代码
            prefs = getContext().getSharedPreferences("gallery_indicator", Context.MODE_PRIVATE);

            // The flag is written before the indicator is inflated, so the indicator appears only
            // for the first gallery shown while the stored preference lasts; tapping it hides it.
            if (!prefs.getBoolean("gallery_indicator", false)) {
                prefs.edit().putBoolean("gallery_indicator", true).apply();
                final LinearLayout indicator = (LinearLayout) (((ViewStub) findViewById(R.id.gallery_indicator)).inflate());
                indicator.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        indicator.setVisibility(GONE);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            this.contentType = 2;
        } else {
            // Both branches show the same NewsContentView and differ only in the content type
            // given to it.
            if (this.isRichContent(item)) {
                ensureContentView();
                hideAllContent();
                newsContentView.setVisibility(VISIBLE);
                contentType = 1;
                newsContentView.setContentType(1);
            } else {
                ensureContentView();
                hideAllContent();
                newsContentView.setVisibility(VISIBLE);
                contentType = 0;
                newsContentView.setContentType(0);
            }
        }
    }

    /**
     * Outside gallery mode the default handling applies. In gallery mode every event is consumed,
     * and a copy of it is fed to the velocity tracker after the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!galleryMode) {
            return super.onTouchEvent(ev);
        }

        ensureVelocityTracker();
        MotionEvent velocityEvent = MotionEvent.obtain(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Logger.e(TAG, "onTouchEvent: DOWN");
                // A new DOWN during a drag that is still active keeps the parent from taking the
                // gesture.
                if (dragging) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                lastDownY = (int) ev.getY();
                lastDownX = (int) ev.getX();
                downY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.e(TAG, "onTouchEvent: MOVE");
                // The active pointer may have left the event; the move is then ignored.
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }
                final int y = (int) ev.getY(pointerIndex);
                final int deltaY = y - lastDownY;
                final int x = (int) ev.getX(pointerIndex);
                final int deltaX = x - lastDownX;
                // A drag needs a downward move past the slop with horizontal travel under half the
                // vertical. Example: lastDownY 100, y 160 gives deltaY 60 > 40; deltaX 20 < 60/2 =
                // 30 starts a drag, while deltaX 35 fails.
                if (!dragging && deltaY > touchSlop && Math.abs(deltaX) < Math.abs(deltaY / 2)) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    dragging = true;
                } else if (deltaY > touchSlop && Math.abs(deltaX) < Math.abs(deltaY / 2)) {
                    break;
                } else {
                    // Any move outside the cone, upward or too sideways, ends the drag without a
                    // fling check.
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.e(TAG, "onTouchEvent: CANCEL");
                if (dragging) {
                    activePointerId = -1;
                    endDrag();
                }
                // falls through to ACTION_POINTER_DOWN
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Reached from CANCEL as well, so the pointer at the action index becomes the
                // active one either way.
                final int index = ev.getActionIndex();
                lastDownY = (int) ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // handlePointerUp may hand tracking to another pointer; the reference Y is then
                // re-read for whichever pointer is now active.
                handlePointerUp(ev);
                final int index = ev.findPointerIndex(activePointerId);
                lastDownY = (int) ev.getY(index);
                break;
            case MotionEvent.ACTION_UP:
                Logger.e(TAG, "onTouchEvent: UP");
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second (1000 ms units), capped at
                    // maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                    // Both tests must pass: the fling speed and a total travel from downY over a
                    // quarter of the height. Example: with a height of 2000, the finger must end
                    // more than 500 px below where it went down.
                    if (Math.abs(initialVelocity) > minFlingVelocity && (ev.getY() - downY) > (getHeight() / 4)) {
                        onSwipeDown();
                    }
                    activePointerId = -1;
                    endDrag();
                }
                break;
        }
        // endDrag may have released the tracker above, so the copy is only recorded if a tracker
        // still exists.
        if (velocityTracker != null) {
            velocityTracker.addMovement(velocityEvent);
        }
        velocityEvent.recycle();
        // Returning true in gallery mode keeps the rest of the gesture coming to this view.
        return true;
    }

    private void handlePointerUp(MotionEvent ev) {
        // The lifted pointer's index is taken from the action bits, not from getActionIndex.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastDownY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!galleryMode) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getAction();
        // Once a drag is recognised, later moves are stolen without checking them again.
        if ((action == MotionEvent.ACTION_MOVE) && (dragging)) {
            return true;
        }
        if (super.onInterceptTouchEvent(ev)) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                Logger.e(TAG, "onInterceptTouchEvent: MOVE");
                // Local copy of the field; the test below uses the pointer recorded at DOWN.
                final int activePointerId = this.activePointerId;
                if (activePointerId != -1) {
                    // If we have a valid pointer, check the drag distance and direction
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                        break;
                    }
                    final int y = (int) ev.getY(pointerIndex);
                    final int deltaY = y - lastDownY;
                    final int x = (int) ev.getX(pointerIndex);
                    final int deltaX = x - lastDownX;
                    // Same cone test as in onTouchEvent. On success the reference point jumps to
                    // the current position, so deltas in onTouchEvent are measured from where
                    // interception began.
                    if (deltaY > touchSlop && Math.abs(deltaX) < Math.abs(deltaY / 2)) {
                        dragging = true;
                        lastDownY = y;
                        lastDownX = x;
                        ensureVelocityTracker();
                        velocityTracker.addMovement(ev);
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            }
            // Each new gesture records its start and gets an emptied velocity tracker.
            case MotionEvent.ACTION_DOWN: {
                Logger.e(TAG, "onInterceptTouchEvent: DOWN");
                final int y = (int) ev.getY();
                lastDownY = y;
                downY = y;
                final int x = (int) ev.getX();
                lastDownX = x;
                activePointerId = ev.getPointerId(0);
                startVelocityTracking();
                velocityTracker.addMovement(ev);

                break;
            }
            // The end of a gesture that was never intercepted resets all drag state here, because
            // onTouchEvent will not see it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Logger.e(TAG, "onInterceptTouchEvent: UP || CANCEL");
                dragging = false;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
            }
        }

        // True hands the rest of the gesture to onTouchEvent; false leaves it with the children.
        return dragging;
    }

    private void endDrag() {
        dragging = false;
        releaseVelocityTracker();
    }

    /**
     * Called only from onTouchEvent after a qualifying release, and only while a drag is active.
     */
    protected void onSwipeDown() {
        Logger.e(TAG, "doOnSwipeDown");
        if (slideDownListener != null) {
            slideDownListener.onSlideDown();
        }
    }

    public void setOnSlideDownListener(OnSlideDownListener listener) {
        slideDownListener = listener;
    }

    /**
     * Unlike ensureVelocityTracker, this empties an existing tracker so a new gesture starts
     * without old samples.
     */
    private void startVelocityTracking() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnSlideDownListener {
        void onSlideDown();
    }

    /**
     * Each shown view is first made GONE through this, so only one content view is visible at a
     * time.
     */
    public void hideAllContent() {
        if (newsContentView != null)
            newsContentView.setVisibility(GONE);
        if (pictureGalleryView != null)
            pictureGalleryView.setVisibility(GONE);
        if (pictureWebViewGalleryView != null)
            pictureWebViewGalleryView.setVisibility(GONE);
    }

    /**
     * Inflates the article view once and wires its web view, list and loading view. The flags and
     * listener are read at that moment, so setShouldScrollToComment, setArticleBottomListener and
     * setProgressBar only take effect if called before the first non-gallery item.
     */
    private void ensureContentView() {
        if (newsContentView == null) {
            newsContentView = (NewsContentView) ((ViewStub) findViewById(R.id.news_content_view)).inflate();
            webView = (YdContentWebView) newsContentView.findViewById(R.id.webview);
            YdRecyclerView listView = (YdRecyclerView) newsContentView.findViewById(R.id.listview);
            View loadingView = newsContentView.findViewById(R.id.loading);
            // All lists share this container's pool.
            listView.setRecycledViewPool(recycledViewPool);
            newsContentView.setShouldScrollToComment(shouldScrollToComment);
            newsContentView.setWebAndListView(webView, listView, loadingView);
            newsContentView.setArticleBottomListener(articleBottomListener);
            // setActivity must have been called before this point, since init reads the activity's
            // page type.
            newsContentView.init(activity, activity.getPageType());
            newsContentView.setWebViewProgressBar(progressBar);
        }
        // Unlike the fields above, this flag is reapplied on every call.
        newsContentView.setUseTestData(useTestData);
    }

    public void setUseTestData(boolean t) {
        useTestData = t;
    }

    public void setActivity(NewsActivity a) {
        activity = a;
    }

    public void setProgressBar(ProgressBar pb) {
        progressBar = pb;
    }

    public void setArticleBottomListener(NewsActivity.ArticleBottomListener l) {
        articleBottomListener = l;
    }

    public void reloadContent() {
        // Only plain articles (type 0) are reloaded.
        if (newsContentView != null && contentType == 0) {
            newsContentView.reload();
        }
    }

    /**
     * A gallery opens the separate comment screen for the current docId, rich content scrolls to
     * its comments, and a plain article switches content inside the article view.
     */
    public void openComments() {
        if (contentType == 2) {
            if (newsData != null) {
                CommentActivity.launchActivity(activity,newsData.docId);
            }
        } else if (contentType == 1) {
            if (newsContentView != null) {
                newsContentView.scrollToComment();
            }
        } else {
            if (newsContentView != null) {
                newsContentView.switchContent();
            }
        }
    }

    public void setNewsData(NewsItem news, String channelId,
                            NewsActivity activity, int enterType, String channelType, boolean pub) {
        // 新闻类型变化：
        if (newsData == null || !newsData.getClass().equals(news.getClass())) {
            showContentFor(news);
        }

        if (news instanceof GalleryItem) {
            GalleryItem gallery = (GalleryItem) news;
            // The web gallery gets the data only when it exists and the item's displayType is 1;
            // otherwise the picture gallery gets it if it has been inflated.
            if (pictureWebViewGalleryView != null && 1 == gallery.displayType) {
                pictureWebViewGalleryView.setNewsData(gallery, channelId, enterType);
            } else if (pictureGalleryView != null) {
                pictureGalleryView.setNewsData(gallery, channelId, activity, enterType);

            }
        }
        if (news instanceof RichPostItem) {
            RichPostItem richContent = (RichPostItem)news;
            richContent.pub = pub;
        }
        // Runs whenever the article view has ever been inflated, even while a gallery is shown.
        if (newsContentView != null) {
            newsContentView.setNewsData(news, channelId, activity, enterType, channelType);
            newsContentView.setOnRecommendVideosFetchedListener(recommendVideosFetchedListener);
            newsContentView.setOnVideoHeadInvisibleListener(videoHeadInvisibleListener, videoHeadInvisibleIndex);
        }
        // newsData is replaced last because the class comparison above needs the previous item.
        DocStore.addToHistory(news);
        newsData = news;
    }

    @Override
    public void addComment(Comment comment) {
        // Comments arrive through the comment activity's list callback; without an article view or
        // adapter they are dropped.
        if (newsContentView != null && newsContentView.getAdapter() != null) {
            newsContentView.getAdapter().addComment(comment);
            newsContentView.showComment(comment);
        }
    }

    @Override
    public void refreshCommentList() {
        if (newsContentView != null && newsContentView.getAdapter() != null) {
            newsContentView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requires the article view to exist; for jokes the handler is set only if the adapter has a
     * joke header.
     */
    public void attachHandler(NewsItem news, Handler mM) {
        if (news instanceof WebNewsItem) {
            getNewsContentView().getWebView().setHandler(mM);
        } else if (news instanceof JokeItem) {
            if (getNewsContentView().getAdapter().jokeHeader != null) {
                getNewsContentView().getAdapter().jokeHeader.setHandler(mM);
            }
        }
    }

    public void showComment(Comment comment) {
        if (newsContentView != null) {
            newsContentView.showComment(comment);
        }
    }

    public void setContentFontSize(int size) {
        if (newsContentView != null)
            newsContentView.setFontSize(size);
    }

    /**
     * Null when no article view has been inflated.
     */
    public NewsWebCard.LoadTiming getWebPageLoadData() {
        NewsWebCard.LoadTiming timing = null;
        if (newsContentView != null) {
            timing = newsContentView.getWebPageLoadData();
        }

        return timing;
    }

    public void setShouldScrollToComment(boolean should) {
        shouldScrollToComment = should;
    }

    public void setTopBar(final ToolbarDataProvider toolbar, final boolean withRecommend) {
        // Only a gallery that is already inflated receives the bar; the recommend listener passes
        // the recommend view's show and hide events to the toolbar.
        if (pictureGalleryView != null) {
            pictureGalleryView.setTopBar(toolbar);
            if (withRecommend) {
                pictureGalleryView.setOnRecommendView(new PictureGalleryView.RecommendViewListener() {
                    @Override
                    public void onShow() {
                        toolbar.onRecommendViewShow();
                    }

                    @Override
                    public void onHide() {
                        toolbar.onRecommendViewHide();
                    }
                });
            }
        }
        if (pictureWebViewGalleryView != null) {
            pictureWebViewGalleryView.setTopBar(toolbar);
        }
    }

    public void setBottomBar(View bar) {
        if (pictureGalleryView != null) {
            pictureGalleryView.setBottomBar(bar);
        }
        if (pictureWebViewGalleryView != null) {
            pictureWebViewGalleryView.setBottomBar(bar);
        }
    }

    /**
     * Requires the article view to exist.
     */
    public ArrayList<NewsItem> getRelatedVideo() {
        return newsContentView.getRelatedVideo();
    }

    public void setOnRecommendVideosFetchedListener(CommentAdapter.RecommendListener l) {
        recommendVideosFetchedListener = l;
        if (newsContentView != null) {
            newsContentView.setOnRecommendVideosFetchedListener(l);
        }
    }

    /**
     * The listener and index are kept so setNewsData can reapply them to an article view created
     * later.
     */
    public void setOnVideoHeadCoveredListener(CommentAdapter.StateListener l, int i) {
        videoHeadInvisibleListener = l;
        videoHeadInvisibleIndex = i;
        if (newsContentView != null) {
            newsContentView.setOnVideoHeadInvisibleListener(l, i);
        }
    }

    /**
     * Requires the article view to exist.
     */
    public void setShowNextLabel(boolean shouldShow) {
        newsContentView.setShowNextLabel(shouldShow);
    }

    /**
     * Shared pool given to the article list in ensureContentView; the override only calls through
     * to the default lookup.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool() {
        @Override
        public RecyclerView.ViewHolder getRecycledView(int viewType) {
            return super.getRecycledView(viewType);
        }
    };

    public NewsContentView getNewsContentView() {
        return newsContentView;
    }

    /**
     * With no article view, as when only a gallery has been shown, a failure toast is shown
     * instead.
     */
    public void onFavorite() {
        if (newsContentView != null) {
            newsContentView.addToFavorites();
        } else {
            AppToast.showToast("收藏失败", false);
        }
    }

    public void setArticleKey(String articleKey) {
        if (newsContentView != null) {
            newsContentView.setArticleKey(articleKey);
        }
    }
}
