/*
 * Measures its own height from the drawable's shape and the width it is offered, instead of using
 * the usual ImageView measuring. The height is capped by any max height that has been set. The
 * normal measuring is used when auto height is off, when there is no drawable, or when the
 * drawable reports a zero intrinsic width.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class YdAspectRatioImageView extends YdNetworkImageView {

    private boolean autoMeasureHeight = true;
    /**
     * -1 means no cap. onMeasure treats any value below 1 as unlimited.
     */
    private int maxHeight = -1;

    public YdAspectRatioImageView(final Context context) {
        this(context, null);
    }

    public YdAspectRatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YdAspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        // A copy is kept so onMeasure can read the cap.
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoMeasureHeight) {
            // The spec size is used as the width whatever its mode, so an UNSPECIFIED spec gives
            // whatever size it carries.
            final int requestedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            final Drawable drawable = getDrawable();

            if (drawable != null) {
                // This guards the division below. A drawable with width 0 falls through to
                // super.onMeasure.
                if (drawable.getIntrinsicWidth() != 0) {
                    // Wide images get a fixed 1.3 ratio, others follow their intrinsic ratio; clipped to max height.
                    final int imageHeight = drawable.getIntrinsicHeight() < drawable.getIntrinsicWidth()
                            ? (int) (1.3 * requestedWidth)
                            : drawable.getIntrinsicHeight() * requestedWidth / drawable.getIntrinsicWidth();
                    // Example: width 400 and a 200x300 drawable give 300*400/200 = 600. With
                    // maxHeight 500 the height becomes 500. The multiplication happens before the
                    // integer division, so only the final result is truncated.
                    final int measuredHeight = Math.min(imageHeight, maxHeight < 1 ? Integer.MAX_VALUE : maxHeight);
                    setMeasuredDimension(requestedWidth, measuredHeight);
                    return;
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * When false, every measure pass goes to the normal ImageView logic.
     */
    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        this.autoMeasureHeight = autoMeasureHeight;
    }

}
