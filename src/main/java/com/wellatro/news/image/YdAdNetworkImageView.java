/*
 * Fits the drawable to the view's width with a custom image matrix whenever the frame is set, if
 * matrix cropping is on and a drawable is present. When the scaled image is taller than the view,
 * it is shifted up so its middle lines up with the view's middle. Otherwise the frame is handled
 * as usual.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YdAdNetworkImageView extends YdNetworkImageView {

    public YdAdNetworkImageView(Context context) {
        super(context);
    }

    public YdAdNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YdAdNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed;
        // matrixCropEnabled comes from the superclass. Without it, or without a drawable, the view
        // keeps its normal scale type and framing.
        if (matrixCropEnabled && getDrawable() != null) {
            if (getScaleType() != ImageView.ScaleType.MATRIX) {
                setScaleType(ImageView.ScaleType.MATRIX); // 使自定义ImageMatrix生效
            }

            final float viewWidth = r - l;
            final float viewHeight = b - t;

            final float drawableWidth = getDrawable().getIntrinsicWidth();
            final float drawableHeight = getDrawable().getIntrinsicHeight();

            float scale = 1;
            // A zero intrinsic width leaves the scale at 1, which avoids dividing by zero. A width
            // equal to the view's also gives 1.
            if (viewWidth != drawableWidth && drawableWidth != 0) {
                scale = viewWidth / drawableWidth;
            }

            final Matrix matrix = getImageMatrix();
            // setScale replaces any earlier transform, so repeated frame changes don't stack.
            matrix.setScale(scale, scale, 0, 0);

            // Scaled to the view width; a taller image is shifted up to show its vertical center
            final float finalDrawableHeight = drawableHeight * scale;
            if (finalDrawableHeight > viewHeight) {
                // Example: a 300x200 view with a 150x200 drawable gives a scale of 2 and a height
                // of 400. The image moves up by 100, so rows 100 to 300 show.
                matrix.postTranslate(0, -Math.abs((viewHeight - finalDrawableHeight) / 2));
            }

            setImageMatrix(matrix); // apply matrix
            // The matrix is applied before super.setFrame, so the new frame is drawn with it.
            changed = super.setFrame(l, t, r, b);
        } else {
            changed = super.setFrame(l, t, r, b);
        }
        return changed;
    }
}
