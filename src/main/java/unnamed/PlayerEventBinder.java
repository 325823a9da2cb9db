/*
 * Static helpers that attach listeners to a presenter. One keeps a wake lock held through
 * VideoPlayerManager while a video plays, one mirrors full screen into the activity window, and
 * one sends certain videos through a URL parser before they play. Each takes effect only if the
 * presenter keeps the listener that its setter receives.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Binds a screen's video presenter to what the screen must do around playback: keep the screen on
 * while a video plays, go full screen with the player, and parse videos that come as a page URL.
 */
public class PlayerEventBinder {

    /**
     * Keeps the screen on from the start of a video until it pauses, ends or fails.
     */
    public static PlayerCallback.PlayerEventListener createPlaybackListener() {
        // Starts from EmptyVideoListener, so buffering, seeking and the other events leave the
        // wake lock as it is.
        return new EmptyVideoListener() {
            @Override
            public void onPlayStart(VideoInfo video) {
                VideoPlayerManager.getInstance().acquireWakeLock();
            }

            @Override
            public void onPlayResume(VideoInfo video) {
                // Resume acquires the lock again because pausing released it.
                VideoPlayerManager.getInstance().acquireWakeLock();
            }

            @Override
            public void onPlayPause(VideoInfo video) {
                VideoPlayerManager.getInstance().releaseWakeLock();
            }

            @Override
            public void onPlayFinish(VideoInfo video) {
                VideoPlayerManager.getInstance().releaseWakeLock();
            }

            @Override
            public void onPlayError(VideoInfo video) {
                VideoPlayerManager.getInstance().releaseWakeLock();
            }
        };
    }

    /**
     * The activity's window goes full screen with the player and back.
     */
    public static void bindPlayer(final Activity activity, PlayerCallback player) {
        player.setPauseListener(new PlayerCallback.OnPauseListener() {
            @Override
            public void onEnterFullscreen(VideoInfo video) {
                // Only the window flag changes here.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onExitFullscreen(VideoInfo video) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Miaopai videos are taken over: their page URL is parsed into a stream URL, which the
     * presenter then plays; a video that cannot be parsed is not played.
     */
    public static void bindVideoParser(final Activity activity, final PlayerCallback player) {
        player.setExtraListener(new PlayerCallback.VideoExtraListener() {
            @Override
            public boolean interceptItem(final VideoInfo video) {
                NewsItem stream = video.getStream();
                // Any other item, including one whose stream is not a VideoItem, returns false and
                // plays as usual.
                if (!(stream instanceof VideoItem) || !MiaopaiVideoParser.isMiaopaiVideo((VideoItem) stream)) {
                    return false;
                }
                MiaopaiVideoParser.parse(activity, (VideoItem) stream, new MiaopaiVideoParser.Callback() {
                    @Override
                    public void onStreamUrl(String streamUrl) {
                        // A null URL or a finishing activity drops the result, so that video is
                        // never played.
                        if (streamUrl != null && !activity.isFinishing()) {
                            // The URL is written into the video before the presenter is told, so
                            // anything holding the same VideoInfo also sees the stream URL.
                            video.setUrl(streamUrl);
                            player.onItemChangedWithSource(video, streamUrl);
                        }
                    }
                });
                // True is returned whatever the parse gives, so the presenter leaves the switch to
                // the callback above.
                return true;
            }
        });
    }
}
