/*
 * Shows a video card with a large preview, an info panel and a row of clickable tag and keyword
 * chips. Each bind hands the item and report context to the info panel. It then rebuilds the chip
 * row by reusing, adding or hiding child TextViews, tag names first and keywords after them.
 * Tapping a chip reports it when the screen supplies a page id and opens channel content for that
 * chip. The row runs a CollapseAnimation when this card's video is the player's current one or
 * starts playing here; otherwise it is hidden with a negative bottom margin.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.widgets.video.VideoInfoPartView;

import unnamed.ChannelInfo2;
import unnamed.CollapseAnimation;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;
import unnamed.VideoPlayerManager;

public class VideoLiveWithLargeImageCardView extends VideoLiveBaseCardView {

    private VideoInfoPartView videoInfo;
    private ViewGroup tagContainer;
    /**
     * Keyword chips pass their own text as the type, and other chips pass the type stored in the
     * view tag by bindData; e.g. a chip tagged "keyword" with text "football" opens with type
     * "football". Nothing opens unless the context is an Activity.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v instanceof TextView) {
                TextView tagView = (TextView) v;
                ChannelInfo2 c = new ChannelInfo2();
                c.name = tagView.getText().toString();
                Context context = getContext();
                String type = (String) v.getTag();
                if ("keyword".equals(type)) {
                    type = tagView.getText().toString();
                }
                if (context instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportTag802(type, ((HipuBaseAppCompatActivity)activity).getPageEnumid(), 49);
                    }
                    BookedChannelContentActivity.launch(activity, c, type, 4, true, newsData.channelFromId,false, false);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public VideoLiveWithLargeImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoLiveWithLargeImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoLiveWithLargeImageCardView(Context context) {
        super(context);
    }


    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.card_video_live_large, this);
    }

    @Override
    protected void bindData() {
        videoInfo.setCard(newsData);
        videoInfo.setListView(actionListener);
        videoInfo.setReportInfo(sourceType, channelId, listType);
        // Children are reused across binds. Tag names fill slots 0 to n-1, a view is added when a
        // slot is missing, and slots past them are hidden.
        int childCount = tagContainer.getChildCount();
        int firstStartIndex = 0;
        if (newsData.tagNames != null) {
            for (int i = 0; i < newsData.tagNames.size(); i++) {
                if (i >= childCount) {
                    TextView newView = getTagView();
                    tagContainer.addView(newView);
                }
                TextView subView = (TextView) tagContainer.getChildAt(i);
                applyTagStyle(subView);
                subView.setText(newsData.tagNames.get(i));
                subView.setOnClickListener(tagClickListener);
                subView.setVisibility(VISIBLE);
                // A tag name without a matching type entry keeps whatever tag the reused view
                // already had.
                if (i < newsData.tagTypes.size()) {
                    subView.setTag(newsData.tagTypes.get(i));
                }
            }
            // Keywords start right after the tag names; when tagNames is null they start at slot
            // 0.
            firstStartIndex = newsData.tagNames.size();
            for (int i = newsData.tagNames.size(); i < childCount; i++) {
                View subView = tagContainer.getChildAt(i);
                subView.setVisibility(GONE);
            }
        }
        // Recounted because the tag loop may have added views.
        childCount = tagContainer.getChildCount();
        if (newsData.keywords != null) {
            for (int i = 0; i < newsData.keywords.size(); i++) {
                // Compares against the slots left after the tags. E.g. with 3 children and 2 tags,
                // keyword 0 reuses slot 2 and keyword 1 adds slot 3.
                if (i >= childCount - firstStartIndex) {
                    TextView newView = getTagView();
                    tagContainer.addView(newView);
                }
                TextView subView = (TextView) tagContainer.getChildAt(firstStartIndex + i);
                applyTagStyle(subView);
                subView.setText(newsData.keywords.get(i));
                subView.setOnClickListener(tagClickListener);
                subView.setVisibility(VISIBLE);
                subView.setTag("keyword");
            }
            // Hides slots past the last keyword, using the count taken before any keyword views
            // were added.
            for (int i = newsData.keywords.size() + firstStartIndex; i < childCount; i++) {
                View subView = tagContainer.getChildAt(i);
                subView.setVisibility(GONE);
            }
        }
        // Restores the row state on a reused view: the animation runs when this card holds the
        // current video, and the row is hidden otherwise.
        if (VideoPlayerManager.getInstance().isCurrentVideo(newsData.videoId)) {
            animateTagContainer();
        } else {
            hideTagContainer();
        }

    }

    @Override
    protected void findViews() {
        tagContainer = (ViewGroup) findViewById(R.id.tagContainer);
        videoInfo = (VideoInfoPartView) findViewById(R.id.video_info);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void playVideo() {
        super.playVideo();
        animateTagContainer();
    }

    private void animateTagContainer() {
        // && binds tighter than ||, so the animation runs when either list is non-empty.
        if (newsData.keywords != null && newsData.keywords.size() > 0 ||
                newsData.tagNames != null && newsData.tagNames.size() > 0) {
            CollapseAnimation ca = new CollapseAnimation(tagContainer, 300, true);
            tagContainer.startAnimation(ca);
        }
    }

    private void hideTagContainer() {
        // LayoutParams here resolves to the LinearLayout class inherited from the superclass. The
        // bottom margin is set to minus the row's configured height before the row is hidden.
        LayoutParams layoutParams = (LayoutParams) tagContainer.getLayoutParams();
        int tagHeight = getResources().getDimensionPixelSize(R.dimen.video_panel_tag_container_height);
        layoutParams.bottomMargin = -tagHeight;
        tagContainer.setVisibility(GONE);
    }

    private TextView getTagView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated against the container so it gets the container's layout params, but not
        // attached; bindData adds it.
        return (TextView) inflater.inflate(R.layout.video_tag_view, tagContainer, false);
    }

    /**
     * Chosen per bind from the current theme, so reused chips follow a night mode change.
     */
    private void applyTagStyle(TextView tagView) {
        if (ThemeManager.getInstance().isNightMode()) {
            tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_tag_selector_nt));
            tagView.setTextColor(getResources().getColor(R.color.video_tag_text_nt));
        } else {
            tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_tag_selector));
            tagView.setTextColor(getResources().getColor(R.color.video_tag_text));
        }
    }

    public void hideTopDivider(){
        findViewById(R.id.item_divider_top).setVisibility(View.GONE);
    }
    public void showTopDivider() { findViewById(R.id.item_divider_top).setVisibility(View.VISIBLE); }

}
