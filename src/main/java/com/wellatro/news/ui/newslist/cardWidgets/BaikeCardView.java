/*
 * Shows a BaikeItem as an image, a summary and a row of two to four link tabs, and opens the
 * tapped target in HipuWebViewActivity. setItemData casts the item, looks the views up once and
 * then fills them. Every tappable view stores its target URL in its tag, so one shared listener
 * handles them all. Attaching to a window sends a display report built from the item, so
 * setItemData must run before the view is attached.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.BaikeItem;

public class BaikeCardView extends YdLinearLayout {

    /**
     * Set only by setItemData; a NewsItem that is not a BaikeItem makes the cast throw
     * ClassCastException.
     */
    private BaikeItem cardData = null;

    /**
     * Limits bindViews to one lookup pass per view instance.
     */
    protected boolean initialized = false;

    private YdNetworkImageView contentImage;
    private TextView contentText;
    private View tabsView;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab3Text;
    private TextView tab4Text;
    private View separator2;
    private View separator3;

    /**
     * Passed as-is to the doc-url report on click; it is public so the owner can set it, and it
     * defaults to 25.
     */
    public int position = 25;

    public BaikeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaikeCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public BaikeCardView(Context context) {
        this(context, null);
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_baike, this);
    }

    /**
     * Views must be bound before bindData fills them, hence the order.
     */
    public void setItemData(NewsItem data) {
        cardData = (BaikeItem) data;
        bindViews();
        bindData();
    }

    private void bindViews() {
        if (initialized) {
            return;
        }
        initialized = true;

        contentImage = (YdNetworkImageView) findViewById(R.id.baikeContentImage);
        contentText = (TextView) findViewById(R.id.baikeContentTxt);
        tabsView = findViewById(R.id.baikeTabs);
        tab1Text = (TextView) findViewById(R.id.baikeTab1);
        tab2Text = (TextView) findViewById(R.id.baikeTab2);
        tab3Text = (TextView) findViewById(R.id.baikeTab3);
        tab4Text = (TextView) findViewById(R.id.baikeTab4);
        separator2 = findViewById(R.id.baikeSep2);
        separator3 = findViewById(R.id.baikeSep3);
    }

    private void bindData() {
        // The image and the summary both carry the item's url as their tag, so either opens the
        // same page; 4 and true go to the loader unchanged.
        contentImage.setImageUrl(cardData.imageUrl, 4, true);
        contentImage.setTag(cardData.url);
        contentImage.setOnClickListener(itemClickListener);
        contentText.setText(cardData.summary);
        contentText.setTag(cardData.url);
        contentText.setOnClickListener(itemClickListener);

        // Tabs appear only with two or more links; with null, zero or one link the whole row is
        // hidden and no tab is bound. With three links, tabs one to three and separator2 show
        // while tab4 and separator3 hide; links beyond the fourth are ignored.
        if (cardData.links != null && cardData.links.size() >= 2) {
            tabsView.setVisibility(View.VISIBLE);
            tab1Text.setText(cardData.links.get(0).getText());
            tab1Text.setTag(cardData.links.get(0).getUrl());
            tab1Text.setOnClickListener(itemClickListener);
            tab2Text.setText(cardData.links.get(1).getText());
            tab2Text.setTag(cardData.links.get(1).getUrl());
            tab2Text.setOnClickListener(itemClickListener);
            // Tabs and separators the item uses are made visible again, so a recycled view that
            // once showed fewer tabs shows all of them for later data.
            if (cardData.links.size() == 2) {
                tab3Text.setVisibility(View.GONE);
                tab4Text.setVisibility(View.GONE);
                separator2.setVisibility(View.GONE);
                separator3.setVisibility(View.GONE);
            } else {
                tab3Text.setVisibility(View.VISIBLE);
                separator2.setVisibility(View.VISIBLE);
                tab3Text.setText(cardData.links.get(2).getText());
                tab3Text.setTag(cardData.links.get(2).getUrl());
                tab3Text.setOnClickListener(itemClickListener);
                if (cardData.links.size() == 3) {
                    tab4Text.setVisibility(View.GONE);
                    separator3.setVisibility(View.GONE);
                } else {
                    tab4Text.setVisibility(View.VISIBLE);
                    separator3.setVisibility(View.VISIBLE);
                    tab4Text.setText(cardData.links.get(3).getText());
                    tab4Text.setTag(cardData.links.get(3).getUrl());
                    tab4Text.setOnClickListener(itemClickListener);
                }
            }
            findViewById(R.id.channel_news_normal_item).setOnClickListener(itemClickListener);
        } else {
            tabsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        //for item display log
        ContentValues values = new ContentValues();
        // cardData is read here without a check, which is why setItemData must come first. logmeta
        // and impid are added only when non-empty, itemid always, and the set goes out under code
        // 3026.
        if (!TextUtils.isEmpty(cardData.logMeta)) {
            values.put("logmeta", cardData.logMeta);
        }
        if (!TextUtils.isEmpty(cardData.impId)) {
            values.put("impid", cardData.impId);
        }
        values.put("itemid", cardData.docId);
        UserActionReporter.reportValues(3026, values);
        // The report is sent before the framework's own attach handling runs.
        super.onAttachedToWindow();
    }

    /**
     * Shared by the image, the summary and the tabs; each view's tag holds its target URL.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Views whose tag is not a String, and empty URLs, do nothing beyond closing the
            // trace.
            if (v.getTag() instanceof String) {
                String url = (String) v.getTag();
                if (TextUtils.isEmpty(url)) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                String lowerUrl = url.toLowerCase(Locale.ROOT);
                if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                    url = "http://" + url;
                }

                try {
                    // The activity is started from the application context, which Android allows
                    // only with FLAG_ACTIVITY_NEW_TASK, set below.
                    Intent intent = new Intent(HipuApplication.getInstanceApplication().getApplicationContext(), HipuWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("impid", cardData.impId);
                    intent.putExtra("logmeta", cardData.logMeta);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HipuApplication.getInstanceApplication().getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (cardData != null) {
                    ActionReporter reporter = new ActionReporter(null);
                    reporter.setItem(cardData.docId, cardData.reportSource, cardData.impId, cardData.reportTag);
                    reporter.send();
                }

                Context context = v.getContext();
                // The doc-url report needs a HipuBaseAppCompatActivity for its page enum id, so
                // other contexts skip it; the tokens come from CommonBusinessModule and the last
                // argument is empty.
                if (context != null && context instanceof HipuBaseAppCompatActivity) {
                    UserActionReporter.reportDocUrl701(((HipuBaseAppCompatActivity) context).getPageEnumid(),
                            position, cardData, CommonBusinessModule.getInstance().deviceToken,
                            CommonBusinessModule.getInstance().pushToken, "");
                }
                // This event is sent for every open that gets past the activity start.
                ReportTracker.onEvent(BaikeCardView.this.getContext(), "clickBaike");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
