/*
 * Concrete controller that supplies the simple controller layout to the base class's
 * constructor-time inflation, keeps the presenter in the base field used by the click and seek
 * handlers, and reports that it is not controllable.
 */
package com.wellatro.video.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.wellatro.video.R;

import unnamed.PlayerCallback;
import unnamed.SubPanel;

/**
 * Simple video controller view; {@link BaseVideoControllerView#inflateLayout()} inflates its own layout.
 */
public class VideoControllerView extends BaseVideoControllerView implements SubPanel {

    public VideoControllerView(Context context) {
        super(context);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateLayout() {
        // Called from the base constructor before findViews, so this layout must define every id
        // that findViews looks up.
        LayoutInflater.from(getContext()).inflate(R.layout.video_simple_controller_view, this, true);
    }

    @Override
    public void setPresenter(PlayerCallback presenter) {
        // Must be called before user input or player events reach the base handlers, which use
        // presenter without null checks.
        this.presenter = presenter;
    }

    @Override
    public boolean isControllable() {
        return false;
    }
}
