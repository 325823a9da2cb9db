/*
 * A FrameLayout whose background alone follows the theme. The layout's background attribute id is
 * read once by readAttributes, and setTheme re-applies it from the given Theme unless the id is -1
 * or bit 1 is set in the stable mask. markStable and clearStable change single bits, while
 * setAttrFlags replaces the whole mask.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background follows the night-mode theme unless marked stable (bit 1).
 */
public class YdFrameLayout extends FrameLayout implements ThemeAware {

    /**
     * This holds the background theme attribute id, or -1 when the layout gave none or the view
     * was built in code.
     */
    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    public YdFrameLayout(Context context) {
        super(context);
    }

    public YdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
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
        // Only bit 1 is consulted here; other bits in the mask have no effect on this view.
        if (nightModeAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, nightModeAttr);
        }
    }

    public void markStable(long... keys) {
        // Bits already set stay set. With a mask of 0, markStable(1) gives a mask of 1.
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    /**
     * Replaces the whole stable mask, e.g. 1 keeps a background set by code.
     */
    public void setAttrFlags(long flags) {
        attrStableMask = flags;
    }

    public void clearStable(long... keys) {
        attrStableMask = (attrStableMask & ~ThemeUtils.toMask(keys));
    }

    @Override
    public boolean isAttrStable(long key) {
        // This is true if any bit of key is present in the mask.
        return (attrStableMask & key) != 0;
    }
}
