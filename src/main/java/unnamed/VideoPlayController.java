/*
 * Handles playback events for a single video on top of BaseVideoController, building its main
 * panel and sub-panels from the factories. Behaviour branches on the current item's type:
 * article-embedded, ad and live items skip or alter the normal steps. An optional controller
 * listener takes over item clicks and completion, and an optional extra listener may intercept new
 * items; release clears both.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.wellatro.news.view.controller.VideoRecommendControllerView;

import java.util.List;

public class VideoPlayController extends BaseVideoController {


    private PlayerCallback.VideoControllerListener listener;
    private PlayerCallback.VideoExtraListener extraListener;


    @Override
    protected VideoControllerView createMainPanel(Activity activity, VideoInfo.VideoType type, int width, int height, PlayerCallback callback) {
        return VideoPlayerFactory.createPlayerView(activity, type, width, height, callback);
    }


    @Override
    protected List<SubPanel> createSubPanels(Activity activity, VideoInfo.VideoType type, int width, int height, PlayerCallback callback) {
        return ControllerFactory.create(activity, type, width, height, callback);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void onVideoPrepared() {
        if (!released) {
            // Records the PREPARED state on the media player unless already released.
            mediaPlayer.setPlayState(VideoPlayerManager.PlayState.PREPARED);
            log("onVideoPrepared: ");
        }
    }

    @Override
    public void onVideoStart() {
        // When offline, article-embedded types show the network error, and every other type
        // except IMMERSE is paused and stopped; online the video plays on.
        if (!released) {
            super.onVideoStart();
            if (!NetworkUtils.isConnected()) {
                VideoInfo.VideoType type=getDataItem().getType();
                if(type== VideoInfo.VideoType.ARTICLE_STICK||type== VideoInfo.VideoType.ARTICLE_SCROLL ) {
                    showNetworkError();
                }else if(type!= VideoInfo.VideoType.IMMERSE){
                    pauseByUser();
                    stopPlayback();
                }

            }
        }
    }

    @Override
    public void setExtraListener(PlayerCallback.VideoExtraListener listener) {
        this.extraListener = listener;
    }

    @Override
    public void hideVideoView() {
        if (getDataItem().getType() == VideoInfo.VideoType.ARTICLE_SCROLL) {
            pauseByUser();
            if (floatView != null) {
                floatView.setVisibility(View.GONE);
            }
        } else {
            mediaPlayer.onRelease();
        }
    }

    @Override
    public void showVideoView() {
        if (getDataItem().getType() == VideoInfo.VideoType.ARTICLE_SCROLL) {
            resumeByUser();
            if (floatView != null) {
                floatView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemChangedWithSource(VideoInfo video, String source) {
        super.onItemChangedWithSource(video, source);

    }

    @Override
    public void onVideoPause() {
        // Live items are never paused through this path.
        if (!released && !getDataItem().isLive()) {
            super.onVideoPause();
        }
    }

    /**
     * A listener, when set, takes over handling of completion; otherwise the end is told to the
     * panels and listeners and the player is released.
     */
    @Override
    public void onVideoCompleted() {
        if (!released) {
            if (listener != null) {
                listener.onItemChanged(getDataItem());
            } else {
                onPlayCompleted();
                onVideoFinished();
            }
        }
    }

    @Override
    public void setRecommendList(List<VideoInfo> relatedList) {
        // Resources are released first; then only sub-panels that are recommend views get the list
        // together with the current data.
        releaseResources();

        for (SubPanel v : subPanels) {
            if (!(v instanceof VideoRecommendControllerView)) {
                continue;
            }
            VideoRecommendControllerView videoRecommendView = (VideoRecommendControllerView) v;
            videoRecommendView.showRecommend(relatedList, getData());
        }
    }

    @Override
    public void onItemClick(VideoInfo video) {
        if (listener != null) {
            listener.onItemClick(video);
        }
    }

    @Override
    public void onVideoFinished() {
        // Releases the media player; ContinuousVideoController replaces this with its
        // end-of-playback handling.
        mediaPlayer.onRelease();
    }

    @Override
    public void onVideoRelease() {
        super.onVideoRelease();
    }


    @Override
    public void setListener(PlayerCallback.VideoControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(VideoInfo data) {

        // The type checked is that of the item already bound, not of data; for an ad type the new
        // item is played directly with no interception.
        VideoInfo.VideoType type=getDataItem().getType();
        if(type== VideoInfo.VideoType.AD_FLOW||type== VideoInfo.VideoType.AD_LARGE||type== VideoInfo.VideoType.AD_ARTICLE){
            playItem(data,true);
            return;
        }

        // Without an extra listener the item is always changed; with one, only when interceptItem
        // returns false. The video id is passed as the source.
        if(extraListener!=null){
            if(!extraListener.interceptItem(data)){
                onItemChangedWithSource(data,data.getVideoId());
            }
        }else{
            onItemChangedWithSource(data,data.getVideoId());
        }



    }

    @Override
    protected void release(final Integer reason) {
        // Listeners are dropped after the base release, so later events in this class find them
        // null.
        super.release(reason);
        listener = null;
        extraListener=null;
    }

    @Override
    protected void hideContainer() {
        // Ad types keep their container; the base hide is skipped for them.
        VideoInfo.VideoType type=getDataItem().getType();
        if(type== VideoInfo.VideoType.AD_ARTICLE||type== VideoInfo.VideoType.AD_FLOW||type== VideoInfo.VideoType.AD_LARGE){
            return;
        }
        super.hideContainer();
    }

}
