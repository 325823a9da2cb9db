/*
 * Controller overlay for normal video items: inflates its layout, resolves the title bar, title
 * text and back button, and sends back taps to the presenter. Starting a video hides the title bar
 * and shows back; stopping hides the title bar again but leaves back as it was. The title follows
 * the video's source. The center play button always takes part in the show and hide of
 * onStateChanged and onControlsToggled, while the title bar does so only in float mode, and the
 * back button is visible only in float mode.
 */
package com.wellatro.news.view.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.video.R;
import com.wellatro.video.view.controller.BaseVideoControllerView;

import unnamed.VideoPlayerManager;
import unnamed.ViewUtils;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;

public class NormalVideoControllerView extends BaseVideoControllerView {
    View titleBar;
    View backButton;
    TextView titleView;

    public NormalVideoControllerView(Context context) {
        super(context);
    }

    public NormalVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void inflateLayout() {
        // The true flag attaches the inflated tree under this view so the ids looked up in
        // findViews resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.video_normal_controller_view, this, true);
    }

    @Override
    public void findViews() {
        super.findViews();
        titleBar = findViewById(R.id.titleBarContainer);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.backBtn);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                presenter.onBackClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Hidden right after binding; only float-mode state changes bring it back.
        titleBar.setVisibility(GONE);
    }


    @Override
    public void onVideoStop(VideoInfo info, boolean singleStop) {
        super.onVideoStop(info, singleStop);
        ViewUtils.hide(titleBar);
    }

    @Override
    public void onVideoStart(VideoInfo info, boolean continuePlay) {
        super.onVideoStart(info, continuePlay);
        ViewUtils.hide(titleBar);
        ViewUtils.show(backButton);
    }

    @Override
    public void onVideoChanged(VideoInfo info) {
        super.onVideoChanged(info);
        titleView.setText(info.getSource());
    }

    @Override
    public void onVideoLoaded(VideoInfo info) {
        super.onVideoLoaded(info);
        String title = info.getSource();
        // Fills the title only when onVideoChanged left it empty and the loaded source is
        // nonempty; for example, a change with an empty source followed by a load with a source
        // sets it, and an existing title is kept.
        if (TextUtils.isEmpty(titleView.getText()) && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onStateChanged(boolean animate, int offset) {
        super.onStateChanged(animate, offset);
        if (animate) {
            // Float mode is read again on each check, so a mode switch between calls takes effect
            // on the next state change.
            if (VideoPlayerManager.getInstance().isFloatMode()) {
                fadeIn(titleBar);
            }
            fadeIn(centerPlayButton);
        } else {
            if (VideoPlayerManager.getInstance().isFloatMode()) {
                ViewUtils.show(titleBar);
            }
            ViewUtils.show(centerPlayButton);
        }

        // Back visibility depends only on float mode, not on whether the change is animated.
        if (VideoPlayerManager.getInstance().isFloatMode()) {
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(GONE);
        }
    }

    @Override
    public void onControlsToggled(boolean animate) {
        super.onControlsToggled(animate);
        if (animate) {
            if (VideoPlayerManager.getInstance().isFloatMode()) {
                fadeOut(titleBar);
            }
            fadeOut(centerPlayButton);
        } else {
            if (VideoPlayerManager.getInstance().isFloatMode()) {
                ViewUtils.hide(titleBar);
            }
            ViewUtils.hide(centerPlayButton);
        }
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }
}
