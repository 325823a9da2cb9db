/*
 * Video topic card with a wide cover image and a title shortened to fit. It replaces the base view
 * setup with its own one-time lookups. It also replaces the base content refresh with its own:
 * divider visibility from the item's hidden flag, the shortened title, and the cover image.
 * onLayout sizes the background view to half the card's width when a changed layout finds it
 * without a positive width. Read-state coloring is switched off by an empty override.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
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

@NBSInstrumented
public class NewsVideoTopicCardView extends NewsBaseCardView {

    private YdNetworkImageView coverImage = null;
    private View backView = null;

    public NewsVideoTopicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public NewsVideoTopicCardView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_video_item_topic, this);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // keep the background at a 2:1 ratio of the laid-out width
        if (changed && backView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backView.getLayoutParams();
            // A view without params gets new RelativeLayout params with zero height, which the
            // width check below then fills.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 0);
            }
            // Only a width of zero or less is replaced, and MATCH_PARENT and WRAP_CONTENT are
            // negative so they count too. A width set once is therefore kept on later layouts.
            // Example: a card 1080 pixels wide gives the background 1080 by 540.
            if (params.width <= 0) {
                params.width = r - l;
                params.height = params.width / 2;
                backView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void initViews() {
        // The base initViews is not called, so only these four views are looked up, and only once.
        if (viewsInitialized) {
            return;
        } else {
            viewsInitialized = true;
        }
        titleView = (TextView) findViewById(R.id.news_title);
        middleDivider = findViewById(R.id.middleDivider);
        backView = findViewById(R.id.vBack);
        coverImage = (YdNetworkImageView) findViewById(R.id.large_news_image);
    }

    @Override
    protected void refreshContent() {
        // newsItem and itemData must be bound before this runs, since neither is null-checked.
        if (itemData.hidden) {
            middleDivider.setVisibility(View.GONE);
        } else {
            middleDivider.setVisibility(View.VISIBLE);
        }
        String title = newsItem.title;
        // A title longer than 24 characters keeps its first 23 characters plus an ellipsis, so a
        // 30-character title becomes 26 characters. A title of exactly 24 characters stays whole.
        if (!TextUtils.isEmpty(title) && title.length() > 24) {
            title = title.substring(0, 23) + "...";
        }
        titleView.setText(title);

        // The cover is shown and loaded only when there is a URL and image downloads are allowed;
        // otherwise it is removed from the layout.
        if (!TextUtils.isEmpty(newsItem.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            coverImage.setVisibility(View.VISIBLE);
            loadImage(coverImage, newsItem.imageUrl, 1, false);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Left empty so the title color does not change with read state.
     */
    @Override
    protected void setTextReadColor(TextView tv, boolean read) {
    }
}
