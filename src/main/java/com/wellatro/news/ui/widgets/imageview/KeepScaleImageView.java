package com.wellatro.news.ui.widgets.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView will keep its scale, it means the ratio between height and width will not change
 */
public class KeepScaleImageView extends ImageView {

    protected int width;
    protected int height;
    private boolean realHeight = false;

    public KeepScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeepScaleImageView(Context context) {
        this(context, null);
    }

    /**
     * set the image real height irrelevant to width
     */
    public void setRealHeight(boolean realHeight) {
        this.realHeight = realHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until setSize gets two positive values the normal ImageView measurement stands, which
        // also avoids dividing by zero width.
        if (height > 0 && width > 0) {
            int measureWidth = getMeasuredWidth();
            // Height follows the aspect ratio set by setSize, e.g. width 300 with size 600x400
            // gives 300*400/600 = 200; with realHeight the stored height is used as pixels
            // unchanged.
            setMeasuredDimension(measureWidth, realHeight ? height : measureWidth * height / width);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        requestLayout();
    }
}
