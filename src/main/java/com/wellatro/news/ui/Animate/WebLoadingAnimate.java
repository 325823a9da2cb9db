/*
 * Builds the cover in code: a white frame padded at the top by toolbarHeight, so its content
 * starts below the toolbar. A vertical box centred in the frame holds a spinner above the group's
 * name. startAnimation shows the cover and makes the spinner indeterminate, while stopAnimation
 * reverses both and removes the cover from layout with GONE.
 */
package com.wellatro.news.ui.Animate;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ChannelGroup;

/**
 * Loading cover a web page shows over the window (below the toolbar) while it loads: a spinner
 * and the name of the group the page belongs to.
 */
public class WebLoadingAnimate extends FrameLayout {
    private final TextView groupName;
    private final ProgressBar spinner;

    public WebLoadingAnimate(Context context, ChannelGroup group, int toolbarHeight) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // Only the top is padded, so the centred box sits in the middle of the area below the
        // toolbar.
        setPadding(0, toolbarHeight, 0, 0);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        spinner = new ProgressBar(context);
        box.addView(spinner);
        groupName = new TextView(context);
        groupName.setTextColor(Color.DKGRAY);
        box.addView(groupName);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Called last because it writes into groupName, which must already exist.
        setGroup(group);
    }

    public void setGroup(ChannelGroup group) {
        // A null group leaves the label empty instead of failing.
        groupName.setText(group != null ? group.name : null);
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
        spinner.setIndeterminate(true);
    }

    public void stopAnimation() {
        spinner.setIndeterminate(false);
        setVisibility(GONE);
    }
}
