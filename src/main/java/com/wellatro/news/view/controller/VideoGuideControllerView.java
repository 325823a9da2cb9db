/*
 * Shows an end-of-play guide with a replay button and a get-more button, plugged into the player
 * as a SubPanel. Every constructor runs init, which inflates the layout, finds the views and binds
 * the click listeners in that order, because the listeners need the found buttons. The panel
 * starts gone, appears when a video is prepared, and is hidden again on video change, hide or
 * dismiss. Replay fades the guide out and asks the presenter to replay, and get-more asks it to
 * open more. Most other player callbacks are left empty.
 */
package com.wellatro.news.view.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.video.R;

import unnamed.ViewAnimHelper;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;
import unnamed.SubPanel;

public class VideoGuideControllerView extends FrameLayout implements SubPanel {
    /**
     * Null until setPresenter runs; the click handlers use it without a check.
     */
    PlayerCallback presenter;
    protected LinearLayout guideView;
    protected TextView replayButton;
    protected TextView getMoreButton;

    public VideoGuideControllerView(Context context) {
        super(context);
        init();
    }

    public VideoGuideControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoGuideControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflateLayout();
        initViews();
        initListeners();
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onUrlChanged(String uri, String quality) {

    }

    @Override
    public void onEnterFullscreen() {

    }

    @Override
    public void onExitFullscreen() {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onResume() {

    }

    public void inflateLayout() {
        // With attachToRoot true, the layout's children are added directly to this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.video_guide_controller_view, this, true);
    }

    public void initViews() {
        findViews();
    }

    public void initListeners() {
        bindClickListeners();
    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean isShowing() {
        // Returns false regardless of visibility.
        return false;
    }

    @Override
    public boolean canShow(VideoInfo video) {
        // Every video is accepted.
        return true;
    }

    @Override
    public void onVideoPrepared(VideoInfo video) {
        // The inner guide is made visible too, because a replay click leaves it faded out and
        // gone.
        guideView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void findViews() {
        guideView = (LinearLayout) findViewById(R.id.guide_view);
        replayButton = (TextView) findViewById(R.id.replay_button);
        getMoreButton = (TextView) findViewById(R.id.get_more_button);
        getMoreButton = (TextView) findViewById(R.id.get_more_button);
    }

    @Override
    public void onVideoCleared(VideoInfo video) {

    }

    @Override
    public void onVideoChanged(VideoInfo video) {
        // Hides the whole panel, while the inner guide keeps its current state.
        setVisibility(GONE);
    }

    @Override
    public void onGoToFullscreen(VideoInfo video, boolean landscapeVideo) {

    }

    @Override
    public void onReturnFromFullScreen(VideoInfo video, boolean landscapeVideo) {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {

    }

    @Override
    public void onVideoPlayed(VideoInfo video) {

    }

    @Override
    public void onVideoReset(VideoInfo video) {

    }

    @Override
    public void dismiss() {
        setVisibility(GONE);
    }


    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onPlayEnd() {

    }

    private void bindClickListeners() {
        // The panel starts gone until onVideoPrepared or show makes it visible.
        setVisibility(GONE);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Fades the guide out over 300 ms and sets it gone, while the outer panel stays
                // visible.
                ViewAnimHelper.fadeOutGone(guideView, 300, null);
                // The view's context must be an Activity, or this cast throws.
                presenter.onReplay((Activity) getContext());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        getMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The get-more button leaves the guide visible and only calls the presenter.
                presenter.openMore();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onControlsChanged(boolean visible, boolean progressLayoutVisible) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPlayNext() {

    }

    @Override
    public void onTimeChanged(long time) {

    }

    @Override
    public void onBufferProgress(long position, long duration, int percentage) {

    }

    @Override
    public void onPlayControlsChanged(boolean enable, int delay) {

    }

    @Override
    public void onPlayingChanged(boolean playing) {

    }
}
