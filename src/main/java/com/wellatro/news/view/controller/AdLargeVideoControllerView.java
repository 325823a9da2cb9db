/*
 * Large video controller with an extra ad-detail button whose visibility follows playback. The
 * button is hidden after binding and on every video change, shown when a video starts and hidden
 * when it stops. Tapping it forwards to the presenter's onAdDetailClick. bindListeners
 * dereferences the button that findViews looks up, so findViews must have run first.
 */
package com.wellatro.news.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.video.R;

import unnamed.ViewUtils;
import unnamed.VideoInfo;

public class AdLargeVideoControllerView extends LargeVideoControllerView {
    private TextView adDetailButton;

    public AdLargeVideoControllerView(Context context) {
        super(context);
    }

    public AdLargeVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdLargeVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        // The parent lookup runs first so the inherited views are resolved before the ad button is
        // added.
        super.findViews();
        adDetailButton = (TextView) findViewById(R.id.showAdDetailBtn);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Starts hidden, so the button only appears once onVideoStart runs.
        adDetailButton.setVisibility(View.GONE);
        adDetailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The presenter must be set before a tap; the trace engine's enter and exit calls
                // stay paired around this call.
                presenter.onAdDetailClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onVideoChanged(VideoInfo info) {
        super.onVideoChanged(info);
        // Reset on each new video so the button stays hidden until that video actually starts.
        adDetailButton.setVisibility(View.GONE);
    }

    @Override
    public void onVideoStart(VideoInfo info, boolean continuePlay) {
        super.onVideoStart(info, continuePlay);
        ViewUtils.show(adDetailButton);
    }

    @Override
    public void onVideoStop(VideoInfo info, boolean singleStop) {
        super.onVideoStop(info, singleStop);
        ViewUtils.hide(adDetailButton);
    }
}
