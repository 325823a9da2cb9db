/*
 * Lays out a video card for the news flow, replacing the base card's overlay title with its own
 * title line. It adds a source line with a badge, a tag icon or channel label, a comment count, a
 * publish time and a toggle for the feedback menu. findViews runs during construction to look up
 * these views, hide the base title and its background, and size text for narrow screens; bindData
 * fills them on each bind after the base header. Its click handler covers the title and toggle,
 * then passes every click on to the base handler. Its dislike override adds an extra report after
 * the base removal.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.BadgeDrawables;
import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.PageEnumIdProvider;
import unnamed.ReportTracker;
import unnamed.ScreenUtil;
import unnamed.TimeFormatter;
import unnamed.UserActionReporter;

@NBSInstrumented
public class VideoLiveForFlowCardView extends VideoLiveBaseCardView {

    private TextView titleText;
    private YdNetworkImageView hotFlag;
    private TextView sourceText;
    private TextView commentCount;
    private TextView timeText;
    private ImageView toggleButton;
    private TextView channelTag;

    public VideoLiveForFlowCardView(Context context) {
        super(context);
    }

    public VideoLiveForFlowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoLiveForFlowCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.card_video_live_flow, this);
    }

    @Override
    protected void bindData() {
        if (!TextUtils.isEmpty(newsData.title)) {
            titleText.setText(newsData.title);
        }
        titleText.setTextSize(HipuApplication.getInstance().getListTextSize());

        // Both views may be absent from the layout. When present, a tag icon wins over the channel
        // name, and with neither set both are hidden.
        if (hotFlag != null && channelTag != null) {
            if (!TextUtils.isEmpty(newsData.tagIconUrl)) {
                hotFlag.setVisibility(VISIBLE);
                channelTag.setVisibility(GONE);
                hotFlag.setDefaultImageResId(R.drawable.list_tag_recommend);
                hotFlag.setImageUrl(newsData.tagIconUrl, 0, true);
            } else if (!TextUtils.isEmpty(newsData.channelName)) {
                hotFlag.setVisibility(GONE);
                channelTag.setVisibility(VISIBLE);
                channelTag.setText(newsData.channelName);
            } else {
                hotFlag.setVisibility(GONE);
                channelTag.setVisibility(GONE);
            }
        }
        if (!TextUtils.isEmpty(newsData.source)) {
            sourceText.setText(newsData.source);
        }
        // The end drawable comes from the item's badge type, so it is replaced on each bind.
        sourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, BadgeDrawables.getSmallBadgeRes(newsData.badgeType), 0);

        // Reset both ways on every bind because list views are reused.
        if (cardItem.hideDivider) {
            middleDivider.setVisibility(INVISIBLE);
        } else {
            middleDivider.setVisibility(VISIBLE);
        }
        setCommentCount(commentCount, newsData.commentCount);
        // Hides the toggle when the item asks for it and shows it otherwise, so a reused view is
        // reset on every bind.
        View toggleButton = findViewById(R.id.btnToggle);
        toggleButton.setVisibility(newsData.hideToggle ? View.GONE : View.VISIBLE);

        timeText.setVisibility(VISIBLE);
        // The publish time is formatted relative to the shared cache's last save time.
        String timeTxt = TimeFormatter.formatTime(newsData.publishTime,
                getContext(), GlobalDataCache.getInstance().lastSaveTime);
        timeText.setText(timeTxt);
    }

    /**
     * Empty for zero or negative counts. Above 10000 it shows tens of thousands with one decimal,
     * e.g. 12345 becomes "1.2万评", while 10000 itself stays "10000评" and 950 becomes "950评".
     */
    protected void setCommentCount(TextView textView, int value) {
        String countText = "";
        if (value > 0) {
            if (value > 10000) {
                countText = String.format("%.1f万", (float) value / (float) 10000);
            } else {
                countText = String.valueOf(value);
            }
            countText = countText + "评";
        }
        textView.setText(countText);
    }

    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.news_title);
        titleText.setOnClickListener(this);
        hotFlag = (YdNetworkImageView) findViewById(R.id.hotFlag);
        sourceText = (TextView) findViewById(R.id.news_source);
        commentCount = (TextView) findViewById(R.id.txtCommentCount);
        timeText = (TextView) findViewById(R.id.news_time);
        toggleButton = (ImageView) findViewById(R.id.btnToggle);
        toggleButton.setOnClickListener(this);
        titleView.setVisibility(GONE);
        channelTag = (TextView) findViewById(R.id.sourceChannelTag);
        findViewById(R.id.title_background).setVisibility(View.GONE);
        // Screens narrower than 481 px get fixed smaller sizes. Wider ones pass 10 through the
        // font scale helper for the source and comment count. The title size set here is replaced
        // in bindData by the list text size.
        if (ScreenUtil.getScreenWidth() < 481) {
            titleText.setTextSize(16.5f);
            sourceText.setTextSize(11);
            commentCount.setTextSize(11);
        } else {
            float size = FontScaleUtil.unscaleFont(10);
            sourceText.setTextSize(size);
            commentCount.setTextSize(size);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.news_title:
                playFromPosition(newsData == null ? 1 : newsData.playType, newsData.fromList);
                break;
            case R.id.btnToggle:
                showMoreMenu(toggleButton.getRootView(), toggleButton);
                break;
            default:
                break;
        }
        // Runs after the local cases so taps on the base views (play button, image, overlay title)
        // still reach the base handling; the base switch ignores news_title and btnToggle.
        super.onClick(v);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDislike(boolean disliked) {
        super.onDislike(disliked);
        // The page id falls back to 0 when the context does not provide one.
        int pageEnumId = 0;
        if (getContext() instanceof PageEnumIdProvider) {
            pageEnumId = ((PageEnumIdProvider) getContext()).getPageEnumid();
        }
        ContentValues cv = new ContentValues();
        cv.put("actionSrc", "newsLisView");
        cv.put("option", "-1");
        cv.put("channelId", channelId);
        UserActionReporter.reportDocValues28(pageEnumId, newsData, cv);
        ReportTracker.deleteNews(getContext(), "newsListView");

    }
}
