/*
 * Base view for feed ad cards: each bind takes a CardItem whose data is an AdView, lays out the
 * shared divider, tag, source and title views, and hands the rest to subclasses through initViews
 * and bindData. setItemData fixes the order: register with EventBus, store the item, run initViews
 * once, run refresh (download binding, then bindData), set the click listener, and finally run
 * updateViews. Because updateViews runs last, it overrides whatever bindData wrote to the same
 * views. Clicks go to one lazily made AdClickHandler per card, and download progress arrives as
 * sticky EventBus events until detach calls release.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.ad.ui.event.IBaseAdEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CardItem;
import unnamed.AdClickHandler;
import unnamed.AdView;
import unnamed.DownloadHelper;
import unnamed.DownloadProgressEvent;
import unnamed.FontScaleUtil;
import unnamed.LogUtils;
import unnamed.PlaybackController;
import unnamed.ScreenUtil;
import unnamed.ThemeManager;

/**
 * Base for feed ad cards. It binds one CardItem, routes clicks through a single AdClickHandler,
 * and takes download progress from EventBus between setItemData and detach.
 */
@NBSInstrumented
public abstract class AdBaseCardView extends YdLinearLayout implements
        View.OnClickListener {
    /**
     * Set by subclasses that have a download button; when it is null, refresh skips binding and
     * progress events are dropped.
     */
    public DownloadHelper downloadHelper;
    View divider;
    protected TextView sourceText;
    protected TextView tagText;
    protected TextView titleText;

    protected AdClickHandler trackerHelper;

    protected CardItem itemData = null;
    protected AdView adData = null;
    protected int position = 0;
    protected boolean nightMode = false;
    /**
     * Stays at 2.0 in the layout editor, where loadDisplaySettings skips the screen lookup.
     */
    protected float density = 2.0f;
    protected String pendingText = null;

    PlaybackController cardHelper = null;

    /**
     * Set by the base initViews on its first call; every subclass initViews checks it first, so
     * view lookups run once per view even across rebinds.
     */
    protected boolean viewsInitialized = false;
    Context context = null;

    protected boolean defaultTagEnabled = true;

    public AdBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadDisplaySettings();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected AdBaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadDisplaySettings();
    }

    public AdBaseCardView(Context context) {
        this(context, null);
    }

    private void loadDisplaySettings() {
        if (!this.isInEditMode()) {
            nightMode = ThemeManager.getInstance().isNightMode();
            density = ScreenUtil.getDensity();
        }
    }



    @Override
    public void onDetachedFromWindow() {
        Log.d("AdvertisementLog", this.toString() + " onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Undoes what setItemData set up, so a detached card no longer gets progress events; the
        // next setItemData registers it again.
        this.release();
    }

    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (trackerHelper != null) {
            trackerHelper.release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public void setItemData(PlaybackController cardHelper, int position, CardItem itemData, boolean isCached, boolean forcedRefresh) {
        // The check keeps a rebound card from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.cardHelper = cardHelper;
        this.position = position;

        this.itemData = itemData;

        // itemData.card must be an AdView, or the cast throws ClassCastException. A
        // null itemData throws NullPointerException.
        this.adData = (AdView) this.itemData.data;
        adData.cacheIndex = -1; //reset the cache index

        initViews();

        // refresh must follow initViews, since the subclasses' bindData uses the views found
        // there.
        refresh();
        this.setOnClickListener(this);


        // Runs after bindData, so the title, source and tag set here win over any text bindData
        // put in the same views.
        this.updateViews();
    }


    protected void initViews() {
        if (viewsInitialized) {
            return; //views were initialized already
        }
        viewsInitialized = true;

        divider = this.findViewById(R.id.middleDivider);
        tagText = (TextView) findViewById(R.id.tag);
        sourceText = (TextView)findViewById(R.id.source);
        if(sourceText != null) {
            sourceText.setTextSize(FontScaleUtil.unscaleFont(10.0f));
        }
        titleText = (TextView)findViewById(R.id.title);
    }

    protected void updateViews() {
        if (divider != null) {
            if (itemData.hideDivider) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        // The title is preferred; an empty title falls back to the summary, and with neither the
        // view is hidden.
        if (titleText != null) {
            if (!TextUtils.isEmpty(adData.title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(adData.title);
            } else if(!TextUtils.isEmpty(adData.summary)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(adData.summary);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }

        if (sourceText != null) {
            // Cleared first so a rebound card never keeps the previous ad's source; a blank source
            // such as only spaces leaves it empty.
            sourceText.setText("");
            if (!TextUtils.isEmpty(adData.source) &&
                    !TextUtils.isEmpty(adData.source.trim())) {
                sourceText.setText(adData.source);
            }
        }

        if (tagText != null) {
            // noFlag hides the tag and drops the source's left padding to 0; otherwise the padding
            // is 10 dp, e.g. 20 px at density 2.0.
            if (adData.noFlag) {
                tagText.setVisibility(View.GONE);
                if(sourceText != null){
                    sourceText.setPadding(0, sourceText.getPaddingTop(), sourceText.getPaddingRight(), sourceText.getPaddingBottom());
                }
            } else {
                tagText.setVisibility(View.VISIBLE);
                if(sourceText != null){
                    sourceText.setPadding((int)(10 * ScreenUtil.getDensity()), sourceText.getPaddingTop(), sourceText.getPaddingRight(), sourceText.getPaddingBottom());
                }
                // Flag text from the ad is styled by applyTagStyle; without it the default tag is
                // shown, unless a subclass turned defaultTagEnabled off.
                if (!TextUtils.isEmpty(adData.adsFlag)) {
                    tagText.setTextSize(FontScaleUtil.unscaleFont(8f));
                    int color = applyTagStyle();
                    tagText.setTextColor(color);
                    tagText.setText(adData.adsFlag);
                } else if (defaultTagEnabled) {
                    showDefaultTag();
                }
            }
        }
    }


    /**
     * Returns the tag color: the ad's flagColor when Color.parseColor accepts it, else the
     * ad_tag_text resource, and a parse failure is only logged. The same color becomes the 1 px
     * stroke of the tag background.
     */
    protected int applyTagStyle() {
        int color = this.getResources().getColor(R.color.ad_tag_text);
        if (!TextUtils.isEmpty(adData.flagColor)) {
            try {
                color = Color.parseColor(adData.flagColor);
            } catch (Exception e) {
                LogUtils.e2("AdvertisementLog", "Can't parse color : " + adData.flagColor + " for AdCard " + adData.toString());
            }
        }
        // mutate gives this view its own drawable state, so setting the stroke does not change
        // other views that use the same resource.
        GradientDrawable drawable = (GradientDrawable) this.getResources().getDrawable(
                R.drawable.ad_dynamic_tag).mutate();
        drawable.setStroke(1, color);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tagText.setBackground(drawable);
        } else {
            tagText.setBackgroundDrawable(drawable);
        }
        return color;
    }

    protected void refresh() {
        if (downloadHelper != null && adData != null) {
            downloadHelper.bind(adData);
        }
        //refresh data
        bindData();
    }

    abstract protected void bindData();


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.handleClick();
        NBSEventTraceEngine.onClickEventExit();
    }

    protected void handleClick() {
        if(adData == null) {
            return;
        }

        this.getTracker(adData).handle(context);
    }

    /**
     * Creates the handler on first use and afterwards updates it to the given ad, so one handler
     * serves every rebind and release can free it.
     */
    public AdClickHandler getTracker(AdView adCard) {
        if (trackerHelper == null) {
            trackerHelper = AdClickHandler.create(adCard);
        } else {
            trackerHelper.update(adCard);
        }
        return trackerHelper;
    }

    protected void loadImage(YdNetworkImageView imageView, String url, int index) {
        // Images load only while the card helper reports stopped; otherwise the view is left
        // untouched.
        if (!cardHelper.isStopped()) {
            return;
        }
        // An empty url hides the view.
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageUrl(url, index, true);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Sticky, so on registering in setItemData the card also receives the last posted sticky
     * event; delivery is on the main thread because the handler updates views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseAdEvent event) {
        if (event == null) {
            return;
        }
        if (event instanceof DownloadProgressEvent) {
            DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
            // Only progress for this card's ad, matched by aid, reaches the helper; other event
            // types and other ads are ignored.
            if (this.adData != null && this.adData.getAid() == progressEvent.aid) {
                if (downloadHelper != null) {
                    downloadHelper.updateProgress(progressEvent.progress, progressEvent.total);
                }
            }
        }
    }

    protected void showDefaultTag() {
        // Clears any flag text left from an earlier bind and swaps in the list_tag_ad background.
        tagText.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.list_tag_ad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tagText.setBackground(null);
            tagText.setBackground(drawable);
        } else {
            tagText.setBackgroundDrawable(null);
            tagText.setBackgroundDrawable(drawable);
        }
    }
}
