/*
 * Holds the logic shared by the picture-gallery cards: the picture-count label, the wiring from
 * card body tap to article page, and the hooks subclasses fill in. initViews finds the count
 * label, registers this card as the body's click listener, and then calls the subclass's
 * bindViews. refreshContent sets up the label and then calls updatePictures, so each subclass has
 * the final say on visibility. A tap on channel_news_normal_item goes through openNewsPage, which
 * builds a NewsActivity intent from newsItem and the list view's state.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;

import unnamed.CardItem;
import unnamed.NewsListHost;
import unnamed.NewsItem;
import unnamed.GalleryItem;

@NBSInstrumented
public abstract class PictureGalleryBaseCardView extends NewsBaseCardView {

    public PictureGalleryBaseCardView(Context context) {
        super(context);
    }

    public PictureGalleryBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected PictureGalleryBaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
        // Compact styles hide compactHiddenView before any gallery-specific work is done.
        if (cardStyle.compact) {
            compactHiddenView.setVisibility(View.GONE);
        }

        if (newsItem instanceof GalleryItem) {
            if (HipuApplication.getInstance().shouldDownloadImage()) {
                pictureCountView.setVisibility(View.VISIBLE);
                // Only GalleryItem carries the pictures array; other items keep whatever
                // text the label already had.
                int number = ((GalleryItem) newsItem).pictures.length;
                // The label wording depends on the picture count. For example, six pictures fill
                // the picture_gallery_unit string with "6", while zero or one picture gets the
                // picture_gallery_more_picture string instead.
                if (number > 1) {
                    pictureCountView.setText(getResources().getString(R.string.picture_gallery_unit,
                            String.valueOf(number)));
                } else {
                    pictureCountView.setText(getResources().getString(R.string.picture_gallery_more_picture));
                }
            }
        }

        // This check covers items that are not GalleryItem too, so the label is hidden for every
        // card whenever image downloads are off.
        if (!HipuApplication.getInstance().shouldDownloadImage()) {
            pictureCountView.setVisibility(View.GONE);
        }

        // Runs last, after the label has been set up, so the subclass can hide the label again
        // when its own image requirements are not met.
        updatePictures();
    }

    abstract public void updatePictures();

    protected TextView pictureCountView = null;

    @Override
    protected void initViews() {
        super.initViews();
        // The label must be found here, before bindViews and any refreshContent, because both
        // updatePictures and refreshContent use pictureCountView without a null check.
        pictureCountView = (TextView) findViewById(R.id.picture_number);
        // Only the card body is wired to this listener. Its id is the one onClick checks to decide
        // whether to open the article.
        findViewById(R.id.channel_news_normal_item).setOnClickListener(this);
        // Runs after super.initViews and after the shared views above are set, so subclasses can
        // look up their own image views from the inflated layout.
        bindViews();
    }

    abstract public void bindViews();

    public void setItemData(NewsListHost ctx, final CardItem item) {
        // Always passes false and 0 for the extra arguments of the parent setItemData.
        super.setItemData(ctx, item, false, 0);
        if ("picture_gallery".equals(this.newsItem.category)) {
        }
    }

    protected void openNewsPage(NewsItem.ItemType type, boolean scrollToComment) {
        // A tap before any newsItem is bound does nothing.
        if (newsItem == null) {
            return;
        }
        // Carries the document id, page type, and list context (source type, channel, keyword,
        // word id and source name), plus the item's impression id, log meta and display type, to
        // NewsActivity.
        Intent intent = new Intent(getContext(), NewsActivity.class);
        intent.putExtra("docid", newsItem.docId);
        intent.putExtra("pageType", type);
        intent.putExtra("source_type", cardListView.getSourceType());
        intent.putExtra("channelid", cardListView.getChannelId());
        intent.putExtra("keywords", cardListView.getKeyword());
        intent.putExtra("wordId", cardListView.getWordId());
        intent.putExtra("sourcename", cardListView.getSourceName());
        intent.putExtra("impid", newsItem.impId);
        intent.putExtra("logmeta", newsItem.logMeta);
        intent.putExtra("displayType", newsItem.displayType);
        if (scrollToComment) {
            intent.putExtra("scroll_to_comment", true);
        }
        // The push meta is added only when it exists and its log text is not empty.
        if (cardListView.getPushMeta() != null && !TextUtils.isEmpty(cardListView.getPushMeta().log)) {
            intent.putExtra("push_meta", cardListView.getPushMeta());
        }
        // The data source is handed over through a field on the application object rather than
        // through the intent, and it is only replaced when the list has one.
        if (cardListView.getDataSource() != null) {
            HipuApplication.getInstance().mTempDataSource = cardListView.getDataSource();
        }
        // The list view records the opened item before the activity starts, and the title is
        // marked read afterwards. The request code passed is -1.
        cardListView.setItemData(newsItem);
        cardListView.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, -1);
        markTitleRead();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Body taps open the page with the PictureGallery type and no scroll to comments. Any
        // other view falls through to the parent card's onClick.
        if (v.getId() == R.id.channel_news_normal_item) {
            //open article detail
            openNewsPage(NewsItem.ItemType.PictureGallery, false);
            NBSEventTraceEngine.onClickEventExit();
        } else {
            super.onClick(v);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
