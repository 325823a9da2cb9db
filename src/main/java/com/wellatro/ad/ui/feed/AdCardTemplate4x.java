/*
 * Three-image ad card that behaves exactly like AdCardTemplate3x; it only forwards the three
 * standard view constructors.
 */
package com.wellatro.ad.ui.feed;

import android.content.Context;
import android.util.AttributeSet;

public class AdCardTemplate4x extends AdCardTemplate3x {

    public AdCardTemplate4x(Context context) {
        super(context);
    }

    public AdCardTemplate4x(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardTemplate4x(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
