/*
 * Drives one shared media player from two threads. Public commands are queued on a worker
 * HandlerThread, where PlayerCommandHandler calls the matching do-method; each do-method checks
 * and changes the play state kept in VideoPlayerManager, and its result code goes to
 * VideoEventHandler on the main looper. Player listener callbacks, registered on each new player,
 * update that state and post codes to the same main handler or call PlayerCallback directly. When
 * an IJK player fails while preparing, the same url is prepared again with the Android player via
 * currentUrl and fallbackToAndroidPlayer.
 */
package unnamed;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoManager
        implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    public static final String TAG = VideoManager.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile VideoManager instance;

    private PlayerCommandHandler workerHandler;
    private VideoEventHandler mainHandler;
    /**
     * Starts as an empty callback so forwarding works before setCallback; resetCallback puts a new
     * empty one back.
     */
    private PlayerCallback callback = new EmptyPlayerCallback();

    private VideoPlayerManager playerHolder;

    /**
     * Set by onError, read and cleared by doPrepare, so it affects only the next player created.
     */
    public boolean fallbackToAndroidPlayer = false;

    /**
     * Set when the user paused; a new prepare clears it.
     */
    public boolean pausedByUser = false;

    /**
     * Last non-empty url given to doPrepare, kept for the retry in onError; null until the first
     * prepare.
     */
    private String currentUrl = null;

    private VideoManager() {

        // The thread is started before getLooper, which waits for its looper; nothing here quits
        // it, so it lives as long as the singleton.
        HandlerThread thread = new HandlerThread("VideoEventHandlerThread");
        thread.start();

        workerHandler = new PlayerCommandHandler(thread.getLooper(), this);
        mainHandler = new VideoEventHandler(Looper.getMainLooper(), this);

        playerHolder = VideoPlayerManager.getInstance();
    }

    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    void resetCallback() {
        this.callback = new EmptyPlayerCallback();
    }

    /**
     * PlayerCommandHandler posts each do-method result through this to the main looper.
     */
    void sendToMainHandler(Message msgObj) {
        mainHandler.sendMessage(msgObj);
    }

    private void sendWorkerCommand(int what) {
        postWorkerCommand(what, null);
    }

    /**
     * Messages on the worker looper are handled one at a time in posting order, so queued commands
     * never overlap each other.
     */
    private void postWorkerCommand(int what, Bundle args) {
        Message msgObj = new Message();
        msgObj.what = what;
        if (args != null) {
            msgObj.setData(args);
        }
        workerHandler.sendMessage(msgObj);
    }

    private void sendMainCommand(int what) {
        postMainCommand(what, null);
    }

    private void postMainCommand(int what, Bundle args) {
        Message msgObj = new Message();
        msgObj.what = what;
        if (args != null) {
            msgObj.setData(args);
        }
        sendToMainHandler(msgObj);
    }

    /**
     * Each public command only queues its code; the result arrives later on the main handler.
     */
    public void play() {
        sendWorkerCommand(2);
    }

    public void pause() {
        sendWorkerCommand(1);
    }

    public void resume() {
        sendWorkerCommand(6);
    }

    /**
     * Only a prepare is queued; no play command follows it.
     */
    public void setUrlAndPlay(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", url);
        postWorkerCommand(5, bundle);
    }

    private void replayCurrent() {
        // If no prepare has stored a url yet, currentUrl is null and doPrepare ends in ERROR with
        // result 1.
        setUrlAndPlay(currentUrl);
    }

    public void release() {
        sendWorkerCommand(4);
    }

    public void reset() {
        sendWorkerCommand(3);
    }

    /**
     * Drops only a release the worker has not yet taken; one already running completes.
     */
    public void cancelRelease() {
        workerHandler.removeMessages(4);
    }

    /**
     * Drops queued play, pause, prepare and reset, while queued resume and release stay.
     */
    public void cancelPendingCommands() {
        workerHandler.removeMessages(2);
        workerHandler.removeMessages(1);
        workerHandler.removeMessages(5);
        workerHandler.removeMessages(3);
    }

    // video worker thread
    int doPlay() {
        // The result is 0 when the player is not active and -1 while switching, after main code 14
        // has also been posted; otherwise it is 5. A player that is already playing is not started
        // again but still yields 5.
        VideoPlayerManager.PlayState status = playerHolder.getPlayState();
        logDebug("do video play in status: " + status);

        if (!playerHolder.isActive()) {
            logDebug("do video play in wrong status: " + status);
            return 0;
        }

        if (playerHolder.isSwitching()) {
            sendMainCommand(14);
            return -1;
        }

        if (!playerHolder.isPlaying()) {
            playerHolder.getPlayer().start();
            playerHolder.setPlayState(VideoPlayerManager.PlayState.PLAYING);
        }
        return 5;
    }

    // video worker thread
    int doPause() {

        VideoPlayerManager.PlayState status = playerHolder.getPlayState();
        logDebug("do video pause in status: " + status);

        // The result is 0 when not active and -1 when already paused or switching; otherwise the
        // player is paused, PAUSED is set and 6 is returned.
        if (!playerHolder.isActive()) {
            logDebug("do video pause in wrong status: " + status);
            return 0;
        }

        if (playerHolder.isPaused() || playerHolder.isSwitching()) {
            return -1;
        }

        playerHolder.getPlayer().pause();
        playerHolder.setPlayState(VideoPlayerManager.PlayState.PAUSED);

        return 6;
    }

    // video worker thread
    int doResume() {
        VideoPlayerManager.PlayState status = playerHolder.getPlayState();
        logDebug("do video resume in status: " + status);

        // The result is 0 when not active, -1 when already playing and 7 after a real start.
        if (!playerHolder.isActive()) {
            logDebug("do video resume in wrong status: " + status);
            return 0;
        }

        if (playerHolder.isPlaying()) {
            return -1;
        }

        // With pendingStart set, the player only seeks 100 ms back from its position and 6 is
        // returned; starting, the PLAYING state and clearing the flag are skipped.
        if (playerHolder.pendingStart) {
            playerHolder.getPlayer().seekTo(playerHolder.getPlayer().getCurrentPosition() - 100L);
            return 6;
        }

        playerHolder.getPlayer().start();
        playerHolder.pendingStart = false;
        playerHolder.setPlayState(VideoPlayerManager.PlayState.PLAYING);

        return 7;
    }

    // video worker thread
    int doPrepare(String sourceUrl) {

        // TextUtils.isEmpty covers both null and empty, so a missing url sets ERROR and returns 1
        // without touching currentUrl.
        if (TextUtils.isEmpty(sourceUrl)) {
            playerHolder.setPlayState(VideoPlayerManager.PlayState.ERROR);
            return 1;
        }

        currentUrl = sourceUrl;

        try {
            IMediaPlayer mediaPlayer;
            // The flag is cleared as soon as the Android player is made, so a later prepare goes
            // back to the IJK player.
            if (fallbackToAndroidPlayer) {
                mediaPlayer = playerHolder.createPlayer(VideoPlayerManager.PlayerType.ANDROID_PLAYER);
                fallbackToAndroidPlayer = false;
            } else {
                mediaPlayer = playerHolder.createPlayer(VideoPlayerManager.PlayerType.IJK_PLAYER);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            // Listeners are attached before setDataSource and prepareAsync so that a failure
            // during preparation reaches onError.
            attachListeners(mediaPlayer);

            // getContext throws NullPointerException before AppContextHolder.init; that exception,
            // bad urls and player state errors all land in the catches below, which set ERROR and
            // end in result 1.
            mediaPlayer.setDataSource(AppContextHolder.getContext(), Uri.parse(sourceUrl));
            // prepareAsync returns at once, so result 4 means only that preparing began;
            // onPrepared later moves the state to PREPARED.
            mediaPlayer.prepareAsync();
            playerHolder.setPlayState(VideoPlayerManager.PlayState.PREPARING);

            return 4;
        } catch (IOException e) {
            e.printStackTrace();
            playerHolder.setPlayState(VideoPlayerManager.PlayState.ERROR);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            playerHolder.setPlayState(VideoPlayerManager.PlayState.ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            playerHolder.setPlayState(VideoPlayerManager.PlayState.ERROR);
        } catch (NullPointerException e) {
            e.printStackTrace();
            playerHolder.setPlayState(VideoPlayerManager.PlayState.ERROR);
        }

        return 1;
    }

    // video worker thread
    int doReset() {
        VideoPlayerManager.PlayState status = playerHolder.getPlayState();

        logDebug("do video reset in status: " + status);

        // Only END is refused; from any other state the player goes through RESETING, is reset,
        // then becomes IDLE, and 8 is returned.
        if (status == VideoPlayerManager.PlayState.END) {
            logDebug("do video reset in wrong status: " + status);
            return -1;
        }

        playerHolder.setPlayState(VideoPlayerManager.PlayState.RESETING);
        playerHolder.getPlayer().reset();
        playerHolder.setPlayState(VideoPlayerManager.PlayState.IDLE);

        return 8;
    }

    // videoworker thread
    int doRelease() {
        VideoPlayerManager.PlayState status = playerHolder.getPlayState();
        logDebug("do video release in status: " + status);

        // Releasing from END is refused with -1; release after reset frees the player.
        if (status == VideoPlayerManager.PlayState.END) {
            logDebug("do video release in wrong status: " + status);
            return -1;
        }

        // Mute, wake lock and audio focus are given back before the player itself is released; 9
        // is returned.
        playerHolder.unmute();
        playerHolder.releaseWakeLock();
        playerHolder.abandonAudioFocus();
        playerHolder.releasePlayer();

        return 9;
    }

    /**
     * These post methods bypass the worker and put a code straight on the main handler: play 2,
     * pause 1, speed up 12, speed down 13 and stop 9.
     */
    public void postPlay() {
        sendMainCommand(2);
    }

    public void postPause() {
        sendMainCommand(1);
    }

    public void postSpeedUp() {
        sendMainCommand(12);
    }

    public void postSpeedDown() {
        sendMainCommand(13);
    }

    public void postStop() {
        sendMainCommand(9);
    }

    /**
     * The callback and notify methods call PlayerCallback on the caller's thread; go by the method
     * each one calls, e.g. callbackAttach calls onError.
     */
    public void callbackStart() {
        callback.onVideoStart();
    }

    public void callbackPause() {
        callback.onVideoPause();
    }

    public void callbackResume() {
        callback.onResumed();
    }

    void callbackReset() {
        callback.onReset();
    }

    public void callbackRelease() {
        callback.onPreparing();
    }

    public void callbackPrepared() {
        // When the callback asks for release, the new player is released and VideoPlayerManager is
        // told, and onPrepared is not called.
        if (callback.shouldRelease()) {
            playerHolder.releasePlayer();
            playerHolder.onRelease();
        } else {
            callback.onPrepared();
        }
    }

    public void callbackStop() {
        callback.onVideoRelease();
    }

    public void callbackDetach() {
        playerHolder.unmute();
        callback.onVideoCompleted();
    }

    public void callbackAttach() {
        callback.onError();
    }

    void notifyReleased() {
        notifyVideoFinished();
    }

    public void notifyProgress(int progress, int total) {
        callback.setVideoSize(progress, total);
    }

    void notifyReset() {
        callback.onIdle();
    }

    public void notifyPrepared() {
        callback.onBuffering();
    }

    public void notifyBufferingStart() {
        callback.onBufferingEnd();
    }

    public void notifyBufferingEnd() {
        callback.onSeekStart();
    }

    public void notifyVideoSizeChanged() {
        callback.onPositionChanged();
    }

    public void notifyVideoFinished() {
        callback.onVideoFinished();
    }

    private void logDebug(String msg) {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        callback.onBufferingUpdate(i);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // PREPARED is set before the callback hears of it, so state checks made from the callback
        // see the new state.
        playerHolder.setPlayState(VideoPlayerManager.PlayState.PREPARED);

        logDebug("onVideoPrepared: ");

        callback.onVideoPrepared();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Only buffering start and end are forwarded, as main codes 15 and 16; returning false
        // marks no info event as handled.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            sendMainCommand(15);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            sendMainCommand(16);
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // COMPLETE is set before main code 3 is posted.
        playerHolder.setPlayState(VideoPlayerManager.PlayState.COMPLETE);
        sendMainCommand(3);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {

        boolean ret = true;

        VideoPlayerManager.PlayState status = playerHolder.getPlayState();
        LogUtils.d2(TAG, "onMediaPlayerError: what: " + what + "extra: " + extra);

        // an ijk player failing while preparing is retried once with the android player
        if (iMediaPlayer instanceof IjkMediaPlayer && status == VideoPlayerManager.PlayState.PREPARING) {
            // The flag makes the next doPrepare build an Android player; the state goes to IDLE, a
            // prepare of currentUrl is queued on the worker, and true reports the error as
            // handled.
            fallbackToAndroidPlayer = true;
            playerHolder.setPlayState(VideoPlayerManager.PlayState.IDLE);
            replayCurrent();
        } else {
            playerHolder.setPlayState(VideoPlayerManager.PlayState.ERROR);

            // The cases fall through, so every listed code runs on to the last case and posts main
            // code 1, e.g. MEDIA_ERROR_IO logs each later name before posting; codes not listed
            // post nothing.
            switch (what) {
                case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    logDebug("MEDIA_ERROR_UNKNOWN");
                case IMediaPlayer.MEDIA_ERROR_IO:
                    logDebug("MEDIA_ERROR_IO");
                case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                    logDebug("MEDIA_ERROR_MALFORMED");
                case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    logDebug("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    logDebug("MEDIA_ERROR_SERVER_DIED");
                case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    logDebug("MEDIA_ERROR_TIMED_OUT");
                case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    logDebug("MEDIA_ERROR_UNSUPPORTED");
                    sendMainCommand(1);
                    break;
                default:
                    break;
            }
            ret = false;
        }

        return ret;
    }

    private void attachListeners(IMediaPlayer mp) {
        // Registers the singleton, which is this object, since the private constructor is called
        // only from getInstance.
        mp.setOnPreparedListener(instance);
        mp.setOnBufferingUpdateListener(instance);
        mp.setOnErrorListener(instance);
        mp.setOnCompletionListener(instance);
        mp.setOnVideoSizeChangedListener(instance);
        mp.setOnInfoListener(instance);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        // Only width and height reach the main handler, as code 10; the sample aspect ratio values
        // are dropped.
        Bundle data = new Bundle();
        data.putInt("width", width);
        data.putInt("height", height);

        postMainCommand(10, data);
    }
}
