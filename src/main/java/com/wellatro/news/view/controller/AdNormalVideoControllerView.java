/*
 * Normal-size video controller that adds an ad-detail button tied to playback state. It is hidden
 * once listeners are bound and again whenever the video changes, shown on start and hidden on
 * stop. A tap calls onAdDetailClick on the presenter. Because bindListeners uses the button found
 * in findViews, the lookup has to happen before binding.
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

public class AdNormalVideoControllerView extends NormalVideoControllerView {

    private TextView adDetailButton;

    public AdNormalVideoControllerView(Context context) {
        super(context);
    }

    public AdNormalVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNormalVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        // Inherited views are found first, then the ad button from the same inflated layout.
        super.findViews();
        adDetailButton = (TextView) findViewById(R.id.showAdDetailBtn);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Kept hidden until a video starts playing.
        adDetailButton.setVisibility(View.GONE);
        adDetailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Requires a presenter to be set before the button is tapped; the trace enter and
                // exit calls bracket this call.
                presenter.onAdDetailClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onVideoChanged(VideoInfo info) {
        super.onVideoChanged(info);
        // Hiding on change prevents the previous video's button from showing before the new one
        // starts.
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
