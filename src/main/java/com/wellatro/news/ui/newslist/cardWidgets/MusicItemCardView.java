/*
 * Shows a music entry with a cover image, a title and an album line. setItemData takes a
 * NewsListHost and a NewsItem; only a MusicCardData item triggers the one-time view lookup and the
 * binding, and the host is stored but not read in this class. A click on the root view with a
 * non-empty url dispatches an action report, opens the url in the in-app web view and sends two
 * usage reports. A click with an empty url does nothing.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.NewsListHost;
import unnamed.MusicCardData;
import unnamed.FontScaleUtil;
import unnamed.ThemeManager;

@NBSInstrumented
public class MusicItemCardView extends RelativeLayout implements View.OnClickListener {

    /**
     * Guards initViews so the lookups, font sizes and listener wiring happen once per view,
     * however often setItemData is called.
     */
    boolean initialized = false;
    private YdNetworkImageView coverImage;
    private TextView titleText;
    private TextView albumText;

    private NewsListHost listener = null;
    // sourcePosition, for logging
    public int sourcePosition = 48;
    private MusicCardData musicData = null;

    public MusicItemCardView(Context context) {
        this(context, null);
    }

    public MusicItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MusicItemCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    /**
     * Night mode chooses between two layouts once, at construction; initViews looks up the same
     * ids whichever layout was inflated.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (ThemeManager.getInstance().isNightMode()) {
            inflater.inflate(R.layout.card_music_item_nt, this);
        } else {
            inflater.inflate(R.layout.card_music_item, this);
        }
    }

    private void initViews() {
        if (initialized) {
            return;
        }
        initialized = true;
        coverImage = (YdNetworkImageView) findViewById(R.id.image);
        titleText = (TextView) findViewById(R.id.title);
        albumText = (TextView) findViewById(R.id.album);

        titleText.setTextSize(FontScaleUtil.unscaleFont(15.0f));
        albumText.setTextSize(FontScaleUtil.unscaleFont(13.0f));

        findViewById(R.id.root).setOnClickListener(this);
    }

    public void setItemData(NewsListHost listener, NewsItem cardData) {
        this.listener = listener;
        // The root click listener is registered only inside initViews, which runs only here, so
        // onClick cannot fire before musicData is set.
        if (cardData != null && (cardData instanceof MusicCardData)) {
            musicData = (MusicCardData) cardData;
            initViews();
            bindData();
        }
    }

    private void bindData() {
        if (!TextUtils.isEmpty(musicData.imageUrl)) {
            coverImage.setImageUrl(musicData.imageUrl, 3, musicData.imageUrl.startsWith("http"));
        }
        titleText.setText(musicData.title);
        albumText.setText(musicData.album);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The trace exit is also called on this early return, so it stays paired with the enter
        // call.
        if (TextUtils.isEmpty(musicData.url)) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        ActionReporter ar = new ActionReporter(null);
        ar.setParams(musicData.docId, musicData.logMeta, musicData.impId, musicData.reportData);
        ar.dispatch();
        // The page opens with an empty impression id and no extra info.
        HipuWebViewActivity.launchActivity(getContext(), musicData.url, "", null);

        ContentValues cv = new ContentValues();
        cv.put("pos", "item");
        ReportTracker.onEvent(getContext(), "clickMusicCard");
        // Defaults to 0 when the context does not provide a page enum id.
        int pageEnumId = 0;
        if (getContext() instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider)getContext()).getPageEnumid();
        }
        // The entity carries the push and device tokens and the card's channel id, and the report
        // uses sourcePosition as the card position.
        Entity entity = new Entity();
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.channelId = musicData.channelId;
        entity.actionId = "detail";
        UserActionReporter.reportEntity701(
                pageEnumId,
                sourcePosition,
                entity
        );
        NBSEventTraceEngine.onClickEventExit();
    }
}
