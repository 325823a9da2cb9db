package com.wellatro.news.ui.content;

import android.view.MotionEvent;
import android.view.View;

class VideoPlayActivity$2 implements View.OnTouchListener {
    final VideoPlayActivity activity;

    VideoPlayActivity$2(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 0 is View.VISIBLE. Hidden controls are shown for 3000 ms; visible ones are hidden (4,
        // INVISIBLE) and pending message 1 removed.
        if (this.activity.controlsView.getVisibility() != 0) {
            this.activity.showControls(3000);
        } else {
            this.activity.handler.removeMessages(1);
            this.activity.controlsView.setVisibility(4);
        }
        return false;
    }
}
