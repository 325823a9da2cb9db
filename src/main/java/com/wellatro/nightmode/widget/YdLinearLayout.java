/*
 * A LinearLayout whose background follows the theme. Each of the AttributeSet constructors,
 * including the four-argument one, records the background theme attribute id through
 * readAttributes. setTheme re-applies that background from the given Theme unless the id is -1 or
 * bit 1 is set in the stable mask, which markStable and clearStable edit.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background follows the night-mode theme unless marked stable (bit 1).
 */
public class YdLinearLayout extends LinearLayout implements ThemeAware {

    /**
     * This is the background theme attribute id, -1 when the layout named none.
     */
    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    public YdLinearLayout(Context context) {
        super(context);
    }

    public YdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public YdLinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Like the other AttributeSet constructors, this one records the attribute id only after
        // super has finished building the view.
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
        // Bit 1 is the only stable bit this view reads.
        if (nightModeAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, nightModeAttr);
        }
    }

    public void markStable(long... keys) {
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    public void clearStable(long... keys) {
        // The named bits are removed and any others stay. With a mask of 1, clearStable(1) leaves
        // 0 and the background follows the theme again.
        attrStableMask = (attrStableMask & ~ThemeUtils.toMask(keys));
    }

    @Override
    public boolean isAttrStable(long key) {
        return (attrStableMask & key) != 0;
    }
}
