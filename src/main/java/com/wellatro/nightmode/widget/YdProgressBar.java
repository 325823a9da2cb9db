/*
 * A ProgressBar whose background and progress drawable follow the theme. When built from a layout,
 * readAttributes records both theme attribute ids, with -1 when absent. setTheme re-applies each
 * present one from the given Theme through ThemeAttrResolver, unless its stable bit is set (1 for
 * background, 32 for progress drawable). markStable adds to that mask.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background (bit 1) and progress drawable (bit 32) follow the night-mode theme unless marked
 * stable.
 */
public class YdProgressBar extends ProgressBar implements ThemeAware {

    /**
     * -1 means no theme attribute was given for the background.
     */
    private int backgroundAttr = -1;
    /**
     * -1 means no theme attribute was given for the progress drawable.
     */
    private int progressDrawableAttr = -1;
    private long attrStableMask = 0;

    public YdProgressBar(Context context) {
        super(context);
    }

    public YdProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        backgroundAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        progressDrawableAttr = ThemeAttrResolver.resolveProgressDrawable(getContext(), attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        if (backgroundAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, backgroundAttr);
        }
        // Bit 32 protects only the progress drawable, so a drawable set by code survives while the
        // background still changes.
        if (progressDrawableAttr != -1 && !isAttrStable(32L)) {
            ThemeAttrResolver.applyProgressDrawable(this, theme, progressDrawableAttr);
        }
    }

    public void markStable(long... keys) {
        // Bits are ORed into the mask and stay set.
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    @Override
    public boolean isAttrStable(long key) {
        // This is true if key shares any bit with the mask.
        return (attrStableMask & key) != 0;
    }
}
