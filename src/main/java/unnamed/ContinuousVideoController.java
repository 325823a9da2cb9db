/*
 * Drives a player that moves through a chain of videos: the current item's related list is a queue
 * of upcoming videos, and the data provider's video list is a history that playPrevious takes from
 * the end of. Each action updates the controller's flags, then calls the matching method on every
 * VideoPlaylistView among the sub-panels, then the optional Callback. The finished flag, set when
 * a video ends while online, switches refreshViews and initViews into end-of-playback mode until
 * reset clears it. The auto play switch is a static field, so all instances share it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

public class ContinuousVideoController extends VideoPlayController implements ContinuousPlayerCallback {
    /**
     * Static, so toggling or disabling auto play on one controller changes it for every instance
     * in the process.
     */
    private static boolean autoPlayEnabled=true;
    /**
     * Set through setAutoPlay and passed to the panels' button state in startDelayedPlay.
     */
    private boolean supportAutoPlay = true;
    /**
     * Cleared when no next item exists, on cancel, or when finished with an empty related list;
     * set again by reset, an online prepareNext, or setPlayable(true).
     */
    private boolean playable = true;
    private boolean favorite = false;

    /**
     * True from the first initViews until the next releaseViews; it keeps initViews from filling
     * the list twice and lets releaseViews run only after a setup.
     */
    private boolean initialized = false;
    private Callback callback;

    // auto play is switched on and the current item may still be followed by the next one
    public boolean pausePlayback() {
        return autoPlayEnabled && playable;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Also used by playPrevious to report the item it steps back to, before that item becomes
     * current.
     */
    public void onItemFinished(VideoInfo video) {

        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onItemPlayed(video);
            }
        }
        if (callback != null) {
            callback.onItemChanged(video);
        }
    }

    @Override
    public void onPlayStateChanged() {
        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onItemChecked(getData(), pausePlayback());
            }
        }

        if (callback != null) {
            callback.onItemChangedWithFlag(getData(),pausePlayback());
        }
    }

    @Override
    public void onVideoPlay() {
        // playNext runs first, so getData() below already returns the new current item; with no
        // related video left it is still the old one and playback has been stopped.
        playNext();
        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onItemRemoved(getData());
            }
        }
        if (callback != null) {
            callback.onItemClick(getData());
        }
    }

    @Override
    public void onVideoPauseAll() {
        // Same advance as onVideoPlay, but reported to the panels as a selection and to the
        // callback as a finished item.
        playNext();
        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onItemSelected(getData());
            }
        }
        if (callback != null) {
            callback.onItemFinished(getData());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onLoadFinished();
            }
        }
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onVideoStopped() {
        // initViews does nothing after release or once initialized, so the callback is told to
        // play even when no views were rebuilt.
        initViews();
        if (callback != null) {
            callback.onPlay();
        }
    }

    @Override
    public void onNextItem(VideoInfo item) {
        // The item being left is added to the list returned by getVideos(), so playPrevious can
        // return to it; the chosen item becomes current without being removed from any related
        // list.
        VideoInfo oldItem = getData();
        dataProvider.getVideos().add(oldItem);
        dataProvider.setCurrentVideo(item);
        prepareNext(item);
        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onItemClicked(item);
            }
        }
        if (callback != null) {
            callback.onItemSelected(item);
        }
    }

    @Override
    public void toggleAutoPlay() {
        // Panels are updated before the callback gets the new value together with whether the
        // player manager is active.
        autoPlayEnabled = !autoPlayEnabled;
        hideControl();
        refreshViews();
        if(callback!=null){
             callback.onPlayStateChanged(autoPlayEnabled,VideoPlayerManager.getInstance().isActive());
        }

    }

    private void hideControl() {
        // With auto play on, each playlist panel gets switchVideo, otherwise isLocked.
        if (autoPlayEnabled) {
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                    playlistView.switchVideo();
                }
            }
        } else {
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                    playlistView.isLocked();
                }
            }
        }
    }

    /**
     * Stores the state and redraws the favorite buttons at once; onFavoriteClick() then reports
     * this stored value.
     */
    public void setFavoriteState(boolean isFavorite) {
        this.favorite = isFavorite;
        showContainer();
    }

    @Override
    public void onFavoriteClick() {
        // favorite is not flipped here; only setFavoriteState changes it.
        showContainer();
        if (callback != null) {
            callback.onFavorite(getData(),favorite);
        }
    }

    private void showContainer() {
        if (favorite) {
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                    playlistView.setFavorite();
                }
            }
        } else {
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                    playlistView.setUnFavorite();
                }
            }
        }
    }

    @Override
    public void onCancelClick() {
        // Clearing playable first makes pausePlayback() return false for the list shown below.
        playable = false;
        for (SubPanel subPanel : subPanels) {
            if (subPanel instanceof VideoPlaylistView) {
                VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                playlistView.onCancel(getData(),autoPlayEnabled,finished);
            }
        }

        // The favorite list, with the related queue and the history, is shown again only when the
        // video has already finished.
        if(finished){
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                    playlistView.showFavoriteList(userPaused,mediaPlayer.isFloatMode(), pausePlayback(),getDataItem().getRelatedVideos(), dataProvider.getVideos());
                }
            }
        }
        if(callback!=null){
            callback.onCancel(getData());
        }
    }

    public void setPlayable(boolean playable) {

        // Acts only on a real change, so repeated calls with the same value cause no redraw.
        if (this.playable != playable) {
            this.playable = playable;
            hideControl();
            refreshViews();
        }
    }

    @Override
    public void setAutoPlay(boolean supportAutoPlay) {
        this.supportAutoPlay = supportAutoPlay;
        // Turning support off also turns off the shared auto play flag; turning it back on does
        // not re-enable it.
        if (!supportAutoPlay) {
            autoPlayEnabled = false;
        }
    }

    public void prepareNext(VideoInfo item) {
        // Offline, playback is stopped and onVideoStart runs, which in VideoPlayController shows
        // the network error or pauses depending on the item type; online, the controller is marked
        // playable again.
        if (!NetworkUtils.isConnected()) {
            stopPlayback();
            onVideoStart();
        } else {
            playable = true;
        }
    }

    public void setItemList(List<VideoInfo> listVideo) {
        // Ignored once released; the list becomes the current item's related videos, which
        // playNext consumes from the front.
        if (!released) {
            getDataItem().setRelatedVideos(listVideo);
        }
    }

    public void playNext() {
        if (!released) {

            VideoInfo item = getData();
            // No related video left: playable is cleared, the controller is dismissed, playback
            // stops and the panels show their controls at once.
            if (isEmpty(item.getRelatedVideos())) {
                playable = false;
                setDismissed(true);
                stopPlayback();

                for (SubPanel subPanel : subPanels) {
                    if (subPanel instanceof VideoPlaylistView) {
                        VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                        playlistView.showControlsInstant();
                    }
                }
            } else {
                // Example: current A with related [B, C]; A is added to the history, B is removed
                // from A's list and becomes current, leaving A's related list as [C].
                dataProvider.addVideo(item);
                item = item.getRelatedVideos().remove(0);
                dataProvider.setCurrentVideo(item);
                dataProvider.setVideos(dataProvider.getVideos());

                prepareNext(getData());
            }
        }

    }


    @Override
    public void playPrevious() {
        VideoInfo item = null;
        // With history [A, B] and current C, B is removed, reported through onItemFinished and
        // made current; the item being left is not added to any list here. An empty or null
        // history changes nothing.
        if (!isEmpty(dataProvider.getVideos())) {
            item = dataProvider.getVideos().remove(dataProvider.getVideos().size() - 1);
            onItemFinished(item);
        }
        if (item != null) {
            dataProvider.setCurrentVideo(item);

            prepareNext(getData());
        }

    }

    /**
     * Treats null the same as an empty list.
     */
    private boolean isEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    @Override
    protected VideoControllerView createMainPanel(Activity activity, VideoInfo.VideoType type, int screenWidth, int screenHeight, PlayerCallback callback) {
        return VideoPlayerFactory.createPlayerView(activity, type, screenWidth, screenHeight, callback);
    }

    @Override
    protected List<SubPanel> createSubPanels(Activity activity, VideoInfo.VideoType type, int screenWidth, int screenHeight, PlayerCallback callback) {
        return ControllerFactory.create(activity, type, screenWidth, screenHeight, callback);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    public void initViews() {
        if (!released) {
            // After a finished video playable is forced off, which also redraws through
            // setPlayable if it was on.
            if (finished) {
                setPlayable(false);
            }
            if (!initialized) {
                // Panels are enabled only while the video has not finished; each playlist panel is
                // filled with the current item's related videos.
                for (SubPanel subPanel : subPanels) {
                    if (!finished) {
                        subPanel.setEnabled(true);
                    }
                    if (subPanel instanceof VideoPlaylistView) {
                        VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                        playlistView.showItems(getDataItem().getRelatedVideos());
                    }
                }
                initialized = true;
            }
        }
    }

    @Override
    public void releaseViews() {
        if (!released
                && initialized) {
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                    playlistView.onDataChanged();
                }
            }
            // Cleared before startDelayedPlay, which calls releaseViews again on success; that
            // nested call then returns at once instead of looping.
            initialized = false;
            if (!finished) {
                // No delayed play is scheduled once the video has finished.
                startDelayedPlay(3000);
            }
        }
    }

    @Override
    public void hideVideoView() {
        // Scroll-in-article videos are only paused and their float view hidden; any other type
        // releases the media player.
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
        // Only scroll-in-article videos are resumed; other types, released by hideVideoView, are
        // left as they are.
        if (getDataItem().getType() == VideoInfo.VideoType.ARTICLE_SCROLL) {
            resumeByUser();
            if (floatView != null) {
                floatView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshViews() {
        if (!released) {
            // Does nothing until the video has finished; an empty related list then also clears
            // playable, so the list is drawn with pausePlayback() false.
            if (finished) {
                if (isEmpty(getDataItem().getRelatedVideos())) {
                    playable = false;
                }
                for (SubPanel subPanel : subPanels) {
                    if (subPanel instanceof VideoPlaylistView) {
                        VideoPlaylistView playlistView = (VideoPlaylistView) subPanel;
                        playlistView.showFavoriteList(userPaused,mediaPlayer.isFloatMode(), pausePlayback(),getDataItem().getRelatedVideos(), dataProvider.getVideos());
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Both flags return to their start values, so initViews and refreshViews treat the next
        // video as unfinished and playable.
        finished = false;
        playable = true;
    }

    @Override
    public boolean startDelayedPlay(int delay) {
        // Panel buttons are updated and views released only when the base controller accepts the
        // delay; otherwise false is returned and nothing changes here.
        if (!released && super.startDelayedPlay(delay)) {
            for (SubPanel subPanel : subPanels) {
                if (subPanel instanceof VideoPlaylistView) {
                    VideoPlaylistView videoPlaylistView = (VideoPlaylistView) subPanel;
                    videoPlaylistView.setButtonsState(mediaPlayer.isFloatMode(),isCompleted(),autoPlayEnabled,supportAutoPlay);
                }
            }
            releaseViews();
            return true;
        }
        return false;
    }

    @Override
    public void onVideoFinished() {
        if (!released) {
            // Offline, only the network error is shown and finished stays unset.
            if (!NetworkUtils.isConnected()) {
                showNetworkError();
            } else {
                if (getDataItem().getType() == VideoInfo.VideoType.ARTICLE_SCROLL) {
                    stopPlayback();
                }
                pauseByUser();
                // Set before the panels are reset and listeners told, so refreshViews at the end
                // shows the end-of-playback list; the media player itself is not released here.
                finished = true;
                mainPanel.onVideoReset(getDataItem());
                for (SubPanel view : subPanels) {
                    view.onVideoReset(getDataItem());
                }
                // The primary listener is told before the listener list.
                if (primaryListener != null) {
                    primaryListener.onPlayFinish(getDataItem());
                }
                if (listeners != null) {
                    for (PlayerCallback.PlayerEventListener l : listeners) {
                        l.onPlayFinish(getDataItem());
                    }
                }
                refreshViews();
            }
        }
    }

    @Override
    public void enterFullscreen() {
        if (!released) {
            super.enterFullscreen();
            refreshViews();
        }
    }

    @Override
    public void exitFullscreen() {
        if (!released) {
            super.exitFullscreen();
            // releaseViews runs before refreshViews and may schedule a delayed play when the video
            // has not finished.
            releaseViews();
            refreshViews();
        }
    }
}
