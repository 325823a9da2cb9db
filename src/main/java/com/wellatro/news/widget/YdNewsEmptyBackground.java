/*
 * Shows an empty-state placeholder. It inflates news_empty_tip into this frame and keeps its
 * background frame, image and tip text so callers can change them through the setters.
 */
package com.wellatro.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdFrameLayout;
import com.wellatro.nightmode.widget.YdTextView;

public class YdNewsEmptyBackground extends YdFrameLayout {

    private YdFrameLayout emptyBackground = null;
    private ImageView emptyImage = null;
    private YdTextView emptyTip = null;

    public YdNewsEmptyBackground(Context context) {
        this(context, null);
    }

    public YdNewsEmptyBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor reaches initViews, so the child views exist before any setter can run.
        initViews(context);
    }

    public YdNewsEmptyBackground(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflating with this as the root attaches the layout at once, so the findViewById lookups
     * that follow can find its children.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.news_empty_tip, this);
        emptyBackground = (YdFrameLayout) findViewById(R.id.empty_bg);
        emptyImage = (ImageView) findViewById(R.id.empty_img);
        emptyTip = (YdTextView) findViewById(R.id.empty_tip);
    }

    public void setNotUseNightMode() {
        // Calls markStable(1L) on the inner background frame only, leaving this outer frame
        // unchanged.
        emptyBackground.markStable(1L);
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through getResources().getColor
     * before being applied.
     */
    public void setEmptyBackgroundColor(int id) {
        emptyBackground.setBackgroundColor(getResources().getColor(id));
    }

    public void setmEmptyImg(int resId) {
        this.emptyImage.setImageResource(resId);
    }

    public void setmEmptyTip(int resId) {
        this.emptyTip.setText(resId);
    }

    public void setmEmptyTip(String text) {
        this.emptyTip.setText(text);
    }
}
