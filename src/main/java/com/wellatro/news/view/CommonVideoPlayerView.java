/*
 * Concrete video player view over BaseVideoPlayerView that reports on-demand rather than live
 * playback, keeps the given PlayerCallback in the inherited controller field, and otherwise leaves
 * behavior to the base class.
 */
package com.wellatro.news.view;

import android.content.Context;
import android.util.AttributeSet;

import com.wellatro.video.view.BaseVideoPlayerView;

import unnamed.VideoInfo;
import unnamed.PlayerCallback;

/**
 * Video player
 */
public class CommonVideoPlayerView extends BaseVideoPlayerView {

    public CommonVideoPlayerView(Context context) {
        super(context);
    }

    public CommonVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isLiveStream() {
        // Returning false marks playback as on-demand for any base-class logic that branches on
        // live streams.
        return false;
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.controller = presenter;
    }

    @Override
    public void onVideoEnd(VideoInfo info) {
        super.onVideoEnd(info);
    }
}
