/*
 * Renders a compact front-page news card and opens the article when it is tapped. setItemData
 * stores the list host and card and takes the article out when the card's data is an ArticleItem2.
 * It then calls initViews (one-time view lookup) and bindData (title with highlights, read color,
 * tag icon or source tag) in that order, and registers the click listener last. On click it counts
 * the click, dispatches an action report, opens the detail screen or a web page through
 * openDetail, and hands the item back to the host. Night mode is read when the layout is inflated
 * and chooses both the layout and the title colors.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.ArticleItem2;
import unnamed.DataSource;
import unnamed.GlobalDataCache;
import unnamed.NewsListHost;
import unnamed.PopupTipManager;
import unnamed.ReportTracker;
import unnamed.ThemeManager;

@NBSInstrumented
public class NewsSmallFrontCardView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = NewsSmallFrontCardView.class.getSimpleName();
    /**
     * Captured once at inflation, and updateTextColor uses this value. highlightTitle instead
     * reads the theme again each time it runs.
     */
    protected boolean nightMode = false;
    protected DisplayMetrics displayMetrics = null;
    protected float density = 2f;
    protected TextView titleView = null;
    protected String cardId = null;
    int position = 0;
    protected YdNetworkImageView hotFlagImage = null;
    Context context = null;
    protected CardItem cardData = null;
    protected TextView sourceTagView = null;
    protected NewsListHost listInfo = null;
    protected ArticleItem2 newsItem = null;
    /**
     * Guards initViews so the view lookups run only on the first setItemData.
     */
    protected boolean initialized = false;

    public int layoutStyle = 1;

    public NewsSmallFrontCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewsSmallFrontCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout(context);
    }

    public NewsSmallFrontCardView(Context context) {
        this(context, null);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        nightMode = ThemeManager.getInstance().isNightMode();
        if (nightMode) {
            inflater.inflate(R.layout.card_small_front_nt, this);
        } else {
            inflater.inflate(R.layout.card_small_front, this);
        }
    }

    public void setItemData(NewsListHost info, CardItem data, int position) {
        listInfo = info;
        this.cardData = data;

        // If the card is null or its data is not an ArticleItem2, newsItem and cardId keep the
        // values from the previous binding.
        if (this.cardData != null && cardData.data instanceof ArticleItem2) {
            newsItem = (ArticleItem2) cardData.data;
            cardId = this.newsItem.cardId;
        }
        // relative tag icon paths are prefixed with the image host
        if (newsItem != null && !TextUtils.isEmpty(newsItem.tagIconUrl) && !newsItem.tagIconUrl.startsWith("http")) {
            // This rewrites the item object itself. Because the prefixed value starts with http,
            // the check above stops the prefix from being added twice on a later bind.
            newsItem.tagIconUrl =  "http://s.images.example/c/"+ newsItem.tagIconUrl;
        }
        this.position = position;
        // initViews must run before bindData, which dereferences titleView and hotFlagImage.
        initViews();
        bindData();
        setOnClickListener(this);
    }

    protected void initViews() {
        if (initialized) {
            return;
        } else {
            initialized = true;
        }
        titleView = (TextView) findViewById(R.id.news_title);
        hotFlagImage = (YdNetworkImageView) findViewById(R.id.hotFlag);
        sourceTagView = (TextView)findViewById(R.id.sourceChannelTag);
    }

    protected void bindData() {
        // With no article bound, the views keep whatever they showed before.
        if (newsItem == null) {
            return;
        }
        titleView.setText(highlightTitle(newsItem.title));
        // The visited state comes from the global cache keyed by doc id, so items already opened
        // get the read color.
        updateTextColor(titleView, GlobalDataCache.getInstance().hasVisited(newsItem.docId));

        // The tag icon takes precedence. An item with both an icon and a source tag shows only the
        // icon, one with only a source tag shows that text, and one with neither hides both.
        if (hotFlagImage != null && sourceTagView != null) {
            if (!TextUtils.isEmpty(this.newsItem.tagIconUrl)) {
                hotFlagImage.setVisibility(View.VISIBLE);
                sourceTagView.setVisibility(View.GONE);
                hotFlagImage.setDefaultImageResId(R.drawable.list_tag_recommend);
                hotFlagImage.setImageUrl(this.newsItem.tagIconUrl, 0, true);
            } else if (!TextUtils.isEmpty(this.newsItem.sourceTag)) {
                hotFlagImage.setVisibility(View.GONE);
                sourceTagView.setVisibility(View.VISIBLE);
                sourceTagView.setText(this.newsItem.sourceTag);
            } else {
                hotFlagImage.setVisibility(View.GONE);
                sourceTagView.setVisibility(View.GONE);
            }
        }
        // This runs even when sourceTagView was not found, and loads or hides the icon based only
        // on tagIconUrl.
        if(!TextUtils.isEmpty(newsItem.tagIconUrl)){
            hotFlagImage.setImageUrl(this.newsItem.tagIconUrl, 0, true);
        }else{
            hotFlagImage.setVisibility(View.GONE);
        }
    }

    // Text between pairs of zero-width spaces gets the highlight color.
    private CharSequence highlightTitle(String title) {
        // A title with no zero-width space is returned unchanged as a plain string, and no spans
        // are built.
        if (TextUtils.isEmpty(title) || title.indexOf('\u200b') < 0) {
            return title;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        int start = 0;
        int length = title.length();
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        int colorRes = nightMode ? R.color.like_text_nt : R.color.like_text;

        // Each pass finds the next pair of markers and colors the range including both markers,
        // and an unpaired last marker ends the loop. Example: for a title of length 8 with markers
        // at indexes 2 and 5, the span covers 2 to 6 (end exclusive) and the search resumes at 6.
        while (start < length) {
            int open = title.indexOf('\u200b', start);
            if (open == -1)
                break;
            int close = title.indexOf('\u200b', open + 1);
            if (close == -1)
                break;
            start = close + 1;
            ForegroundColorSpan span = new ForegroundColorSpan(HipuApplication.getInstanceApplication().getResources().getColor(colorRes));
            // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge
            // of the span.
            builder.setSpan(span, open, close + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // All steps run only when an article is bound. The host receives the item only after
        // openDetail has started navigation.
        if (newsItem != null) {
            PopupTipManager.getInstance().incrementClickCount();
            ActionReporter reporter = new ActionReporter(null);
            reporter.setReportData(newsItem.docId, newsItem.cType, newsItem.impId, newsItem.reportInfo);
            reporter.dispatch();
            openDetail(false);
            // listInfo is not null-checked, so setItemData must have supplied a host before any
            // click.
            listInfo.setItemData(this.newsItem);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void openDetail(boolean scrollToComment) {
        if (newsItem != null) {
            ContentValues result = new ContentValues();
            if (!TextUtils.isEmpty(newsItem.logMeta)) {
                result.put("logmeta", newsItem.logMeta);
            }
            if (!TextUtils.isEmpty(newsItem.impId)) {
                result.put("impid", newsItem.impId);
            }
            result.put("itemid", newsItem.docId);
            ReportTracker.onEvent(getContext(), "clickListDoc");

            // Items with display type 3 open their URL in the in-app web view instead of the
            // article screen, and that path does not call markRead.
            if (newsItem.displayType == 3) {
                openWebPage(newsItem);
            } else {
                // The intent carries the item's ids and log meta plus the host's list context:
                // source type, channel, keyword, word id and source name.
                final Intent intent = new Intent(getContext(), NewsActivity.class);
                intent.putExtra("docid", newsItem.docId);
                intent.putExtra("source_type", listInfo.getSourceType());
                intent.putExtra("channelid", listInfo.getChannelId());
                intent.putExtra("keywords", listInfo.getKeyword());
                intent.putExtra("wordId", listInfo.getWordId());
                intent.putExtra("sourcename", listInfo.getSourceName());
                intent.putExtra("impid", newsItem.impId);
                intent.putExtra("logmeta", newsItem.logMeta);

                if (scrollToComment) {
                    intent.putExtra("scroll_to_comment", true);
                }
                // Push meta is attached only when it exists and its log is non-empty.
                if (listInfo.getPushMeta() != null && !TextUtils.isEmpty(listInfo.getPushMeta().log)) {
                    intent.putExtra("push_meta", listInfo.getPushMeta());
                }

                DataSource dataSource = listInfo.getDataSource();
                if (null != dataSource) {
                    // The data source is handed over through an application field rather than the
                    // intent. A null source leaves the earlier value in place.
                    HipuApplication.getInstance().mTempDataSource = dataSource;
                }

                // Started through the host with a slide-in-from-right animation, the list staying
                // in place, and request code -1.
                listInfo.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, -1);

                // The title switches to the read color as soon as the article screen is launched.
                markRead();
            }
        }
    }

    private void openWebPage(ArticleItem2 news) {
        String url = news.url;
        // A missing URL makes the click open nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    public void markRead() {
        updateTextColor(titleView, true);
    }

    /**
     * Picks one of four colors from the read state and the night-mode flag captured at inflation.
     * For example, read in night mode gives the night read-text color.
     */
    protected void updateTextColor(TextView tv, boolean read) {
        if (read) {
            if (nightMode) {
                tv.setTextColor(getResources().getColor(R.color.content_text_readed_nt));
            } else {
                tv.setTextColor(getResources().getColor(R.color.content_text_readed));
            }
        } else {
            if (nightMode) {
                tv.setTextColor(getResources().getColor(R.color.title_text_nt));
            } else {
                tv.setTextColor(getResources().getColor(R.color.title_text));
            }
        }
    }
}
