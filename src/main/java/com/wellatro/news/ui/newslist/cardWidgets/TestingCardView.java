/*
 * Shows a gallery item as a card with a title, a summary, an optional result label and an optional
 * image, and opens the item's detail page on tap. setItemData stores the item and the host, looks
 * up the views once, binds the data and makes the whole card clickable. The title color depends on
 * whether the global cache marks the item as visited and whether night mode is on. Night mode also
 * picks the layout when the card is inflated.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;

import unnamed.FontScaleUtil;
import unnamed.GalleryDoc;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.ReportTracker;
import unnamed.ThemeManager;

@NBSInstrumented
public class TestingCardView extends RelativeLayout implements View.OnClickListener {
    /**
     * Guards initViews so the view lookups and initial text sizes run only once per instance.
     */
    public boolean initialized = false;
    public int cardType = 19;
    NewsListHost callback = null;
    private GalleryDoc data = null;
    private YdNetworkImageView imageView = null;
    private TextView titleView = null;
    private TextView summaryView = null;
    private TextView resultButton = null;

    public TestingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public TestingCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public TestingCardView(Context context) {
        this(context, null);
    }

    private void inflateLayout(Context context) {
        // Night mode is read here only at construction, so a later theme switch does not change
        // the inflated layout. applyTextColor, by contrast, reads the mode on every bind.
        if (ThemeManager.getInstance().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.card_testing_night, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.card_testing, this);
        }
    }

    private void initViews() {
        if (!initialized) {
            initialized = true;
            this.imageView = (YdNetworkImageView) this.findViewById(R.id.image);
            this.titleView = (TextView) this.findViewById(R.id.title);
            this.titleView.setTextSize(HipuApplication.getInstance().getListTextSize());
            this.summaryView = (TextView) this.findViewById(R.id.summary);
            // The summary is set five units smaller than the list text size, e.g. 13 when the list
            // size is 18.
            summaryView.setTextSize(HipuApplication.getInstance().getListTextSize() - 5);
            this.resultButton = (TextView) this.findViewById(R.id.resultBtn);
        }
    }

    public void setItemData(NewsItem item, NewsListHost callback) {
        data = (GalleryDoc) item;
        this.callback = callback;
        initViews();
        bindData();
        setOnClickListener(this);
    }

    private void bindData() {
        if (data != null) {
            boolean visited = GlobalDataCache.getInstance().hasVisited(data.id);
            applyTextColor(titleView, visited);
            // The title size is set again on every bind through FontScaleUtil.unscaleFont,
            // replacing the size set in initViews.
            titleView.setTextSize(FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
            titleView.setText(data.title);
            summaryView.setText(data.summary);
            // An empty resultText hides the result label so it takes no space.
            if (TextUtils.isEmpty(data.resultText)) {
                resultButton.setVisibility(View.GONE);
            } else {
                resultButton.setVisibility(View.VISIBLE);
                resultButton.setText(data.resultText);
            }
            loadImage();
        }
    }

    /**
     * Picks one of four colors: visited or not, crossed with night or day mode.
     */
    protected void applyTextColor(TextView tv, boolean visited) {
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        if (visited) {
            if (nightMode) {
                tv.setTextColor(this.getResources().getColor(R.color.content_text_readed_nt));
            } else {
                tv.setTextColor(this.getResources().getColor(R.color.content_text_readed));
            }
        } else {
            if (nightMode) {
                tv.setTextColor(this.getResources().getColor(R.color.content_text_nt));
            } else {
                tv.setTextColor(this.getResources().getColor(R.color.content_text));
            }
        }
    }

    private void loadImage() {
        // The image is hidden when the app says not to download images or when the item has no
        // image URL. Only URLs starting with http: pass true as the last argument to setImageUrl.
        if (!HipuApplication.getInstance().shouldDownloadImage()) {
            imageView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(data.imageUrl)) {
                imageView.setVisibility(View.VISIBLE);
                if (data.imageUrl.startsWith("http:")) {
                    imageView.setImageUrl(data.imageUrl, 3, true);
                } else {
                    imageView.setImageUrl(data.imageUrl, 3, false);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        openDetail();
        ContentValues values = new ContentValues();
        values.put("impid", data.impId);
        values.put("itemid", data.id);
        values.put("logmeta", data.logMeta);
        ReportTracker.onEvent(getContext(), "viewTestingCard");
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds the NewsActivity intent from the item and the host's context: source type, channel,
     * keyword, word id and source name. Push metadata is added only when it has a non-empty pid.
     * The host's data source is stored on the application object, and the host is given the item
     * before the activity starts. Does nothing when data is null.
     */
    private void openDetail() {
        if (data != null) {
            Intent i = new Intent(getContext(), NewsActivity.class);
            i.putExtra("docid", data.id);
            i.putExtra("pageType", NewsItem.ItemType.News);
            i.putExtra("source_type", callback.getSourceType());
            i.putExtra("channelid", callback.getChannelId());
            i.putExtra("keywords", callback.getKeyword());
            i.putExtra("wordId", callback.getWordId());
            i.putExtra("sourcename", callback.getSourceName());
            i.putExtra("listItemId", data.id);
            i.putExtra("impid", data.impId);
            i.putExtra("itemid", data.id);
            if (callback.getPushMeta() != null && !TextUtils.isEmpty(callback.getPushMeta().pid))
                i.putExtra("push_meta", callback.getPushMeta());
            if (callback.getDataSource() != null) {
                HipuApplication.getInstance().mTempDataSource = callback.getDataSource();
            }
            callback.setItemData(data);
            callback.startActivityForResultAt(i, R.anim.slide_in_right, R.anim.stay, -1);
        }
    }
}
