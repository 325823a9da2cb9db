/*
 * Sub-panel that gates playback on the network. canPlay allows local file ids at once, shows a
 * toast and refuses when offline, allows wifi or a locked player manager, and otherwise opens a
 * cancel/continue dialog and refuses for now. The dialog buttons call into the presenter and then
 * tell every registered event listener which choice was made. Continue also locks the player
 * manager, so later canPlay checks on a non-wifi network pass without asking again while it stays
 * locked. Most other SubPanel callbacks are empty; video end and hideView hide the panel, and
 * hideConfirm also closes an open dialog.
 */
package com.wellatro.news.view.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.video.R;

import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.VideoPlayerManager;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;
import unnamed.SubPanel;

/**
 * UI to ask network confirmation when the user wants to play video without wifi
 */

public class VideoConfirmControllerView extends FrameLayout implements SubPanel {
    /**
     * Set through setPresenter; both dialog actions dereference it, so it must be set before
     * canPlay can reach the dialog.
     */
    PlayerCallback presenter;

    public VideoConfirmControllerView(Context context) {
        super(context);
        init();
    }

    public VideoConfirmControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoConfirmControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor so the layout exists whichever constructor built the view.
     */
    private void init() {
        inflateLayout();
        setupListeners();
    }

    public void inflateLayout() {
        inflate(getContext(), R.layout.video_confirm_controller_view, this);
    }


    public void setupListeners() {
    }

    @Override
    public void onPlayStart() {

    }


    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onVideoChanged(VideoInfo info) {

    }

    @Override
    public void onVideoStart(VideoInfo info, boolean isRetry) {

    }

    @Override
    public void onVideoStop(VideoInfo info, boolean isComplete) {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {

    }

    @Override
    public void onVideoReady(VideoInfo info) {

    }

    @Override
    public void onVideoError(VideoInfo info) {

    }

    @Override
    public void onFullScreenEnter() {

    }

    @Override
    public void onVideoLoaded(VideoInfo info) {

    }


    @Override
    public void onFullScreenExit() {

    }

    @Override
    public void onVideoEnd(VideoInfo info) {
        setVisibility(GONE);
    }

    @Override
    public void onNetworkChanged() {

    }


    @Override
    public void onRetry() {

    }

    @Override
    public boolean canPlay(VideoInfo info) {
        // Starts false, so an empty or null video id is refused with no toast or dialog.
        boolean result = false;
        String url = info.getVideoId();
        if (!TextUtils.isEmpty(url)) {
            // Ids with a file: prefix play without any network check.
            if (url.startsWith("file:")) {
                result = true;
            } else if (!NetworkUtils.isConnected()) {
                ToastUtils.showToastRes(R.string.video_network_error, false);
            } else if ("wifi".equalsIgnoreCase(NetworkUtils.getNetworkName())
                    || VideoPlayerManager.getInstance().isLocked()) {
                // Wifi, with the name compared ignoring case, or a locked manager allows playback;
                // for example, a mobile connection after the user has tapped continue once returns
                // true here.
                result = true;
            } else {
                // Returns false for now; playback only goes ahead if the user taps continue in the
                // dialog.
                showWifiWarning();
            }
        }
        return result;
    }

    private void showWifiWarning() {
        showWifiDialog();
    }

    /**
     * Tracks the dialog currently shown, or null; dismissDialog clears it only when it was still
     * showing.
     */
    Dialog dialog = null;

    private void showWifiDialog() {
        // The left button cancels and the right button continues; both close the dialog, in
        // opposite order relative to the presenter call.
        dialog = new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getContext().getString(R.string.video_play_video_without_wifi))
                .setLeftText(getContext().getString(R.string.video_cancel))
                .setRightText(getContext().getString(R.string.video_play_video_without_wifi_go_on))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dismissDialog();
                        cancelPlay();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        continuePlay();
                        dismissDialog();
                    }
                })
                .build(getContext());
        dialog.show();
    }

    protected void cancelPlay() {
        // Listeners are told after the presenter acts, and a null listener collection simply skips
        // notification.
        presenter.cancelPlay();
        if (presenter.getEventListeners() != null) {
            for (PlayerCallback.PlayerEventListener listener : presenter.getEventListeners()) {
                listener.onPlayCanceled();
            }
        }
    }

    protected void continuePlay() {
        // Locking first means any canPlay check triggered during continuePlay already sees the
        // lock and passes.
        VideoPlayerManager.getInstance().setLocked(true);
        // The presenter is only asked to continue when the context is an Activity, but listeners
        // are told play continued either way.
        if (getContext() instanceof Activity) {
            presenter.continuePlay((Activity) getContext());
        }
        if (presenter.getEventListeners() != null) {
            for (PlayerCallback.PlayerEventListener listener : presenter.getEventListeners()) {
                listener.onPlayContinued();
            }
        }
    }

    @Override
    public void hideView() {
        setVisibility(GONE);
    }

    @Override
    public void hideConfirm() {
        setVisibility(GONE);
        dismissDialog();
    }

    @Override
    public void showView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onProgressUpdate() {

    }

    @Override
    public void onProgress(int position) {

    }

    @Override
    public void onDuration(long duration) {

    }

    @Override
    public void onBufferUpdate(long start, long end, int percent) {

    }

    @Override
    public void onStateChanged(boolean animate, int offset) {

    }

    @Override
    public void onControlsToggled(boolean animate) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onUrlChanged(String title, String url) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onPlayerStateChanged(boolean ready, boolean playWhenReady) {

    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRelease() {

    }

    private void dismissDialog() {
        // Only a showing dialog is dismissed, and the field is reset so a repeated call does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }

}
