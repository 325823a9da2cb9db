/*
 * Minimal controller overlay that inflates its own simple layout into itself, keeps the presenter
 * in the inherited field and reports on-demand playback, adding no views or listeners of its own.
 */
package com.wellatro.news.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.wellatro.video.R;
import com.wellatro.video.view.controller.BaseVideoControllerView;

import unnamed.PlayerCallback;

public class SimpleVideoControllerView extends BaseVideoControllerView {

    public SimpleVideoControllerView(Context context) {
        super(context);
    }

    public SimpleVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateLayout() {
        // Attaching with true makes the layout's views direct children of this controller.
        LayoutInflater.from(getContext()).inflate(R.layout.video_simple_controller_view, this, true);

    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }

}
