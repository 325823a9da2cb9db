/*
 * Guide controller variant that, after the parent resolves its views, overwrites the text of the
 * inherited getMoreButton with a fixed literal; all other behavior is inherited unchanged.
 */
package com.wellatro.news.view.controller;

import android.content.Context;
import android.util.AttributeSet;

public class AdVideoGuideControllerView extends VideoGuideControllerView {

    public AdVideoGuideControllerView(Context context) {
        super(context);
    }

    public AdVideoGuideControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoGuideControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        super.findViews();
        getMoreButton.setText("详情");
    }
}
