/*
 * Renders a Weibo post card that shows an author, a date, optional text and up to three images,
 * and opens the post's URL when tapped. setItemData stores the item, binds the child views once,
 * then refreshes them. The whole card is its own click listener. onClick reports the tap, opens
 * the URL in HipuWebViewActivity and logs a tracking event.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.ActionReporter;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.WeiboCardItem;
import unnamed.FontScaleUtil;
import unnamed.ThemeManager;

@NBSInstrumented
public class WeiboCardView extends YdLinearLayout implements View.OnClickListener{

    /**
     * Guards bindViews so that lookups, the title size setting and listener setup happen once per
     * instance.
     */
    public boolean initialized = false;
    private WeiboCardItem itemData = null;

    //views
    YdNetworkImageView profileImage = null;
    View lineView = null;
    YdNetworkImageView[] newsImages = new YdNetworkImageView[3];
    /**
     * Kept in parallel with newsImages: slot i is looked up by newsImageIds[i].
     */
    int[] newsImageIds = new int[]{R.id.news_img1, R.id.news_img2, R.id.news_img3};
    TextView nameText = null;
    TextView dateText = null;
    TextView contentText = null;
    RelativeLayout seeMoreLayout = null;
    public int sourceType = 39;
    public WeiboCardView(Context context) {
        this(context, null);
    }

    public WeiboCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeiboCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.weibo_card, this);
    }

    /**
     * The title text size is the list text size minus 3, passed through FontScaleUtil.unscaleFont
     * and applied in sp.
     */
    private void bindViews() {
        if (!initialized) {
            initialized = true;
            ((TextView)findViewById(R.id.weibo_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, FontScaleUtil.unscaleFont(HipuApplication.getInstance().getListTextSize() - 3));
            contentText = (TextView) findViewById(R.id.txt_content);
            dateText = (TextView) findViewById(R.id.date);
            nameText = (TextView) findViewById(R.id.person_name);
            lineView = findViewById(R.id.img_line);
            profileImage = (YdNetworkImageView) findViewById(R.id.profile_img);
            seeMoreLayout = (RelativeLayout) findViewById(R.id.seemore);
            for(int i=0;i<3;i++) {
                newsImages[i] = (YdNetworkImageView) findViewById(newsImageIds[i]);
            }
            // The listener is set on the whole card, so a tap anywhere on it reaches onClick.
            setOnClickListener(this);
        }
    }

    /**
     * data must be a WeiboCardItem or null, because the cast is not checked; null makes
     * updateViews return early.
     */
    public void setItemData(NewsItem data) {
        itemData = (WeiboCardItem) data;
        bindViews();
        updateViews();
    }

    private void updateViews() {
        if (itemData == null) {
            return;
        }
        if(TextUtils.isEmpty(itemData.content)) {
            // Content that is hidden here is shown again by the other branch.
            contentText.setVisibility(GONE);
        }else {
            contentText.setVisibility(VISIBLE);
            contentText.setText(itemData.content);
            // The single-argument setTextSize applies the list text size in sp, the same unit used
            // for the title.
            contentText.setTextSize(HipuApplication.getInstance().getListTextSize());
        }
        nameText.setText(itemData.userName);
        dateText.setText(itemData.date);
        // The default image is set first, so the placeholder shows while the profile URL loads,
        // and it stays when there is no URL.
        profileImage.setDefaultImageResId(R.drawable.weibo_card_default_profile);
        if (!TextUtils.isEmpty(itemData.profileImageUrl)) {
            profileImage.setImageUrl(itemData.profileImageUrl, 4, false);
        }

        // imageUrls must be non-null, because size() is called on it directly.
        int newsImgCount = itemData.imageUrls.size();
        lineView.setVisibility(newsImgCount == 0 ? View.GONE : View.VISIBLE);
        for(int i=0;i<3;i++) {
            // Without images, the divider and every image view are hidden.
            if(newsImgCount == 0) {
                newsImages[i].setVisibility(View.GONE);
                continue;
            }
            // With two images, slots 0 and 1 load them and slot 2 becomes INVISIBLE rather than
            // GONE, so the row keeps its spacing; with four or more URLs, only the first three are
            // shown.
            if(i < newsImgCount) {
                newsImages[i].setVisibility(View.VISIBLE);
                // The placeholder follows the current theme, which is checked on each update
                // rather than once at construction.
                if (ThemeManager.getInstance().isNightMode()) {
                    newsImages[i].setDefaultImageResId(R.drawable.article_placeholder_nt);
                } else {
                    newsImages[i].setDefaultImageResId(R.drawable.article_placeholder);
                }
                newsImages[i].setImageUrl(itemData.imageUrls.get(i), 3, false);
            } else {
                newsImages[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // itemData must already be set, or this dereference fails; an empty url makes the tap do
        // nothing.
        if (TextUtils.isEmpty(itemData.url)) {
            NBSEventTraceEngine.onClickEventExit();
            return;//donothing
        }
        Context context = view.getContext();

        // The 701 entity report is sent only when the context is a HipuBaseAppCompatActivity,
        // which supplies the page id.
        if (context instanceof HipuBaseAppCompatActivity) {
            UserActionReporter.reportEntity701(((HipuBaseAppCompatActivity) context).getPageEnumid(), 39,null);
        }
        ActionReporter reporter = new ActionReporter(null);
        reporter.setDocInfo(itemData.docId,itemData.cType,itemData.impId,itemData.pageId);
        reporter.dispatch();
        HipuWebViewActivity.launchActivity(getContext(), itemData.url, itemData.impId,
            itemData.logMeta);
        ContentValues values = new ContentValues();
        values.put("docId", itemData.docId);
        values.put("userName", itemData.userName);
        values.put("logmeta", itemData.logMeta);
        values.put("impid", itemData.impId);
        values.put("itemid", itemData.docId);
        ReportTracker.onEvent(getContext(), "clickWeiboCard");
        NBSEventTraceEngine.onClickEventExit();
    }
}
