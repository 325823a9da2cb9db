/*
 * Renders a video feed row: title, recommend or source tag, comment count, publish time, and a
 * large thumbnail with an optional duration label. Taps on the play button, image, video title or
 * row area all go to the presenter. The constructor first runs initViews, which finds the image,
 * play button, duration and progress views and registers their click listeners. It then finds the
 * text views and sizes them by screen width. refreshViews reads the base class's item, fills the
 * text views, and ends with bindVideoDetails for the image and duration.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class VideoLiveHolder extends BaseNewsHolder {
    protected View titleBackground;
    protected YdNetworkImageView largeImage;
    protected ImageView playButton;
    protected TextView durationView;
    protected ProgressBar progressBar;

    protected NewsListHost videoInfo = null;
    protected int displayMode = 0;
    protected int displayType = 1;
    protected String channelType = null;
    protected String defaultChannel = "videolive";

    protected boolean isLive = false;
    protected boolean isFlagged = false;
    protected boolean isSelected = false;

    protected View liveItem = null;

    /**
     * This class keeps its own titleView, found from news_title, and every title update below goes
     * to it.
     */
    private TextView titleView;
    private YdNetworkImageView hotFlagView;
    private TextView sourceView;
    private TextView commentCountView;
    private TextView timeView;
    private ImageView toggleView;
    protected TextView videoTitleView;
    private TextView sourceTagView;

    public VideoLiveHolder(View view) {
        super(view);
        initViews();
        titleView = (TextView) findView(R.id.news_title);
        hotFlagView = (YdNetworkImageView) findView(R.id.hotFlag);
        sourceView = (TextView) findView(R.id.news_source);
        commentCountView = (TextView) findView(R.id.txtCommentCount);
        timeView = (TextView) findView(R.id.news_time);
        toggleView = (ImageView) findView(R.id.btnToggle);
        // The video title view was already found in initViews; here it is looked up again from the
        // same id.
        videoTitleView = (TextView) findView(com.wellatro.ad.R.id.video_title);
        sourceTagView = (TextView) findView(R.id.sourceChannelTag);
        // The title background is hidden right after initViews attached its layout listener; that
        // listener still resizes it on the first layout.
        findView(R.id.title_background).setVisibility(View.GONE);
        liveItem = findView(R.id.channel_video_live_item);
        liveItem.setOnClickListener(this);
        // Widths below 481, as reported by ScreenUtil.getScreenWidth, get fixed sizes for title,
        // source and comment count. Wider screens size only source and comment count, from
        // FontScaleUtil.unscaleFont(10f). The title size set here lasts only until refreshViews,
        // which always resets it from the list text size.
        if (ScreenUtil.getScreenWidth() < 481) {
            titleView.setTextSize(16.5f);
            sourceView.setTextSize(11f);
            commentCountView.setTextSize(11f);
        } else {
            float holderTextSize = FontScaleUtil.unscaleFont(10f);
            sourceView.setTextSize(holderTextSize);
            commentCountView.setTextSize(holderTextSize);
        }
    }

    @Override
    public void bind(FeedItemWrapper item) {
        super.bind(item);
    }

    @Override
    public void refreshViews() {
        // An empty title leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        }
        // Visited state is looked up by the original id when the item has one, and by docId
        // otherwise.
        boolean visited = GlobalDataCache.getInstance().hasVisited(item.hasOriginalId() ? item.getOriginalId() : item.docId);
        setVisitedState(titleView, visited);
        videoTitleView.setVisibility(View.GONE);
        toggleView.setVisibility(View.GONE);
        titleView.setTextSize(HipuApplication.getInstance().getListTextSize());
        // The tag block runs only when both tag views exist. A recommend tag takes priority over
        // the source name, and with neither, both views are hidden.
        if(hotFlagView != null && sourceTagView != null) {
            if(!TextUtils.isEmpty(item.recommendTag)) {
                hotFlagView.setVisibility(View.VISIBLE);
                sourceTagView.setVisibility(View.GONE);
                hotFlagView.setDefaultImageResId(R.drawable.list_tag_recommend);
                hotFlagView.setImageUrl(item.recommendTag, 0, true);
            }
            else if(!TextUtils.isEmpty(item.source))
            {
                hotFlagView.setVisibility(View.GONE);
                sourceTagView.setVisibility(View.VISIBLE);
                sourceTagView.setText(item.source);
            }
            else
            {
                hotFlagView.setVisibility(View.GONE);
                sourceTagView.setVisibility(View.GONE);
            }
        }
        setCommentCount(commentCountView, item.commentCount);
        toggleView.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        // The publish time is formatted by TimeFormatter against the cache's lastSaveTime.
        timeView.setText(TimeFormatter.formatTime(item.publishTime, context, GlobalDataCache.getInstance().lastSaveTime));
        bindVideoDetails();
    }

    private void bindVideoDetails()
    {
        // With no thumbnail the image is hidden.
        if (!TextUtils.isEmpty(item.thumbnailUrl))
        {
            largeImage.setVisibility(View.VISIBLE);
            largeImage.setImageUrl(item.thumbnailUrl, 7, false);
        }
        else
        {
            largeImage.setVisibility(View.GONE);
        }

        videoTitleView.setTextSize(HipuApplication.getInstance().getListTextSize());

        if (!TextUtils.isEmpty(item.title))
            videoTitleView.setText(item.title);

        // Duration starts hidden, so items other than WeMediaItem, and WeMediaItems whose duration
        // formats to an empty string, never show a label left from a previous bind.
        durationView.setVisibility(View.GONE);
        if(item instanceof WeMediaItem)
        {
            WeMediaItem wmItem = (WeMediaItem) item;
            String duration = TimeFormatter.formatDuration(wmItem.videoDuration);

            if (!TextUtils.isEmpty(duration)) {
                durationView.setText(duration);
                durationView.setVisibility(View.VISIBLE);
                durationView.setBackgroundResource(R.drawable.pic_number_bg);
            } else {
                durationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts above 10000 are shown in units of 万 with one decimal, so 12345 gives "1.2万评", while
     * 10000 itself gives "10000评". Zero or negative counts clear the text.
     */
    protected void setCommentCount(TextView commentCountView, int count) {
        if (count > 0) {
            String numText = count > 10000 ? String.format("%.1f万", count / 10000.0f) : String.valueOf(count);
            commentCountView.setText(numText + "评");
        } else {
            commentCountView.setText("");
        }
    }

    private void initViews() {
        videoTitleView = (TextView) findView(com.wellatro.ad.R.id.video_title);
        videoTitleView.setOnClickListener(this);
        largeImage = (YdNetworkImageView) findView(R.id.large_image);
        largeImage.setOnClickListener(this);
        playButton = (ImageView) findView(R.id.video_play_button);
        durationView = (TextView) findView(R.id.video_duration);
        progressBar = (ProgressBar) findView(R.id.video_load_progress);
        playButton.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
        titleBackground = findView(R.id.title_background);
        //此处用于设置蒙板的高度为图片高度的35%
        titleBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = titleBackground.getLayoutParams();
                // With a 400-pixel-high image the background becomes 140 pixels; the cast
                // truncates, so a height of 333 gives 116.
                layoutParams.height = (int)(largeImage.getHeight()*0.35);
                titleBackground.setLayoutParams(layoutParams);
                // The listener removes itself after its first call, so later layout passes do not
                // resize the background again. removeOnGlobalLayoutListener exists from Jelly Bean
                // (API 16); older versions need the deprecated removeGlobalOnLayoutListener.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    titleBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    titleBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The base onClick runs first here, before the id switch, for every clicked view.
        super.onClick(view);
        // All four clickable areas lead to the same presenter.onChannelClick call.
        switch (view.getId()) {
            case R.id.video_play_button:
                presenter.onChannelClick();
                break;
            case R.id.large_image:
                presenter.onChannelClick();
                break;
            case com.wellatro.ad.R.id.video_title:
                presenter.onChannelClick();
                break;
            case R.id.channel_video_live_item:
                presenter.onChannelClick();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
