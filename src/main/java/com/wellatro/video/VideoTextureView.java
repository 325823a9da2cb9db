package com.wellatro.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that ignores exceptions thrown while being detached from the window.
 */
public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching can throw from the superclass; any such Exception is swallowed so removing the
        // view never crashes, though the rest of the superclass's detach work may be skipped.
        try {
            super.onDetachedFromWindow();
        } catch (Exception ignored) {
            // Exceptions from the superclass are ignored.
        }
    }
}
