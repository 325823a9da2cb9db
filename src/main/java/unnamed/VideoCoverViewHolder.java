/*
 * Shows a video's cover image in a list row and starts playback over it. bind picks the cover URL,
 * sets the image's height-to-width ratio and posts a delayed playVideo. playVideo hands the cover
 * view, the play button and the cover's measured size to the shared VideoPlayerManager. A click on
 * the play button calls playVideo again.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;

@NBSInstrumented
public class VideoCoverViewHolder extends BaseVideoViewHolder implements View.OnClickListener {

    private VideoItem video = null;

    private YdRatioImageView coverImage;
    private ProgressBar loadProgress;
    private ImageView playButton;

    private String tag = null;

    public VideoCoverViewHolder(View itemView) {
        super(itemView);
        coverImage = (YdRatioImageView) itemView.findViewById(R.id.large_image);
        loadProgress = (ProgressBar) itemView.findViewById(R.id.video_load_progress);
        playButton = (ImageView) itemView.findViewById(R.id.video_play_button);
    }

    public void bind(VideoItem video, String tag) {
        this.video = video;
        // The separate videoImage is used only when the item knows its video size; otherwise the
        // general image URL is used.
        String imageUrl = video.hasVideoSize() ? video.videoImage : video.image;
        coverImage.setImageUrl(imageUrl, 6, false);
        playButton.setOnClickListener(this);
        coverImage.setLengthWidthRatio(computeRatio(this.video));
        this.tag = tag;

        // Start playback shortly after binding
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 200);
    }

    /**
     * Returns height divided by width. It falls back to 0.5636 unless the item is a VideoItem with
     * a known size. For a 720×1280 portrait video the ratio is 1.778; on a 1080 px wide screen
     * that gives a 1920 px height. If the usable height is 1704, the ratio is capped to 1704/1080
     * ≈ 1.578. A 1280×720 video gives 0.5625, or 607.5 px high, and stays uncapped.
     */
    private float computeRatio(NewsItem item) {
        float ratio = 0.5636f;
        if (item instanceof VideoItem && ((VideoItem) item).hasVideoSize()) {
            VideoItem videoItem = (VideoItem) item;
            ratio = (float) videoItem.videoHeight / (float) videoItem.videoWidth;
            int width = getImageWidth();
            int screenWidth = ScreenUtil.getScreenWidth();
            if (screenWidth * ratio >= width) {
                ratio = (float) width / (float) screenWidth;
            }
        }
        return ratio;
    }

    protected int getImageWidth() {
        // Returns the screen height minus 48 dp and the status bar height. computeRatio uses it as
        // the tallest the cover may get.
        return ScreenUtil.getScreenHeight() - ScreenUtil.dip2px(48F) - StatusBarUtil.getStatusBarHeight();
    }

    public void playVideo() {
        // Does nothing until bind has stored a video. This matters because the delayed Runnable or
        // a click can arrive before that.
        if (video != null) {
            VideoInfo info = NewsListFactory.createVideoInfo(video, VideoInfo.VideoType.ARTICLE_SCROLL);
            VideoPlayerManager playerManager = VideoPlayerManager.getInstance();
            playerManager.resumeOrStartVideo((Activity) itemView.getContext(),
                    coverImage, playButton, coverImage.getMeasuredWidth(), coverImage.getMeasuredHeight(), info);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.video_play_button:
                playVideo();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
