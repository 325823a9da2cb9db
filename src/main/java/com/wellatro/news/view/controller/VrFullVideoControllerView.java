/*
 * Reuses the normal controller with one change: once the parent has bound its listeners, the
 * inherited maxButton is hidden, so this controller offers no maximise control.
 */
package com.wellatro.news.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VrFullVideoControllerView extends NormalVideoControllerView {
    public VrFullVideoControllerView(Context context) {
        super(context);
    }

    public VrFullVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VrFullVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Runs after super.bindListeners so that nothing the parent does there can show the button
        // again.
        maxButton.setVisibility(View.GONE);
    }
}
