/*
 * Adds nothing to SwitchCompat: the three constructors pass straight through, so layouts (which
 * inflate through the two-argument one) and code can both create it, with any style.
 */
package com.wellatro.news.ui.settings;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings screens.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
