/*
 * Controller overlay for large video items: inflates its own layout, resolves the title bar, title
 * text and back button, and routes back taps to the presenter. Playback callbacks toggle these
 * views: start hides the title bar and shows back, stop makes back invisible, and the video's
 * source fills the title. onStateChanged and onControlsToggled show or hide the center play button
 * and title bar together, animated or at once, and the back button is visible only while the
 * player manager is in float mode.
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

public class LargeVideoControllerView extends BaseVideoControllerView {
    View titleBar;
    View backButton;
    TextView titleView;

    public LargeVideoControllerView(Context context) {
        super(context);
    }

    public LargeVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void inflateLayout() {
        // Passing true attaches the inflated views under this controller, so findViews can locate
        // them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.video_large_controller_view, this, true);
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
        // The title bar starts hidden until a state change shows it.
        titleBar.setVisibility(GONE);
    }

    @Override
    public void onVideoStop(VideoInfo info, boolean singleStop) {
        super.onVideoStop(info, singleStop);
        ViewUtils.setInvisible(backButton);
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
        // The title is overwritten on every change, so onVideoLoaded only fills it when this left
        // it empty.
        titleView.setText(info.getSource());
    }

    @Override
    public void onVideoLoaded(VideoInfo info) {
        super.onVideoLoaded(info);
        String title = info.getSource();
        // Example: a change with an empty source leaves the title blank, and a later load whose
        // source is nonempty copies it in; a title that is already set is kept.
        if (TextUtils.isEmpty(titleView.getText()) && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onStateChanged(boolean animate, int offset) {
        super.onStateChanged(animate, offset);
        if (animate) {
            fadeIn(centerPlayButton);
            fadeIn(titleBar);
        } else {
            ViewUtils.show(centerPlayButton);
            ViewUtils.show(titleBar);
        }

        // Back button visibility depends on float mode alone, whatever the animate flag.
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
            fadeOut(centerPlayButton);
            fadeOut(titleBar);
        } else {
            ViewUtils.hide(centerPlayButton);
            ViewUtils.hide(titleBar);
        }
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }
}
