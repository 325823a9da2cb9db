package com.wellatro.news.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Pages through the pictures of a gallery document.
 */
public class PictureGalleryView extends FrameLayout {

    public PictureGalleryView(Context context) {
        super(context);
    }

    public PictureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
