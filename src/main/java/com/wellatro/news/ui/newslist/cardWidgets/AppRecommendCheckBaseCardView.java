/*
 * Base for cards that recommend a channel from a ChannelCard and show a count of new updates.
 * Construction inflates the subclass layout, and setItemData looks up views once and then binds
 * the image, name, subclass content and document title. A tap marks the channel as updated and
 * lets the subclass hide its update indicator right away. After 500 ms it reports the tap and
 * opens the channel's group.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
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
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.ChannelCard;
import unnamed.FontScaleUtil;
import unnamed.ThemeManager;
import unnamed.ToastUtils;

@NBSInstrumented
public abstract class AppRecommendCheckBaseCardView extends RelativeLayout implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected Activity activity;
    /**
     * Defaults only; onClick overwrites both from the card's dataType before reporting.
     */
    protected String pageTag = "recommend_appcard_view";
    protected int clickCode = 57;
    protected boolean nightMode = false;
    private View middleDivider = null;
    protected ChannelCard appInfo = null;
    protected CardItem cardItem = null;
    protected YdNetworkImageView appImage;
    protected TextView appName;
    protected TextView docTitleText;
    protected boolean initialized = false;

    public AppRecommendCheckBaseCardView(Context context) {
        super(context);
        initContext(context);
    }

    public AppRecommendCheckBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public AppRecommendCheckBaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public void initContext(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
            nightMode = ThemeManager.getInstance().isNightMode();
            inflater = LayoutInflater.from(context);
            inflateLayout();
        }
    }


    /**
     * Casts any non-null data to ChannelCard; null data keeps the previous appInfo, which bindData
     * then reads.
     */
    public void setItemData(CardItem cardItem) {
        this.cardItem = cardItem;
        if (cardItem.data != null) {
            appInfo = (ChannelCard) cardItem.data;
        }
        initViews();
        bindData();
    }

    /**
     * The divider's visibility is set only here, on the first bind, so a reused view keeps the
     * divider state of its first card.
     */
    private void initViews() {
        if (!initialized) {
            initialized = true;
            appImage = (YdNetworkImageView) findViewById(R.id.app_image);
            appName = (TextView) findViewById(R.id.app_name);
            docTitleText = (TextView) findViewById(R.id.recommend_doc_title);
            middleDivider = findViewById(R.id.middleDivider);
            if (middleDivider != null) {
                if (cardItem.isLast) {
                    middleDivider.setVisibility(View.INVISIBLE);
                } else {
                    middleDivider.setVisibility(View.VISIBLE);
                }
            }
            bindSubViews();
        }
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // dataType 59 uses the "recommend_appcard_view" tag and code 57; every other type uses the
        // "_left" tag and code 60.
        if (appInfo.dataType == 59) {
            pageTag = "recommend_appcard_view";
            clickCode = 57;
        } else {
            pageTag = "recommend_appcard_view_left";
            clickCode = 60;
        }
        final Context context = getContext();
        // The document id is put into an application field only when it is non-empty, before
        // navigation.
        if (!TextUtils.isEmpty(appInfo.docId)) {
            HipuApplication.getInstance().mForceDocId = appInfo.docId;
        }
        // Setting hasUpdate first makes later binds of this card hide the indicator too, while
        // updateActionButton hides it now.
        appInfo.hasUpdate = true;
        updateActionButton();
        // The Handler posts to the looper of the calling (UI) thread; the delay gives the hide
        // animation time to play before the screen changes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The runnable reads appInfo and pageTag when it runs, so a rebind within the 500
                // ms delay changes what is reported and opened.
                if (context != null && context instanceof Activity) {
                    ActionReporter report = new ActionReporter(null);
                    report.report(appInfo.subtitle, pageTag, appInfo.impId, appInfo.logMeta);
                    report.send();
                    NavibarHomeActivity.launchToGroup((Activity) context, appInfo.id, null, false);
                } else {
                    ToastUtils.showToast(context.getString(R.string.app_recommend_goto_homepage), true);
                }
            }

        }, 500);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * The image loads at 150x150 only when a URL is present; otherwise the previous image is left
     * in place.
     */
    private void bindData() {
        if (!TextUtils.isEmpty(appInfo.imageUrl)) {
            appImage.setCustomizedImageSize(150, 150);
            appImage.setImageUrl(appInfo.imageUrl, 5, false);
        }
        // Font sizes go through unscaleFont, so 16 and 13 are adjusted for the user's font scale
        // rather than applied directly.
        appName.setTextSize(FontScaleUtil.unscaleFont(16.0F));
        appName.setText(appInfo.name);
        bindCardContent();
        docTitleText.setTextSize(FontScaleUtil.unscaleFont(13.0F));
        docTitleText.setText(appInfo.title);
    }

    public abstract void inflateLayout();

    public abstract void bindSubViews();

    public abstract void bindCardContent();

    public abstract void updateActionButton();
}
