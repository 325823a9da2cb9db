package com.wellatro.news.ui.content;

import android.media.MediaPlayer;

class VideoPlayActivity$1 implements MediaPlayer.OnPreparedListener {
    final VideoPlayActivity activity;

    VideoPlayActivity$1(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 8 is View.GONE; the loading view goes away once the player is prepared.
        if (this.activity.loadingView != null) {
            this.activity.loadingView.setVisibility(8);
        }
    }
}
