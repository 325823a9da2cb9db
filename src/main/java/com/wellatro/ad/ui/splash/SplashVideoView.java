/*
 * Plays a local splash video, muted, into a TextureView that fills this frame and is scaled to
 * cover the view, and reports once how playback ended. play builds and starts a MediaPlayer. One
 * Surface is created lazily and shared between play and the texture-available callback, and
 * whichever runs while both the player and the texture exist attaches it. Completion or error
 * leads to onPlaybackEnd, which releases the player, unmutes the music stream and sends one
 * report. Each successful play resets the released, completed and reported flags, which stop a
 * second release and a second report.
 */
package com.wellatro.ad.ui.splash;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import unnamed.AdActionHelper;
import unnamed.SplashScreenConfig;

public class SplashVideoView extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private SplashScreenConfig splashConfig;
    private TextureView textureView;
    /**
     * Set once the player is released; it keeps releasePlayer from running twice and keeps the
     * texture callback from attaching a surface to a released player.
     */
    private boolean released;
    private boolean completed;
    /**
     * Set after the end-of-video report, so later completion, error or external onPlaybackEnd
     * calls send nothing more.
     */
    private boolean reported;

    public SplashVideoView(Context context) {
        this(context, null);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        initTextureView();
    }


    private void initTextureView() {
        textureView = new TextureView(getContext());
        textureView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        this.addView(textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                if (mediaPlayer != null) {
                    if (!released) {
                        mediaPlayer.setSurface(createSurface(surfaceTexture));
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // Reuses the last size from onVideoSizeChanged; before that the zero sizes make
                // applyVideoTransform return early.
                applyVideoTransform(videoWidth, videoHeight, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Drops the Surface wrapper, so the next available texture gets a fresh one from
                // createSurface.
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    private Surface createSurface(SurfaceTexture surfaceTexture) {
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }

        return surface;
    }


    private int videoWidth;
    private int videoHeight;

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int w, int h) {
        this.videoWidth = w;
        this.videoHeight = h;
        applyVideoTransform(w, h, textureView.getMeasuredWidth(), textureView.getMeasuredHeight());
    }

    private void applyVideoTransform(int videoWidth, int videoHeight, int controlWidth, int controlHeight) {
        // A zero size means the video or the view is not measured yet, so the current transform is
        // kept.
        if (videoWidth == 0 || videoHeight == 0 || controlHeight == 0 || controlWidth == 0) {
            return;
        }

        float scaleX = 1.f;
        float scaleY = 1.f;

        float videoAspectRatio = (float) videoWidth / videoHeight;
        float controlAspectRatio = (float) controlWidth / controlHeight;

        // Center-crop: the TextureView stretches the frame to the view, so the axis with less room
        // is scaled up to restore the aspect ratio and the overflow is cut off. For example, a
        // 1280x720 video (1.78) in a 1080x1920 view (0.5625) gets scaleX = 1.78 / 0.5625 ≈ 3.16
        // and scaleY = 1, scaled about the view center.
        if (controlAspectRatio > videoAspectRatio) {
            scaleY = controlAspectRatio / videoAspectRatio;
        } else {
            scaleX = videoAspectRatio / controlAspectRatio;
        }

        int px = controlWidth / 2;
        int py = controlHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, px, py);
        textureView.setTransform(matrix);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        completed = true;
        onPlaybackEnd(completed);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // An error ends playback through the same path; completed is still false after a fresh
        // play, so it is reported as video_end.
        onPlaybackEnd(completed);
        return false;
    }

    public boolean play(SplashScreenConfig config, String filePath) throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            final String realPath;
            if (!filePath.startsWith("file://")) {
                realPath = "file://" + filePath;
            } else {
                realPath = filePath;
            }
            mediaPlayer = new MediaPlayer();
            // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (textureView.isAvailable()) {
                mediaPlayer.setSurface(createSurface(textureView.getSurfaceTexture()));
            }
            // Mutes the device-wide music stream before playback; releasePlayer is the only place
            // that unmutes it.
            muteAudio();
            try {
                mediaPlayer.setDataSource(getContext(), Uri.parse(realPath));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Cleared so that releasePlayer does not skip this player because of an earlier
                // play's released flag; the IOException then goes to the caller.
                released = false;
                releasePlayer();
                throw e;
            }
            mediaPlayer.start();
            splashConfig = config;

            // The flags are reset only after start succeeds, which discards the end state of any
            // earlier play.
            released = false;
            completed = false;
            reported = false;

            return true;
        } else {
            return false;
        }
    }

    private void muteAudio() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // ADJUST_MUTE exists from API 23; older releases use setStreamMute instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void unmuteAudio() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Public so that a caller can stop playback early; false reports video_end and true reports
     * video_finish.
     */
    public void onPlaybackEnd(boolean completed) {
        releasePlayer();
        reportVideoEnd(completed);
    }

    private void releasePlayer() {
        if (mediaPlayer != null && !released) {
            unmuteAudio();
            // Listeners are detached before release so that no callback from the released player
            // reaches this view.
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.release();

            released = true;
        }
    }

    private void reportVideoEnd(boolean completed) {
        // Only the first end of each play is reported.
        if (reported) {
            return;
        }

        if (completed) {
            AdActionHelper.report(splashConfig, "video_finish", true);
        } else {
            AdActionHelper.report(splashConfig, "video_end", true);
        }

        reported = true;
    }
}
