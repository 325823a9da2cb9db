/*
 * Player view that stores the presenter in the base class's controller field, stays hidden after
 * an ad state change once the base class has handled it, and reports that it is not controllable.
 */
package com.wellatro.video.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.PlayerCallback;
import unnamed.VideoInfo;

public class VideoPlayerView extends BaseVideoPlayerView {

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        controller = presenter;
    }

    @Override
    public void onAdStateChanged(VideoInfo info) {
        super.onAdStateChanged(info);
        setVisibility(GONE);
    }

    @Override
    public boolean isControllable() {
        return false;
    }
}
