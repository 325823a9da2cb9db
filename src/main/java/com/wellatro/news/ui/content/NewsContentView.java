/*
 * Scroll container that holds the article's web view above a list of comments and moves between
 * the two. The call order is setWebAndListView first, which creates the NewsWebCard; then init,
 * which creates the CommentAdapter and needs listView; then setNewsData. Every step checks its
 * parts for null, so anything missing is skipped instead of failing. Moving to the comments saves
 * the current offset in lastScrollY, and scrollToLastPos returns to it.
 */
package com.wellatro.news.ui.content;

import android.content.Context;
import android.support.v4.widget.YdScrollContentLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.wellatro.news.ui.content.web.YdContentWebView;

import java.util.ArrayList;

import unnamed.Comment;
import unnamed.CommentAdapter;
import unnamed.NewsItem;
import unnamed.NewsWebCard;

/**
 * The article page: the document's body in a web view (NewsWebCard loads it and joins the
 * page's JS bridge), with the document's comments below it.
 */
public class NewsContentView extends YdScrollContentLayout {
    private YdContentWebView webView;
    private YdRecyclerView listView;
    private View loadingView;
    private NewsWebCard webCard;
    private CommentAdapter adapter;
    private NewsActivity activity;
    private NewsItem newsItem;
    private NewsItem.ItemType pageType;
    private NewsActivity.ArticleBottomListener articleBottomListener;
    /**
     * Read only inside setNewsData, so it must be set before the data arrives to have any effect.
     */
    private boolean shouldScrollToComment = false;
    private boolean useTestData = false;
    private boolean showNextLabel = false;
    private String articleKey;
    /** 0: a document rendered in the web view, 1: a document's own page. */
    private int contentType = 0;
    /**
     * The offset saved by scrollToComment. It is 0 until then, so scrollToLastPos before any jump
     * goes to the top.
     */
    private int lastScrollY = 0;

    public NewsContentView(Context context) {
        super(context);
    }

    public NewsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebAndListView(YdContentWebView webView, YdRecyclerView listView, View loadingView) {
        this.webView = webView;
        this.listView = listView;
        this.loadingView = loadingView;
        // A new web card is made on each call, bound to the given web view and to this container.
        webCard = new NewsWebCard(webView, this);
    }

    public void init(NewsActivity activity, NewsItem.ItemType pageType) {
        this.activity = activity;
        this.pageType = pageType;
        // Without a list view no adapter is created, and every comment method below then does
        // nothing.
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new CommentAdapter(activity, listView, pageType);
            listView.setAdapter(adapter);
        }
    }

    public void setWebViewProgressBar(ProgressBar progressBar) {
        if (webCard != null) {
            webCard.setProgressBar(progressBar);
        }
    }

    /** Shows the document: its body in the web view, its comments below. */
    public void setNewsData(NewsItem item, String channelId, NewsActivity activity, int enterType, String channelType) {
        // Overwrites the activity stored by init with the one passed here.
        this.newsItem = item;
        this.activity = activity;
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (webCard != null) {
            webCard.bind(activity, item, channelId);
        }
        if (adapter != null) {
            adapter.bindContent(item, channelId);
            // Comments are requested as soon as the adapter is bound to the item.
            adapter.fetchNextComments();
        }
        if (shouldScrollToComment) {
            scrollToComment();
        }
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void reload() {
        if (webView != null) {
            webView.refresh();
        }
    }

    public void switchContent() {
        if (listView == null) {
            return;
        }
        // Example: with the list's top at 2400, a scroll position of 800 saves 800 and scrolls to
        // 2400; the next call at 2400 is not below the top, so it scrolls back to 800.
        if (getScrollY() < listView.getTop()) {
            scrollToComment();
        } else {
            scrollToLastPos();
        }
    }

    public void scrollToComment() {
        if (listView != null) {
            lastScrollY = getScrollY();
            smoothScrollTo(0, listView.getTop());
        }
    }

    public void scrollToLastPos() {
        smoothScrollTo(0, lastScrollY);
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    public void showComment(Comment comment) {
        scrollToComment();
    }

    public void setFontSize(int size) {
        if (webCard != null) {
            webCard.updateFontSize();
        }
    }

    /** Favourites the document as the toolbar's like button does. */
    public void addToFavorites() {
        // Does nothing when no item is shown or it is already liked, so it can only add a like,
        // never pass on a second click.
        if (activity != null && newsItem != null && !newsItem.isLike) {
            activity.onLikeClicked(this);
        }
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public YdRecyclerView getRecyclerView() {
        return listView;
    }

    public YdContentWebView getWebView() {
        return webView;
    }

    public NewsWebCard.LoadTiming getWebPageLoadData() {
        return webCard == null ? null : webCard.getLoadTiming();
    }

    public ArrayList<NewsItem> getRelatedVideo() {
        // Never returns null: with no adapter the caller gets a new empty list.
        return adapter == null ? new ArrayList<NewsItem>() : adapter.getRelatedVideos();
    }

    public void setOnRecommendVideosFetchedListener(CommentAdapter.RecommendListener l) {
        if (adapter != null) {
            adapter.setRecommendListener(l);
        }
    }

    public void setOnVideoHeadInvisibleListener(CommentAdapter.StateListener l, int bottom) {
        if (adapter != null) {
            adapter.setStateListener(l, bottom);
        }
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener l) {
        if (listView != null) {
            listView.addOnScrollListener(l);
        }
    }

    public void setArticleBottomListener(NewsActivity.ArticleBottomListener l) {
        articleBottomListener = l;
    }

    public void setShouldScrollToComment(boolean should) {
        shouldScrollToComment = should;
    }

    public void setUseTestData(boolean useTestData) {
        this.useTestData = useTestData;
    }

    public void setShowNextLabel(boolean shouldShow) {
        showNextLabel = shouldShow;
        if (adapter != null) {
            adapter.setShowNextLabel(shouldShow);
            // Redraws every row so the changed label shows at once.
            adapter.notifyDataSetChanged();
        }
    }

    public void setArticleKey(String articleKey) {
        this.articleKey = articleKey;
    }

    public void onStart() {
    }

    public void onResume() {
        if (webView != null) {
            webView.resumeContent();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.pauseContent();
        }
    }

    public void clearContent() {
        if (webView != null) {
            // Blanking the page and clearing newsItem keeps addToFavorites from acting on a
            // document that is no longer shown.
            webView.loadUrl("about:blank");
        }
        newsItem = null;
    }

    public void release() {
        if (adapter != null) {
            adapter.loadSingleDoc(null);
            adapter.release();
        }
        if (webView != null) {
            webView.release();
            // With webView null, reload, onResume, onPause and clearContent skip the web view
            // afterwards.
            webView = null;
        }
    }

    /** The reader's font size changed (NewsActivity restarts its page so): the body takes it. */
    public void onDestroy() {
        if (webCard != null && webView != null) {
            webCard.updateFontSize();
        }
    }
}
