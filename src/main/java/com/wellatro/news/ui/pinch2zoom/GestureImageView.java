/*
 * Holds an image position and zoom factor as plain fields behind getters, next to centre getters
 * worked out from the view's own size. Scale starts at 1.0 and the position at 0, 0.
 */
package com.wellatro.news.ui.pinch2zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose image is drawn at a position and scale of its own (the image centre and the
 * zoom factor), which zoom animations read and move.
 */
public class GestureImageView extends ImageView {
    private float imageX;
    private float imageY;
    private float scale = 1.0f;

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getImageX() {
        return imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Half the current width, e.g. 150 for a 300-pixel-wide view; before layout the width is 0, so
     * this reads 0.
     */
    public float getCenterX() {
        return getWidth() / 2.0f;
    }

    public float getCenterY() {
        return getHeight() / 2.0f;
    }
}
