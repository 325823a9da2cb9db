/*
 * Wraps SubsamplingScaleImageView so callers pass a path, bitmap or resource id instead of an
 * ImageSource, and renames the library's recycle, reset and scale-limit calls.
 */
package com.wellatro.news.ui.pinch2zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Zoomable picture of the gallery: a file, a bitmap or a drawable, shown in tiles.
 */
public class YdSampledScaleImageView extends SubsamplingScaleImageView {

    public YdSampledScaleImageView(Context context) {
        super(context);
    }

    public YdSampledScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture file at path. */
    public void setImage(String path) {
        setImage(ImageSource.uri(path));
    }

    public void setImage(Bitmap bitmap) {
        // cachedBitmap tells the library not to recycle this bitmap when the view lets it go, so
        // the caller keeps ownership of it.
        setImage(ImageSource.cachedBitmap(bitmap));
    }

    public void setImage(int resId) {
        setImage(ImageSource.resource(resId));
    }

    /** Lets go of the picture and its tiles. */
    public void releaseImage() {
        // After this nothing is shown until a setImage call loads a picture again.
        recycle();
    }

    /** Back to the whole picture, unzoomed. */
    public void resetImage() {
        resetScaleAndCenter();
    }

    public void setCustomMaxScale(float scale) {
        setMaxScale(scale);
    }

    public void setCustomMinScale(float scale) {
        setMinScale(scale);
    }
}
