/*
 * A plain View whose background attribute id is resolved from XML and re-applied from a new theme
 * in setTheme. The step is skipped while bit 1 of attrStableMask is set.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;

/**
 * A view whose background follows the night-mode theme.
 */
public class YdView extends View implements ThemeAware {
    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    public YdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public YdView(Context context) {
        // Passes a null AttributeSet down the chain, so readAttributes still runs but has no XML
        // attributes to resolve.
        this(context, null);
    }

    public YdView(Context context, AttributeSet attrs) {
        // Chains with defStyle 0 into the constructor that reads attributes.
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        nightModeAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        if (nightModeAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, nightModeAttr);
        }
    }

    @Override
    public boolean isAttrStable(long key) {
        return (attrStableMask & key) != 0;
    }
}
