/*
 * Abstract base for article cards that show thumbs-up, thumbs-down, comment and like counts plus a
 * share button. Subclasses supply the layout details through initLayout and the article body
 * through bindContent. setItemData stores the host, position, card and its data cast to T, then
 * calls initViews, which runs once per instance, and refresh. refresh sets the divider's
 * visibility and rebinds the content and every counter. Clicks are dispatched by view id to
 * CardActionHelper, passing the item, channel id and pageIndex.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.CardItem;
import unnamed.ArticleItem2;
import unnamed.CardActionHelper;
import unnamed.DataSource;
import unnamed.LocalFavoriteDao;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.ScreenUtil;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

@NBSInstrumented
public abstract class ShortArticleCardView<T extends ArticleItem2> extends LinearLayout implements View.OnClickListener {
    protected DataSource stickyInfo;
    protected CardItem listItem;
    /**
     * List position from setItemData; 0 marks the first card, which never shows the divider.
     */
    protected int index = 0;
    protected boolean hideDivider = false;
    /**
     * The 2.0f default remains only in the layout editor preview, where initDisplay skips querying
     * ScreenUtil.
     */
    protected float fontScale = 2.0f;
    protected boolean viewsInitialized = false;
    protected String channelId;
    /**
     * Copied from the item on each setItemData and passed to the like handler.
     */
    protected String docId = null;
    protected View shareButton;
    protected View middleDivider;
    protected TextView thumbUpCount;
    protected TextView thumbDownCount;
    protected TextView commentCount;
    protected TextView likeCount;
    protected int position;
    /**
     * Defaults to 1 until setItemData overwrites it; forwarded to the like and share handlers.
     */
    int style = 1;
    protected T item = null;
    NewsListHost channel = null;
    /**
     * Stays 0 unless a subclass changes it; passed to the thumb, comment and like handlers and to
     * the comment report.
     */
    protected int pageIndex = 0;
    Context context;

    /**
     * Every constructor stores context and channelId and then calls initDisplay. A subclass
     * override of initDisplay therefore runs before that subclass's own field initialisers.
     */
    public ShortArticleCardView(String channelId, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.channelId = channelId;
        initDisplay();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ShortArticleCardView(String channelId, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.channelId = channelId;
        initDisplay();
    }

    public ShortArticleCardView(String channelId, Context context) {
        super(context);
        this.context = context;
        this.channelId = channelId;
        initDisplay();
    }

    protected void initDisplay() {
        if (!isInEditMode()) {
            fontScale = ScreenUtil.getFontScale();
        }
    }

    /**
     * listItem must be non-null, and its data must be an ArticleItem2, since the unchecked cast
     * only checks T's erased bound. The item's docId is read right after the cast.
     */
    public void setItemData(NewsListHost channel, CardItem item, int position, boolean hideDivider, int style) {
        this.channel = channel;
        this.index = position;
        this.hideDivider = hideDivider;
        this.listItem = item;
        this.item = (T) listItem.data;
        this.docId = this.item.docId;
        this.style = style;

        initViews();
        refresh();
    }

    /**
     * initViews must have run first, because middleDivider is found there. Example: index 0 with
     * hideDivider false first shows the divider, then hides it again; the divider is visible only
     * when hideDivider is false and index is not 0.
     */
    public void refresh() {
        if (
                hideDivider)
            middleDivider.setVisibility(GONE);
        else
            middleDivider.setVisibility(VISIBLE);
        if (index == 0)
            middleDivider.setVisibility(GONE);
        // Content is bound before the counters, and each counter is rebound on every refresh.
        bindContent();
        bindThumbUp();
        bindThumbDown();
        bindCommentCount();
        bindLikeCount();
    }

    protected abstract void bindContent();

    /**
     * The viewsInitialized guard means listener wiring, the text-size change and initLayout happen
     * only on the first bind, even if setItemData is called repeatedly for recycled items.
     */
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }
        viewsInitialized = true;

        middleDivider = findViewById(R.id.middleDivider);
        thumbUpCount = (TextView) findViewById(R.id.txtThumbUpCount);
        thumbUpCount.setOnClickListener(this);
        thumbDownCount = (TextView) findViewById(R.id.txtThumbDownCount);
        thumbDownCount.setOnClickListener(this);
        commentCount = (TextView) findViewById(R.id.txtCommentCount);
        commentCount.setOnClickListener(this);
        likeCount = (TextView) findViewById(R.id.txtLikeCount);
        likeCount.setOnClickListener(this);
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);


        // On screens narrower than 481 pixels, the like and comment labels shrink to 11sp, the
        // unit setTextSize(float) uses.
        if (ScreenUtil.getScreenWidth() < 481) {
            likeCount.setTextSize(11);
            commentCount.setTextSize(11);
        }
        initLayout();
    }

    protected abstract void initLayout();

    /**
     * Ids not listed below do nothing, but the tracing enter and exit calls still pair up.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.txtThumbUpCount) {
            onThumbUpClick(v);
        } else if (id == R.id.txtThumbDownCount) {
            onThumbDownClick(v);
        } else if (id == R.id.txtCommentCount) {
            onCommentClicked(v);
        } else if (id == R.id.txtLikeCount) {
            onLikeClick(v);
        } else if (id == R.id.btnShare) {
            onShareClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void onThumbUpClick(View v) {
        CardActionHelper.handleThumbUp(getContext(), item, pageIndex, channelId, v, thumbUpCount, -1, -1, -1, -1);
    }

    public void onThumbDownClick(View v) {
        CardActionHelper.handleThumbDown(getContext(), item, channelId, v, thumbDownCount, pageIndex);
    }


    /**
     * The report is sent only after handleComment, and only when the constructor context is a
     * HipuBaseAppCompatActivity that is not finishing; other contexts skip it.
     */
    public void onCommentClicked(View v) {
        CardActionHelper.handleComment(getContext(), item, channelId, channel, this);

        if (context instanceof HipuBaseAppCompatActivity && !((HipuBaseAppCompatActivity) context)
                .isFinishing()) {
            UserActionReporter.reportDocActionDetail(
                    904, ((HipuBaseAppCompatActivity) context).getPageEnumid(), item,
                    null, null, 0, null, pageIndex);
        }
    }

    public void onLikeClick(View v) {
        CardActionHelper.handleLike(getContext(), item, channelId, docId, style, v, likeCount, pageIndex);
    }

    private void onShareClick(View v) {
        CardActionHelper.handleShare(getContext(), item, position, style);
    }

    protected void bindThumbUp() {
        CardActionHelper.bindThumbUp(thumbUpCount, item);
    }

    protected void bindThumbDown() {
        CardActionHelper.bindThumbDown(thumbDownCount, item);
    }

    /**
     * isLiked is overwritten from the local favourites store on every bind, so the displayed like
     * state follows that store rather than whatever the item carried.
     */
    protected void bindLikeCount() {
        item.isLiked = LocalFavoriteDao.isFavorite(item);
        CardActionHelper.bindLike(likeCount, item);
    }

    protected void bindCommentCount() {
        CardActionHelper.bindCommentCount(commentCount, item);
    }

    protected void bindTextView(TextView textView, boolean isLiked, int numLike, int blank,
                                int likeImgID, int likedImgID, int textColorID) {
        CardActionHelper.bindCountWithDrawable(textView, isLiked, numLike, blank, likeImgID, likedImgID, textColorID);
    }

    /**
     * The boolean is forwarded unchanged to CardActionHelper.openDetail, along with the card's
     * item and host.
     */
    protected void handleAction(NewsItem.ItemType type, boolean b) {
        CardActionHelper.openDetail(
                getContext(), item, type, this.channel, b);
    }

    protected void openLink(String str) {
        CardActionHelper.openProfile(getContext(), item, str);
    }

    /**
     * The theme is read at call time. The four cases are read or unread, in night or day mode, and
     * each picks its own colour resource.
     */
    public void setTitleColor(TextView view, boolean isRead) {
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        if (isRead) {
            if (isNightMode) {
                view.setTextColor(getResources().getColor(R.color.content_text_readed_nt));
            } else {
                view.setTextColor(getResources().getColor(R.color.content_text_readed));
            }
        } else {
            if (isNightMode) {
                view.setTextColor(getResources().getColor(R.color.content_text_nt));
            } else {
                view.setTextColor(getResources().getColor(R.color.content_text));
            }
        }
    }
}
