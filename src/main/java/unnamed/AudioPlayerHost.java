/*
 * Abstract base for screens that play audio. play binds AudioPlayerService on demand and keeps the
 * requested item in pending until the connection arrives; the service then gets a one-item
 * PlayList. The host registers itself as the service's callback. onStatusChanged keeps one lazily
 * created player bar in the screen's container, showing loading, playing or paused, and hides it
 * when there is no audio or the state is idle. Subclasses supply the context and container id;
 * onHostAttach, onHostResume and onHostDetach follow the screen's life cycle, and detach is what
 * unbinds.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.extensions.audio.ui.ExpandablePlayer;

/**
 * Plays audio for a screen: binds AudioPlayerService, shows the expandable player bar in the
 * screen's container and keeps the bar in step with the service. Screens say where the bar goes
 * and what to do when an audio must be paid for.
 */
public abstract class AudioPlayerHost implements AudioPlayerService.PlayerCallback {
    // Service states: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused.
    static final int STATUS_PREPARING = 1;
    static final int STATUS_PLAYING = 3;
    static final int STATUS_PAUSED = 4;

    /**
     * Null while unbound or disconnected; every use of it checks for null first.
     */
    AudioPlayerService service;
    ExpandablePlayer playerBar;
    /**
     * Holds only the latest request made before connection, so a second play before the service
     * connects replaces the first.
     */
    private AudioItem pending;
    /**
     * Taken from bindService's result, so onHostAttach binds at most once and onHostDetach unbinds
     * only a bind that succeeded.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof AudioPlayerService.LocalBinder)) {
                // not our in-process service (a host without it, e.g. a test runner): no audio
                return;
            }
            service = ((AudioPlayerService.LocalBinder) binder).getService();
            service.registerCallback(AudioPlayerHost.this);
            if (pending != null) {
                AudioItem item = pending;
                // pending is cleared before the item is handed on, so a later reconnection does
                // not replay it.
                pending = null;
                service.setPlayList(new PlayList(item));
            }
            // 0 stands in for the unknown old state. The bar is synced to whatever the service is
            // already doing, for example showing paused if another screen paused playback.
            onStatusChanged(0, service.getStatus());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; bound stays true, so onHostAttach does not bind again
            // until onHostDetach resets it.
            service = null;
        }
    };

    public abstract Context getHostContext();

    /**
     * The id of the view group the player bar is added to.
     */
    public int getContainerId() {
        // Subclasses override this or getFragmentContainerId. The id must name a ViewGroup in the
        // activity, or getPlayerBar returns null and no bar is shown.
        return getFragmentContainerId();
    }

    public int getFragmentContainerId() {
        return 0;
    }

    /**
     * Plays one audio, after binding the service when needed.
     */
    public void play(AudioItem item) {
        // With a live service the item plays at once; otherwise it waits in pending while binding
        // starts.
        if (service != null) {
            service.setPlayList(new PlayList(item));
        } else {
            pending = item;
            onHostAttach();
        }
    }

    public void handleAudioItem(AudioItem item) {
        play(item);
    }

    /**
     * Binds the service; the bar shows what it plays.
     */
    public void onHostAttach() {
        Context context = getHostContext();
        // No context, or an existing bind, skips binding. If bindService returns false, bound
        // stays false, so a later call tries again.
        if (context == null || bound) {
            return;
        }
        bound = context.bindService(new Intent(context, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void onHostDetach() {
        if (service != null) {
            // The callback is removed before unbinding, so the service stops calling back into a
            // detached screen.
            service.unRegisterCallback(this);
        }
        Context context = getHostContext();
        if (bound && context != null) {
            context.unbindService(connection);
        }
        bound = false;
        // playerBar is kept, so the same bar is reused when the screen attaches again.
        service = null;
    }

    /**
     * Back on screen: the bar shows the service's state again.
     */
    public void onHostResume() {
        // With a service the bar is refreshed from its state; without one a bind is tried, and the
        // refresh then happens in onServiceConnected.
        if (service != null) {
            onStatusChanged(0, service.getStatus());
        } else {
            onHostAttach();
        }
    }

    public void resumeAudio() {
        onHostResume();
    }

    public void pauseAudio() {
        if (playerBar != null) {
            // Losing focus only collapses the bar; playback itself is not paused here.
            playerBar.collapse();
        }
    }

    public void onWindowFocusGained() {
        resumeAudio();
    }

    public void onWindowFocusLost() {
        pauseAudio();
    }

    @Override
    public void onStatusChanged(int oldStatus, int newStatus) {
        AudioItem audio = service == null ? null : service.getAudio();
        // No audio, or the idle status 0, stops and hides an existing bar without creating one.
        if (audio == null || newStatus == 0) {
            if (playerBar != null) {
                playerBar.stop();
                playerBar.setVisibility(View.GONE);
            }
            return;
        }
        ExpandablePlayer bar = getPlayerBar();
        if (bar == null) {
            return;
        }
        bar.setVisibility(View.VISIBLE);
        // a paid album's part carries the album's id: its title opens the album
        String columnId = audio.paidColumnId;
        // Preparing, prepared and any other state show loading: status 1 shows loading, while 4
        // shows paused with the current title.
        if (newStatus == STATUS_PLAYING) {
            bar.showPlaying(audio.docId, audio.imageUrl, audio.title, columnId);
        } else if (newStatus == STATUS_PAUSED) {
            bar.showPaused(audio.docId, audio.imageUrl, audio.title, columnId);
        } else {
            bar.showLoading();
        }
    }

    @Override
    public void onError(int what, String extra) {
        if (playerBar != null) {
            playerBar.stop();
        }
    }

    /**
     * The bar, added to the host's container the first time it is needed.
     */
    ExpandablePlayer getPlayerBar() {
        // The bar is created at most once per host, and only once an activity and a ViewGroup
        // container are available.
        if (playerBar != null) {
            return playerBar;
        }
        Activity activity = getAudioRunActivity();
        if (activity == null) {
            return null;
        }
        View container = activity.findViewById(getContainerId());
        if (!(container instanceof ViewGroup)) {
            return null;
        }
        // The bar is inflated with attachToRoot false and then added, so the container's layout
        // params apply and it becomes the container's last child.
        playerBar = (ExpandablePlayer) LayoutInflater.from(activity)
                .inflate(R.layout.audio_expandable_player, (ViewGroup) container, false);
        ((ViewGroup) container).addView(playerBar);
        // The bar's buttons act on the service at the moment of the tap; with no service they do
        // nothing, and playNext returns false.
        playerBar.setCallback(new ExpandablePlayer.PlaybackControl() {
            @Override
            public boolean playNext() {
                return service != null && service.playNext();
            }

            @Override
            public void resume() {
                if (service != null) {
                    service.resume();
                }
            }

            @Override
            public void powerOff() {
                if (service != null) {
                    service.stop(true);
                }
            }

            @Override
            public void pause() {
                if (service != null) {
                    service.pause();
                }
            }
        });
        return playerBar;
    }
}
