package com.wellatro.news.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.wellatro.news.R;

/**
 * Full-screen player for a video link that an article page hands over (NewsJsInterface.playVideo).
 * It plays the stream with the platform VideoView; a touch shows the controls for a while or hides
 * them.
 */
public class VideoPlayActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_DOC_ID = "docid";
    static final String EXTRA_SERVER_PREFIX = "server_prefix";

    VideoView videoView;
    View loadingView;
    View controlsView;
    ImageButton playButton;
    String url;
    String docId;
    String serverPrefix;

    // Message 1 hides the controls.
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && controlsView != null) {
                controlsView.setVisibility(View.INVISIBLE);
            }
        }
    };

    public static void playVideo(Activity activity, String url, String docId, String serverPrefix) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_DOC_ID, docId);
        intent.putExtra(EXTRA_SERVER_PREFIX, serverPrefix);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_play_layout);
        videoView = (VideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.video_loading);
        controlsView = findViewById(R.id.video_controls);
        playButton = (ImageButton) findViewById(R.id.video_play_pause);

        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        docId = intent.getStringExtra(EXTRA_DOC_ID);
        serverPrefix = intent.getStringExtra(EXTRA_SERVER_PREFIX);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        videoView.setOnPreparedListener(new PreparedListener(this));
        videoView.setOnTouchListener(new ControlsTouchListener(this));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updatePlayButton();
                showControls(3000);
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        updatePlayButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            updatePlayButton();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(1);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Shows the controls and hides them again after timeout milliseconds.
     */
    void showControls(int timeout) {
        controlsView.setVisibility(View.VISIBLE);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, timeout);
    }

    void updatePlayButton() {
        playButton.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    static class PreparedListener implements MediaPlayer.OnPreparedListener {
        final VideoPlayActivity activity;
        boolean started;

        PreparedListener(VideoPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The loading view goes away once the player is prepared.
            if (this.activity.loadingView != null) {
                this.activity.loadingView.setVisibility(View.GONE);
            }
            // VideoView is not playing before this (it starts only after this callback, or once its
            // surface has the video's size), so the first preparation starts it and the button is set
            // once playback has begun. A later one (back on the screen) keeps the pause.
            if (!this.started) {
                this.started = true;
                this.activity.videoView.start();
            }
            this.activity.updatePlayButton();
        }
    }

    static class ControlsTouchListener implements View.OnTouchListener {
        final VideoPlayActivity activity;

        ControlsTouchListener(VideoPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hidden controls are shown for 3000 ms; visible ones are hidden and the pending
            // message 1 removed.
            if (this.activity.controlsView.getVisibility() != View.VISIBLE) {
                this.activity.showControls(3000);
            } else {
                this.activity.handler.removeMessages(1);
                this.activity.controlsView.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    }
}
