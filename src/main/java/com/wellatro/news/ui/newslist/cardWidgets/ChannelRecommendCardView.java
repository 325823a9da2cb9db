/*
 * Renders a news-list card that recommends a channel through a title, one small, one large or
 * three images, and the channel's name and book count. setItemData stores the DocCard and passes
 * control to NewsBaseCardView, whose initViews and refreshContent overrides here find the views
 * once and refill them on each bind. A tap on the card sends reports, then stores a doc id and
 * channel id on the application so the opened channel can show that doc. It then routes plugin
 * channels to TV live activities by class name and every other channel to the content list. The
 * toggle button opens the feedback menu, and a tap while the delete popup is showing only closes
 * it.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRatioImageView;
import com.wellatro.news.ui.lists.ContentListActivity;

import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.CardItem;
import unnamed.PageCardInfo;
import unnamed.PluginDownloadManager;
import unnamed.UserActionReporter;
import unnamed.PageEnumIdProvider;
import unnamed.ChannelManager;
import unnamed.NewsListHost;
import unnamed.DocCard;
import unnamed.ThemeManager;

/**
 * 频道推荐卡片
 */
@NBSInstrumented
public class ChannelRecommendCardView extends NewsBaseCardView implements
        OnClickListener {
    private TextView titleText;

    private View multiImageArea;
    private YdRatioImageView largeImage;

    private YdNetworkImageView smallImage;
    private View bottomImageArea;

    /**
     * Slots for the picture_3 style, filled from imageUrls indices 0 to 2.
     */
    private YdRatioImageView[] threeImages = new YdRatioImageView[3];

    private TextView channelNameText;
    private TextView bookCountText;

    /**
     * Read without null checks by refreshContent and onClick, so those must only run after a
     * non-null bind.
     */
    private DocCard item;

    /**
     * Guards initViews so the lookups and the toggle listener are set up once per view instance.
     */
    private boolean initialized = false;

    public ChannelRecommendCardView(Context context) {
        this(context, null);
    }

    public ChannelRecommendCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChannelRecommendCardView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_channel_recommend, this);
    }

    /**
     * A card with no DocCard is skipped before the parent binds, so initViews and refreshContent
     * never run with item null.
     */
    @Override
    public void setItemData(NewsListHost host, CardItem adCardItem, boolean first, int index) {
        // The field is overwritten before the null check, so after a null bind it is null while
        // the views still show the previous card.
        this.item = (DocCard) adCardItem.data;
        if (item == null)
            return;
        super.setItemData(host, adCardItem, first, index);
    }

    /**
     * 取控件并设置点击监听，只做一次
     */
    @Override
    protected void initViews() {
        if (initialized)
            return;
        middleDivider = findViewById(R.id.middleDivider);
        titleText = (TextView) findViewById(R.id.news_title);
        multiImageArea = findViewById(R.id.multi_image);
        smallImage = (YdNetworkImageView) findViewById(R.id.small_image);
        bottomImageArea = findViewById(R.id.bottom_image_area);
        largeImage = (YdRatioImageView) findViewById(R.id.large_image);
        threeImages[0] = (YdRatioImageView) findViewById(R.id.news_img1);
        threeImages[1] = (YdRatioImageView) findViewById(R.id.news_img2);
        threeImages[2] = (YdRatioImageView) findViewById(R.id.news_img3);
        channelNameText = (TextView) findViewById(R.id.channel_name);
        bookCountText = (TextView) findViewById(R.id.book_count);

        // toggleButton and middleDivider are not declared in this class, so they are fields
        // inherited from NewsBaseCardView.
        toggleButton = findViewById(R.id.btnToggle);
        toggleButton.setOnClickListener(this);

        View v = findViewById(R.id.small_left_content);
        // imageHeight comes from the parent, so the text column is at least as tall as the small
        // image sized in refreshContent.
        v.setMinimumHeight(imageHeight);
        initialized = true;
    }

    @Override
    protected void refreshContent() {
        // INVISIBLE keeps the divider's space in the layout, while GONE would collapse it.
        if (itemData.hideDivider) {
            middleDivider.setVisibility(View.INVISIBLE);
        } else {
            middleDivider.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.title);
            // The list text size is read again on every refresh, so a changed setting shows up at
            // the next bind.
            titleText.setTextSize(HipuApplication.getInstance().getListTextSize());
        } else {
            titleText.setVisibility(View.GONE);
        }

        // picture_1_small and picture_1 need at least one URL and picture_3 needs three; a missing
        // entry throws IndexOutOfBoundsException and a null URL throws at startsWith. Each call
        // passes whether the URL starts with "http:" as its third argument.
        if ("picture_1_small".equals(item.cardStyle)) {
            bottomImageArea.setVisibility(View.GONE);
            smallImage.setVisibility(View.VISIBLE);
            smallImage.setImageUrl(item.imageUrls.get(0), 3, item.imageUrls.get(0).startsWith("http:"));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) smallImage.getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageHeight;
            smallImage.setLayoutParams(lp);
        } else {
            smallImage.setVisibility(View.GONE);
            bottomImageArea.setVisibility(View.VISIBLE);
            // For any other style the bottom area is shown, but the large image and the
            // multi-image area keep their earlier visibility.
            if ("picture_1".equals(item.cardStyle)) {
                multiImageArea.setVisibility(View.GONE);
                largeImage.setVisibility(View.VISIBLE);
                largeImage.setImageUrl(item.imageUrls.get(0), 1, item.imageUrls.get(0).startsWith("http:"));
            } else if ("picture_3".equals(item.cardStyle)) {
                largeImage.setVisibility(View.GONE);
                multiImageArea.setVisibility(View.VISIBLE);
                for (int i = 0; i < threeImages.length; i++) {
                    threeImages[i].setVisibility(View.VISIBLE);
                    threeImages[i].setImageUrl(item.imageUrls.get(i), 3, item.imageUrls.get(i).startsWith("http:"));
                }
            }
        }

        // item.channel must be non-null here, as its fields are read directly.
        if (!TextUtils.isEmpty(item.channel.name)) {
            channelNameText.setVisibility(View.VISIBLE);
            channelNameText.setText(item.channel.name);
        } else {
            channelNameText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.channel.bookCount)) {
            bookCountText.setVisibility(View.VISIBLE);
            bookCountText.setText(item.channel.bookCount);
        } else {
            bookCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (view.getId() == R.id.btnToggle) {
            showFeedbackMenu(toggleButton.getRootView(),
                    findViewById(R.id.btnToggle));
        } else if (deletePopup == null || !deletePopup.isShowing()) {
            Context context = this.getContext();
            // Stays 0 when the context does not implement PageEnumIdProvider.
            int enumId = 0;
            if (context instanceof PageEnumIdProvider) {
                enumId = ((PageEnumIdProvider) context).getPageEnumid();
            }
            ContentValues values = new ContentValues();
            values.put("cardStyle", this.item.cardStyle);
            UserActionReporter.reportSearchItemSource(enumId, 73,
                    item.channel, item, null, null, values);
            ActionReporter actionReporter = new ActionReporter(null);
            actionReporter.setIds(item.itemId, item.cardType, item.impressionId, item.sourceId);
            actionReporter.report();
            HipuApplication.getInstance().mForceDocId = item.docId;
            // If the channel was reached from another id, it is switched to channelFromId. A
            // followed channel then takes the user's own stored id, so the forced doc is pinned to
            // the channel the user will actually land in. Both steps change item.channel
            // itself, so the change persists on the item.
            if (!TextUtils.isEmpty(item.channel.fromId)
                    && !TextUtils.equals(item.channel.fromId,
                    item.channel.channelId)) {
                item.channel.channelId = item.channel.fromId;
            }
            if (ChannelManager.getInstance().isChannelFollowed(item.channel)) {
                ChannelInfo2 c = GlobalDataCache.getInstance().getUserData().findChannel(item.channel.name, ChannelManager.getInstance().getCurrentChannelId());
                if (c != null) {
                    item.channel.channelId = c.channelId;
                }
            }
            // Example: fromId "a" and channelId "b" turn channelId into "a"; if the channel is
            // followed and a stored copy with id "u1" is found, "u1" is what gets stored here.
            HipuApplication.getInstance().mForceDocIdInChannelId = item.channel.channelId;

            if (item.channel != null
                    && "plugin".equals(item.channel.kind)) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    PageCardInfo route = new PageCardInfo();
                    // The route uses the item's own channelId and channelFromId, not the id just
                    // adjusted on item.channel.
                    route.page = 17;
                    route.channelFromId = item.channelFromId;
                    route.channelId = item.channelId;
                    route.cardName = "tv_recommend_card";
                    // A channel name sends the user to the router page with that name; otherwise
                    // the live page opens directly.
                    if (!TextUtils.isEmpty(item.channelName)) {
                        route.card = 120;
                        launchPageCardInfor(activity, route, item.channelName);
                    } else {
                        route.card = 121;
                        launchLiveActivity(activity, route);
                    }
                }
            } else {
                // The cast requires an Activity context; any other context throws
                // ClassCastException here.
                ContentListActivity.launch((Activity) getContext(), item.channel, 1);
            }
        } else {
            dismissDeletePopup();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Starts the router activity by class name, with the host package, the route's fields and a
     * params bundle holding the channel name and current night mode; a null activity or route
     * returns without launching.
     */
    public void launchPageCardInfor(Activity activity, PageCardInfo originRoute, String source) {
        if (activity == null || originRoute == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(activity, "com.wellatro.news.tvlive.RouterActivity");

        intent.putExtra("plugin_package_name", PluginDownloadManager.hostPackage);
        // The route writes its own fields into the intent extras.
        originRoute.writeToIntent(intent);

        Bundle param = new Bundle();
        param.putString("channelName", source);
        param.putBoolean("nightmode", ThemeManager.getInstance().isNightMode());

        intent.putExtra("params", param);
        activity.startActivity(intent);
    }

    /**
     * Like launchPageCardInfor but with no params bundle; it opens the live activity with a
     * slide-in-from-right transition.
     */
    public void launchLiveActivity(Activity activity, PageCardInfo originRoute) {
        if (activity == null || originRoute == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(activity, "com.wellatro.news.tvlive.LiveActivity");
        intent.putExtra("plugin_package_name", PluginDownloadManager.hostPackage);
        originRoute.writeToIntent(intent);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }
}
