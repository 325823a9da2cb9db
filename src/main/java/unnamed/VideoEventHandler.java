/*
 * Handles playback event messages on the given looper, turning each message code into one call on
 * the VideoManager and logging an event name first. Codes 4, 2, 6, 7 and 14 act only when
 * VideoPlayerManager's current PlayState still equals the state that code stands for (PREPARING,
 * PREPARED, PAUSED, PLAYING, SWITCHING), so a message handled after the state has moved on is
 * dropped. The remaining listed codes forward unconditionally, a size change carries its width and
 * height in the message's data bundle, and unknown codes are ignored.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class VideoEventHandler extends Handler {

    /**
     * The VideoManager that receives every forwarded call; it is set once in the constructor and
     * never replaced.
     */
    private VideoManager manager;

    /**
     * Package-private, so only code in this package can build one.
     */
    VideoEventHandler(Looper looper, VideoManager manager) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The order of the cases does not matter; each code maps to one handler and then breaks.
        switch (msg.what) {
            case 4:
                handlePreparing();
                break;
            case 2:
                handlePrepared();
                break;
            case 9:
                handleRelease();
                break;
            case 3:
                handleComplete();
                break;
            case 11:
                handleAudioFocusLoss();
                break;
            case 10:
                handleSizeChanged(msg);
                break;
            case 0:
                handleUnknown();
                break;
            case 5:
                handlePlay();
                break;
            case 6:
                handlePause();
                break;
            case 7:
                handleResume();
                break;
            case 1:
                handleError();
                break;
            case 14:
                handleSwitching();
                break;
            case 15:
                handleBufferStart();
                break;
            case 16:
                handleBufferEnd();
                break;
            case 12:
                handleDragStart();
                break;
            case 13:
                handleDragEnd();
                break;
            default:
                break;
        }
    }

    private void handlePlay() {
        logEvent("onVideoPlay");
        manager.callbackStart();
    }

    /**
     * Runs only while the shared state is still PAUSED when the message is processed, not when it
     * was sent.
     */
    private void handlePause() {
        if (VideoPlayerManager.getInstance().getPlayState() == VideoPlayerManager.PlayState.PAUSED) {
            logEvent("onVideoPause");
            manager.callbackPause();
        }
    }

    /**
     * A resume counts only if the player has actually reached PLAYING by the time this runs.
     */
    private void handleResume() {
        if (VideoPlayerManager.getInstance().getPlayState() == VideoPlayerManager.PlayState.PLAYING) {
            logEvent("onVideoResume");
            manager.callbackResume();
        }
    }

    private void handleSwitching() {
        if (VideoPlayerManager.getInstance().getPlayState() == VideoPlayerManager.PlayState.SWITCHING) {
            logEvent("onVideoSwitching");
            manager.callbackReset();
        }
    }

    private void handlePreparing() {
        if (VideoPlayerManager.getInstance().getPlayState() == VideoPlayerManager.PlayState.PREPARING) {
            logEvent("onVideoPreparing");
            manager.callbackRelease();
        }
    }

    private void handlePrepared() {
        if (VideoPlayerManager.getInstance().getPlayState() == VideoPlayerManager.PlayState.PREPARED) {
            logEvent("onVideoPrepared");
            manager.callbackPrepared();
        }
    }

    private void handleRelease() {
        logEvent("onVideoRelease");
        manager.callbackStop();
    }

    private void handleComplete() {
        logEvent("onVideoComplete");
        manager.callbackDetach();
    }

    private void handleError() {
        logEvent("onVideoError");
        manager.callbackAttach();
    }

    private void handleAudioFocusLoss() {
        logEvent("onAudioFocusLoss");
        manager.notifyReleased();
    }

    /**
     * Width and height start at 0, so a missing bundle or a missing key leaves 0 for that side,
     * since Bundle.getInt defaults to 0.
     */
    private void handleSizeChanged(Message msg) {
        logEvent("onVideoSizeChanged");
        int videoWidth = 0;
        int videoHeight = 0;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            videoWidth = bundle.getInt("width");
            videoHeight = bundle.getInt("height");
        }
        manager.notifyProgress(videoWidth, videoHeight);
    }

    private void handleUnknown() {
        logEvent("onVideoUnknown");
        manager.notifyReset();
    }

    private void handleBufferStart() {
        logEvent("onVideoBufferStart");
        manager.notifyPrepared();
    }

    private void handleBufferEnd() {
        logEvent("onVideoBufferEnd");
        manager.notifyBufferingStart();
    }

    private void handleDragStart() {
        logEvent("onVideoDragStart");
        manager.notifyBufferingEnd();
    }

    private void handleDragEnd() {
        logEvent("onVideoDragEnd");
        manager.notifyVideoSizeChanged();
    }

    /**
     * Logs at debug only when LogUtils' level is VERBOSE or lower, under the controller's tag.
     */
    private void logEvent(String event) {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(BaseVideoController.TAG, event);
        }
    }
}
