/*
 * Shows a news-list card that pairs a book-group entry (image, name and count text) with the image
 * of a news item. Data comes in through setItemData, which stores the group before the inherited
 * binding runs refreshContent. refreshContent then fills the group views and the news image.
 * onClick sends taps on the append button to handleAppendClick, which reports the tap and opens
 * the group. It sends every other tap to handleClick, which dismisses the delete popup, shows the
 * feedback menu, or opens the news item in NewsActivity or a web view.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.ArticleItem2;
import unnamed.BookGroupCard;
import unnamed.DataSource;
import unnamed.FeedbackPopup;
import unnamed.NewsListHost;
import unnamed.PopupTipManager;
import unnamed.ReportTracker;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

@NBSInstrumented
public class AppCardWithNewsView extends NewsBaseCardView {
    protected LayoutInflater inflater;
    protected Activity activity;
    /**
     * Group data read by refreshContent and handleAppendClick; only setItemData assigns it, and
     * only when the card's data is a BookGroupCard.
     */
    protected BookGroupCard appData = null;
    protected YdRoundedImageView appImage = null;
    protected TextView appName = null;
    protected TextView describeText = null;
    protected FrameLayout appendButton = null;
    protected ImageView addAppIcon = null;
    protected TextView checkAppText = null;
    /**
     * Wrapper for the news image, so hiding it removes both the image and its frame from the
     * layout.
     */
    View newsImageFrame = null;
    private YdNetworkImageView newsImage = null;
    public int viewType = 47;

    public AppCardWithNewsView(Context context) {
        super(context);
        initContext(context);
    }

    public AppCardWithNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    /**
     * Inflates card_app_with_news into this view only when the context is an Activity; with any
     * other context no children are added and activity stays null.
     */
    public void initContext(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
            inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.card_app_with_news, this);
        }
    }

    /**
     * Runs after inflation to look up children, so every id found here must exist in
     * card_app_with_news.
     */
    @Override
    protected void initViews() {
        super.initViews();
        newsImage = (YdNetworkImageView) findViewById(R.id.news_image);
        appImage = (YdRoundedImageView) findViewById(R.id.app_image);
        appName = (TextView) findViewById(R.id.app_name);
        describeText = (TextView) findViewById(R.id.describe);
        appendButton = (FrameLayout) findViewById(R.id.btn_append);
        // Both the append button and the news body share this view as listener; onClick tells them
        // apart by id.
        appendButton.setOnClickListener(this);
        addAppIcon = (ImageView) findViewById(R.id.add_app);
        checkAppText = (TextView) findViewById(R.id.check_app);
        newsImageFrame = findViewById(R.id.news_image_frame);
        findViewById(R.id.channel_news_normal_item).setOnClickListener(this);
    }

    /**
     * appData is only replaced when the content is a BookGroupCard, so other content leaves the
     * previous card's group data in place for refreshContent.
     */
    @Override
    public void setItemData(NewsListHost host, CardItem cardItem, boolean showDivider, int adPosition) {
        // Must be set before super.setItemData, which is expected to drive refreshContent that reads
        // appData.
        if (cardItem.data instanceof BookGroupCard) {
            appData = (BookGroupCard) cardItem.data;
        }
        super.setItemData(host, cardItem, showDivider, adPosition);
    }

    /**
     * Missing images use GONE so they give up their space, while an empty name or count uses
     * INVISIBLE so the row keeps its height.
     */
    @Override
    protected void refreshContent() {
        super.refreshContent();
        //appImage
        if (TextUtils.isEmpty(appData.imageUrl)) {
            appImage.setVisibility(View.GONE);
        } else {
            appImage.setVisibility(View.VISIBLE);
            if (appData.imageUrl.startsWith("http:")) {
                appImage.setImageUrl(appData.imageUrl, 3, true);
            } else {
                appImage.setImageUrl(appData.imageUrl, 3, false);
            }
        }

        //appName
        if (TextUtils.isEmpty(appData.groupName)) {
            appName.setVisibility(View.INVISIBLE);
        } else {
            appName.setVisibility(View.VISIBLE);
            appName.setText(appData.groupName);
        }

        //describe
        if (TextUtils.isEmpty(appData.bookCount)) {
            describeText.setVisibility(View.INVISIBLE);
        } else {
            describeText.setVisibility(View.VISIBLE);
            describeText.setText(appData.bookCount);
        }
        //news
        if (shouldHideImage()) {
            newsImageFrame.setVisibility(View.GONE);
        } else {
            newsImageFrame.setVisibility(View.VISIBLE);
            setImageSize(newsImage);
            newsImage.setVisibility(View.VISIBLE);
            // Loads the inherited news item's image, not the group image, into the large news
            // slot.
            loadImage(newsImage, newsItem.imageUrl, 3, false);
        }
        // Runs on every refresh, so the check label always ends up shown and the add icon hidden.
        showCheckAppState();
    }

    @Override
    public void onClick(View v) {
        // Every path between these two trace calls returns normally, so enter and exit stay paired
        // for each tap.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_append) {
            handleAppendClick(v);
        } else {
            handleClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Handles taps on the feedback toggle, the delete button and the card body; other ids do
     * nothing.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.btnToggle) {
            showFeedbackMenu(toggleButton.getRootView(), findViewById(R.id.btnToggle));
        } else if (id == R.id.btnDelete) {
            showDislikeToast();
        } else if (id == R.id.channel_news_normal_item) {
            // While the delete popup is open, a tap on the body only closes the popup and does not
            // open the article.
            if (deletePopup != null && deletePopup.isShowing()) {
                dismissDeletePopup();
            } else {
                if (newsItem != null) {
                    // Records the toggle's screen position as the feedback-guide anchor, but only
                    // while the toggle is visible and the feedback hint has not yet been shown.
                    if (toggleButton != null && toggleButton.getVisibility() == View.VISIBLE && !PopupTipManager.getInstance().isFeedbackHintShown()) {
                        int[] loc = new int[2];
                        toggleButton.getLocationOnScreen(loc);
                        FeedbackPopup.rememberGuideAnchor(toggleButton.getRootView(), toggleButton, loc[0], loc[1], newsItem.itemId);
                    }
                    // The click count is raised before the article opens; the news item is then
                    // handed to the list view.
                    PopupTipManager.getInstance().incrementClickCount();
                    openNewsDetail(false);
                    cardListView.setItemData(newsItem);
                }
            }
        }
    }

    //点击开通
    public void handleAppendClick(View v) {
        // Ignores taps before the views are bound, taps from other views, and taps made before any
        // group data was set.
        if (appImage == null || v.getId() != R.id.btn_append || appData == null) {
            return;
        }
        // The report is sent before navigation, using the group's id, channel id, impression id
        // and report meta.
        ActionReporter report = new ActionReporter(null);
        report.report(appData.groupId, appData.channelId,
                appData.impId,
                appData.reportMeta);
        report.send();
        if (activity instanceof Activity) {
            NavibarHomeActivity.launchToGroup(activity, appData.groupId, null, false);
        } else {
            ToastUtils.showToast(activity.getString(R.string.app_recommend_goto_homepage), true);
        }
    }

    /**
     * Sets the action area to its "already added" look: label visible, add icon gone.
     */
    public void showCheckAppState() {
        checkAppText.setVisibility(View.VISIBLE);
        addAppIcon.setVisibility(View.GONE);
    }

    /**
     * Reports action 3004 and the "clickListDoc" event, then sends contentType 3 to a web view and
     * all other types to NewsActivity.
     */
    @Override
    protected void openNewsDetail(boolean gotoComment) {
        if (newsItem == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(newsItem.logMeta)) {
            values.put("logmeta", newsItem.logMeta);
        }
        if (!TextUtils.isEmpty(newsItem.impId)) {
            values.put("impid", newsItem.impId);
        }
        values.put("itemid", newsItem.itemId);
        UserActionReporter.reportDocActionId(3004, null, newsItem);
        ReportTracker.onEvent(getContext(), "clickListDoc");
        if (newsItem.contentType == 3) {
            openWebView(newsItem);
        } else {
            Intent intent = new Intent(getContext(), NewsActivity.class);
            intent.putExtra("docid", appData.docId);
            intent.putExtra("source_type", cardListView.getSourceType());
            intent.putExtra("channelid", cardListView.getChannelId());
            intent.putExtra("keywords", cardListView.getKeyword());
            intent.putExtra("wordId", cardListView.getWordId());
            intent.putExtra("sourcename", cardListView.getSourceName());
            intent.putExtra("impid", newsItem.impId);
            intent.putExtra("logmeta", newsItem.logMeta);
            if (gotoComment) {
                intent.putExtra("scroll_to_comment", true);
            }
            // push_meta is attached only when the list has push meta with a non-empty log.
            if (cardListView.getPushMeta() != null && !TextUtils.isEmpty(cardListView.getPushMeta().log)) {
                intent.putExtra("push_meta", cardListView.getPushMeta());
            }
            // The list's data source is passed through an application field rather than the
            // intent; a null source leaves that field as it was.
            DataSource source = cardListView.getDataSource();
            if (source != null) {
                HipuApplication.getInstance().mTempDataSource = source;
            }
            // Starts the detail screen with a slide-in animation, then marks the title as read so
            // it shows the read style on return.
            cardListView.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, -1);
            markTitleRead();
        }
    }

    /**
     * Opens the item's URL in HipuWebViewActivity; an empty URL makes the tap do nothing.
     */
    private void openWebView(ArticleItem2 item) {
        if (!TextUtils.isEmpty(item.url)) {
            Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
            intent.putExtra("url", item.url);
            getContext().startActivity(intent);
        }
    }

}
