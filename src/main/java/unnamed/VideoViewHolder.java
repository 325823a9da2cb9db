/*
 * Full-width card for one video in the immersive list, with top and bottom covers over the card
 * while it is not playing. bindCard fills the thumbnail, title and info part from a VideoItem.
 * setPlaying drives the covers. Clicks and touches on the covers, the play button and the title go
 * to the ImmersiveView listener, VideoPlayerManager or the detail page. Whether the covers are
 * visible is also what onClick-free paths such as animateCovers and onTouch test to decide what to
 * do.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;
import com.wellatro.news.ui.widgets.video.VideoInfoPartView;

@NBSInstrumented
public class VideoViewHolder extends CardViewHolder<NewsItem> implements View.OnClickListener, View.OnTouchListener {

    private final String className = VideoViewHolder.class.getSimpleName();
    public YdRatioImageView thumbnail;
    public VideoItem videoCard;
    private TextView titleView;
    private VideoInfoPartView infoView;
    private ImmersiveContract.ImmersiveView listener;
    private boolean videoPlaying = false;
    private FrameLayout topCover;
    public FrameLayout bottomCover;
    private View topDivider;

    public ImageView playButton;

    public ProgressBar loadProgress;

    /**
     * Also hands the host to the info part.
     */
    @Override
    public void setCard(NewsListHost card){
        super.setCard(card);
        infoView.setListView(this.card);
    }

    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbnail = (YdRatioImageView) itemView.findViewById(R.id.videoImage);
        titleView = (TextView) itemView.findViewById(R.id.videoTitle);
        titleView.setOnClickListener(this);
        infoView = (VideoInfoPartView) itemView.findViewById(R.id.video_info);
        infoView.setTextColor(itemView.getResources().getColor(R.color.yidianhao_category_name));

        playButton = (ImageView)itemView.findViewById(R.id.video_play_button);
        loadProgress = (ProgressBar)itemView.findViewById(R.id.video_load_progress);
        playButton.setOnClickListener(this);
        topDivider = itemView.findViewById(R.id.divider_top);
        // On KitKat and later, the top divider grows by the status bar height. Its parent must be
        // a LinearLayout for this cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topDivider.getLayoutParams();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            params.height += StatusBarUtil.getStatusBarHeight();
        }
        topDivider.setLayoutParams(params);
        topCover = (FrameLayout) itemView.findViewById(R.id.cover_top);
        bottomCover = (FrameLayout) itemView.findViewById(R.id.cover_bottom);
        itemView.findViewById(R.id.btnToggle).setVisibility(View.GONE);
        bottomCover.setOnClickListener(this);
        bottomCover.setOnTouchListener(this);
        topCover.setOnClickListener(this);
    }

    /**
     * Null and non-video cards are ignored, and the previously bound content stays.
     */
    public void bindCard(NewsItem card){
        if(card == null){
            return;
        }
        if(card instanceof VideoItem){
            videoCard = (VideoItem) card;
            thumbnail.setDefaultImageResId(R.drawable.list_video_empty);
            thumbnail.setLengthWidthRatio(computeRatio(videoCard));
            // Vertical videos show coverUrl, and all others show imageUrl.
            thumbnail.setImageUrl(videoCard.isVertical() ? videoCard.coverUrl : videoCard.imageUrl, 7, false);
            titleView.setText(videoCard.title);
            infoView.setCard(videoCard);
        }
    }

    /**
     * For a vertical 720 by 1280 video on a 1080-wide screen the ratio is about 1.78, or 1920 px
     * tall. If the maximum height is 1700, the ratio is capped to 1700/1080, about 1.57. A zero
     * videoWidth gives an infinite ratio, which the cap reduces to the maximum height. Other cards
     * use 0.5636.
     */
    private float computeRatio(NewsItem card){
        float ratio;
        boolean isVideo = card instanceof VideoItem;
        if(isVideo && ((VideoItem) card).isVertical()){
            VideoItem videoItem = (VideoItem) card;
            ratio = ((float) videoItem.videoHeight) / videoItem.videoWidth;
            int maxHeight = getMaxImageHeight();
            int screenWidth = ScreenUtil.getScreenWidth();
            if(ratio * screenWidth >= maxHeight){
                ratio = ((float)maxHeight) / screenWidth;
            }
        }else{
            ratio = 0.5636f;
        }
        return ratio;
    }

    /**
     * Screen height minus 128dp and the status bar.
     */
    protected int getMaxImageHeight() {
        return ScreenUtil.getScreenHeight() - ScreenUtil.dp(128.0f) - StatusBarUtil.getStatusBarHeight();
    }

    public void setDividerVisible(boolean visible){
        topDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Covers are hidden while playing and shown when stopped.
     */
    public void setPlaying(boolean playing) {
        videoPlaying = playing;
        animateCovers(!videoPlaying, 200);
    }

    public void resetInfoView() {
        infoView.refreshLikeState();
        infoView.updateCommentCount();
    }

    /**
     * Counts as visible only when both covers are visible, so with one cover showing, a show
     * request fades both in and a hide request still runs. Hiding always takes 200ms whatever
     * duration is given. The title and info part are enabled only while the covers are hidden.
     */
    public void animateCovers(boolean show, int duration) {
        if((show && areCoversVisible()) || (!show && !areCoversVisible())) {
            return;
        }
        if (show) {
            ViewAnimHelper.fadeIn(bottomCover, duration, null);
            ViewAnimHelper.fadeIn(topCover, duration, null);
        } else {
            ViewAnimHelper.fadeOutGone(bottomCover, 200, null);
            ViewAnimHelper.fadeOutGone(topCover, 200, null);
        }
        titleView.setEnabled(!show);
        infoView.setEnabled(!show);
    }

    public boolean areCoversVisible() {
        return bottomCover.getVisibility() == View.VISIBLE && topCover.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing before a card is bound. The play button acts only while playing and passes
     * false, the covers act only while not playing and pass true, and the title switches the video
     * before opening the detail page.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (videoCard == null) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        switch (view.getId()) {
            case R.id.video_play_button: {
                if(listener != null && videoPlaying){
                    listener.playVideo(itemView, videoCard, false);
                }
            }
            break;
            case R.id.cover_bottom:
            case R.id.cover_top:
            {
                if (listener != null ) {
                    if(!videoPlaying){
                        listener.playVideo(itemView, videoCard, true);
                    }
                }
            }
            break;

            case R.id.videoTitle: {
                VideoPlayerManager.getInstance().switchVideo();
                CardActionHelper.openDetail(view.getContext(), videoCard, NewsItem.ItemType.Video, card, false);
            }
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setListener(ImmersiveContract.ImmersiveView listener){
        this.listener = listener;
    }


    /**
     * Consuming ACTION_DOWN keeps the bottom cover's click from firing for that gesture. A tap on
     * the visible cover during playback therefore hides the covers and shows the controller
     * instead of calling playVideo.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN
                && videoPlaying
                && bottomCover.getVisibility() == View.VISIBLE){

            animateCovers(false, 200);
            listener.showVideoController();
            return true;
        }
        return false;
    }
}
