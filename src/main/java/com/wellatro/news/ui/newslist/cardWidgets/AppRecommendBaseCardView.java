/*
 * Base for recommendation cards bound to an AppCard. The constructor inflates the subclass layout
 * when given an Activity context. setItemData then looks up the shared views once and binds the
 * image, title and summary before calling the subclass hooks for card content and the action
 * button. A tap on btn_append reports the card with a page tag that depends on whether the user
 * has already visited the item, then opens that item's group in NavibarHomeActivity.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.AppCard;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.ThemeManager;
import unnamed.ToastUtils;

@NBSInstrumented
public abstract class AppRecommendBaseCardView extends RelativeLayout implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected Activity activity;
    /**
     * Holds the host passed to setItemData, not a news item.
     */
    protected NewsListHost item = null;
    /**
     * Recomputed on each append tap before reporting.
     */
    protected String pageTag = "appcard";
    protected AppCard appInfo = null;
    protected CardItem cardItem = null;
    protected boolean nightMode = false;

    /**
     * Makes the view lookups and bindSubViews run once per view instance, even when the view is
     * rebound.
     */
    protected boolean initialized = false;
    protected YdRoundedImageView appImage = null;
    protected TextView appName = null;
    protected TextView describeText = null;
    private View middleDivider = null;
    public int viewType = 47;

    public AppRecommendBaseCardView(Context context) {
        this(context, null);
    }

    public AppRecommendBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppRecommendBaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    /**
     * inflateLayout runs here during the constructor, before subclass field initializers, so
     * subclass versions must use only inflater and this view.
     */
    public void initContext(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
            nightMode = ThemeManager.getInstance().isNightMode();
            inflater = LayoutInflater.from(context);
            inflateLayout();
        }
    }


    /**
     * The card and host are stored even for non-AppCard data, but binding is then skipped and the
     * previous appInfo and views stay as they were.
     */
    public void setItemData(NewsListHost host, CardItem cardItem) {
        this.cardItem = cardItem;
        NewsItem item = cardItem.data;
        this.item = host;
        if (item == null || !(item instanceof AppCard)) {
            return;
        }
        appInfo = (AppCard) item;
        initViews();
        bindData();
    }

    /**
     * bindSubViews runs after the shared views are found, so subclasses can rely on them being
     * set.
     */
    private void initViews() {
        if (!initialized) {
            initialized = true;
            appImage = (YdRoundedImageView) findViewById(R.id.app_image);
            appName = (TextView) findViewById(R.id.app_name);
            describeText = (TextView) findViewById(R.id.describe);
            middleDivider = findViewById(R.id.middleDivider);
            bindSubViews();
        }
    }

    private void bindData() {
        loadImage();
        bindText();
    }

    /**
     * The last card in a list keeps the divider's space but hides it; an empty image URL shows the
     * placeholder instead of loading.
     */
    private void loadImage() {
        if (middleDivider != null) {
            if (cardItem.isLast) {
                middleDivider.setVisibility(View.INVISIBLE);
            } else {
                middleDivider.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils.isEmpty(appInfo.imageUrl)) {
            appImage.setDefaultImageResId(R.drawable.article_placeholder);
        } else {
            // Same "http:" rule as elsewhere: only that prefix passes true.
            if (appInfo.imageUrl.startsWith("http:")) {
                appImage.setImageUrl(appInfo.imageUrl, 3, true);
            } else {
                appImage.setImageUrl(appInfo.imageUrl, 3, false);
            }
        }
    }

    /**
     * Empty title or summary becomes INVISIBLE so the row height stays fixed; the subclass content
     * and button state are bound after the text.
     */
    private void bindText() {
        if (TextUtils.isEmpty(appInfo.title)) {
            appName.setVisibility(View.INVISIBLE);
        } else {
            appName.setVisibility(View.VISIBLE);
            appName.setText(appInfo.title);
        }

        if (TextUtils.isEmpty(appInfo.summary)) {
            describeText.setVisibility(View.INVISIBLE);
        } else {
            describeText.setVisibility(View.VISIBLE);
            describeText.setText(appInfo.summary);
        }
        bindCardContent();
        updateActionButton();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Each early return also calls onClickEventExit so the trace calls stay paired.
        if (appImage == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (v.getId() != R.id.btn_append) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (appInfo == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        //如果已开通，TAG改为appcard_view
        if (GlobalDataCache.getInstance().getUserData().hasVisited(appInfo.itemId) != null) pageTag = "appcard_view";
        else
            pageTag = "appcard";
        ActionReporter report = new ActionReporter(null);
        report.report(appInfo.itemId, pageTag, appInfo.impId, appInfo.logMeta);
        report.send();

        if (activity instanceof Activity) {
            NavibarHomeActivity.launchToGroup(activity, appInfo.itemId, null, false);
            NBSEventTraceEngine.onClickEventExit();
            return;
        } else {
            ToastUtils.showToast(activity.getString(R.string.app_recommend_goto_homepage), true);
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
    }

    /**
     * Called from the constructor; must inflate the subclass layout into this view.
     */
    public abstract void inflateLayout();

    /**
     * Called once, on the first bind, after the shared views are found.
     */
    public abstract void bindSubViews();

    /**
     * Called on every bind, after title and summary.
     */
    public abstract void bindCardContent();

    /**
     * Called on every bind, after bindCardContent.
     */
    public abstract void updateActionButton();
}
