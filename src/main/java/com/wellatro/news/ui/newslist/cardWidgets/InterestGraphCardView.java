/*
 * Shows a banner card with an image, a shortened name, a subscriber count, an intro line and an
 * optional row of navigation tabs, and opens the banner's channel on tap. setItemData accepts only
 * BannerCard items; it looks up the views once, registering the card itself as its click listener,
 * and then rebinds them. A click reports the tap, launches ContentListActivity or
 * BookedChannelContentActivity depending on the user's channel-group setting, and logs an entity
 * click with the card position.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import unnamed.ActionLogger;
import unnamed.GlobalDataCache;
import unnamed.CommonBusinessModule;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.NewsItem;
import unnamed.DisplayUtil;
import unnamed.ActionReporter;
import unnamed.BannerCard;
import unnamed.NewsListHost;
import unnamed.NightModeManager;
import unnamed.ReportTracker;

@NBSInstrumented
public class InterestGraphCardView extends LinearLayout implements View.OnClickListener {
    protected boolean nightMode = false;

    public boolean initialized = false;

    private BannerCard cardData = null;

    private YdNetworkImageView imageView = null;
    private TextView nameView = null;
    private TextView subscriberView = null;
    private ImageView moreIcon = null;
    private TextView introView = null;
    private ListNaviTabCardView naviTabView = null;
    /**
     * Card position used for entity-click logging. It stays 43 unless a caller assigns it.
     */
    public int position  = 43;


    public InterestGraphCardView(Context context) {
        this(context, null);
    }

    public InterestGraphCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InterestGraphCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }


    private void inflateLayout(Context context) {
        nightMode = NightModeManager.getInstance().isNightMode();

        LayoutInflater.from(context).inflate(R.layout.card_interest_graph, this);
    }

    private void findViews() {
        if (!initialized) {
            initialized = true;
            imageView = (YdNetworkImageView) findViewById(R.id.image);
            nameView = (TextView) findViewById(R.id.name);
            subscriberView = (TextView) findViewById(R.id.subscriber);
            moreIcon = (ImageView) findViewById(R.id.clickmore);
            introView = (TextView) findViewById(R.id.introduction);
            naviTabView = (ListNaviTabCardView) findViewById(R.id.listnavitabcardview);


            // Base sizes in sp before unscaling. bindData later overwrites the size of nameView
            // with the app's list text size.
            nameView.setTextSize(DisplayUtil.unscaleFont(17));
            subscriberView.setTextSize(DisplayUtil.unscaleFont(10));
            introView.setTextSize(DisplayUtil.unscaleFont(13));

            // The listener is registered only here, so a click does nothing until setItemData has
            // bound a BannerCard.
            setOnClickListener(this);
        }
    }

    public void setItemData(NewsListHost host, NewsItem data) {

        // A null or non-BannerCard item leaves the previous binding in place.
        if (data != null && data instanceof BannerCard)
        {
            cardData = (BannerCard) data;

            findViews();
            bindData();
        }
    }

    private void bindData() {

        loadImage();
        // Empty text fields are made INVISIBLE rather than GONE, so the layout keeps their space.
        if (TextUtils.isEmpty(cardData.bannerName))
                nameView.setVisibility(View.INVISIBLE);
        else {
            nameView.setVisibility(View.VISIBLE);
            String tempString = cardData.bannerName;
            // Names longer than 7 characters keep their first 7 characters plus "...". A
            // 10-character name therefore shows 7 characters and an ellipsis.
            int limit = 7;
            if (tempString.length() > limit) {
                tempString = tempString.substring(0, limit) + "...";
            }
            nameView.setText(tempString);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.unscaleFont(HipuApplication.getInstance().getListTextSize()));
        }

        if (TextUtils.isEmpty(cardData.bookCount))
            subscriberView.setVisibility(View.INVISIBLE);
        else {
            subscriberView.setVisibility(View.VISIBLE);
            subscriberView.setText(cardData.bookCount);
        }


        if (TextUtils.isEmpty(cardData.articleTitle))
            introView.setVisibility(View.INVISIBLE);
        else {
            introView.setVisibility(View.VISIBLE);
            introView.setText(cardData.articleTitle);
        }


        bindNaviTab();
    }

    private void loadImage() {
        HipuApplication app = HipuApplication.getInstance();

        // When the app says not to download images, the image view is hidden and no URL is set.
        boolean load = app.shouldDownloadImage();

            if (!load) {
            imageView.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(cardData.image)) {
            imageView.setVisibility(View.VISIBLE);

            boolean gif = false;
            if (cardData.image.startsWith("http:"))
                gif = true;
            imageView.setImageUrl(cardData.image, 1, gif);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    private void bindNaviTab() {

        // A null tabs list throws here; an empty list hides the navi tab view.
        if (cardData.columns.size() > 0)
        {
            naviTabView.setVisibility(View.VISIBLE);
            naviTabView.setInterestGraphCard();
            naviTabView.setData(cardData.columns);
        } else {
            naviTabView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Reports the click with the card's id, ctype, impId and displayType (as text) before any
        // navigation.
        ActionReporter fr = new ActionReporter(null);
        fr.setClickInfo(cardData.id, cardData.ctype, cardData.impId, String.valueOf(cardData.displayType));
        fr.dispatch();

        ChannelInfo2 channelInfo = new ChannelInfo2();
        channelInfo.name = cardData.bannerName;
        // fromId serves as both channelId and fromId. An empty fromId skips navigation, but the
        // reports and log below still run.
        channelInfo.channelId = cardData.fromId;
        channelInfo.fromId = cardData.fromId;
        if (!TextUtils.isEmpty(channelInfo.channelId)) {
            ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().getChannelGroup(CommonBusinessModule.getInstance().deviceToken);
            // A user channel group with openInContentList set selects ContentListActivity. A
            // missing group or a false flag falls back to BookedChannelContentActivity.
            if (channelGroup != null && channelGroup.openInContentList) {
                ContentListActivity.launch((Activity) getContext(), channelInfo, 1);
            } else {
                BookedChannelContentActivity.launch((Activity) getContext(), channelInfo, 1);
            }
        }

        ContentValues extra = new ContentValues();
        if (!TextUtils.isEmpty(cardData.logMeta))
            extra.put("logmeta", cardData.logMeta);
        if (!TextUtils.isEmpty(cardData.impId))
            extra.put("impid", cardData.impId);
        extra.put("itemid", cardData.id);

        ReportTracker.onEvent(getContext(), "openNaviBanner");

        Entity entity = new Entity();
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.channelId = cardData.channelId;
        // The page id falls back to 0 when the context is not a HipuBaseAppCompatActivity.
        ActionLogger.logEntityClick(getContext() instanceof HipuBaseAppCompatActivity ?
                ((HipuBaseAppCompatActivity) getContext()).getPageEnumid() : 0, position, entity);
        NBSEventTraceEngine.onClickEventExit();
    }
}
