/*
 * A ToggleButton that resolves its background and text-appearance attribute ids when inflated and
 * re-applies them from the theme passed to setTheme. Bit 1 of attrStableMask blocks the background
 * and bit 4 the text appearance. A field left at -1 means no attribute was resolved, and that step
 * is skipped.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;

public class YdToggleButton extends ToggleButton implements ThemeAware {

    private int trackAttr = -1;

    private int backgroundAttr = -1;

    private long attrStableMask = 0;

    /**
     * The two-argument constructor reads attributes like the three-argument one, so setTheme
     * re-themes XML-inflated views using it.
     */
    public YdToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        backgroundAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        // trackAttr receives the text-appearance id and is read back in setTheme under mask bit 4.
        trackAttr = ThemeAttrResolver.resolveTextAppearance(getContext(), attrs);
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
        if (trackAttr != -1 && !isAttrStable(4L)) {
            ThemeAttrResolver.applyTextAppearance(this, theme, trackAttr);
        }
    }

    @Override
    public boolean isAttrStable(long key) {
        // True when key shares any bit with the mask, so a multi-bit key matches if any one of its
        // flags is set.
        return (attrStableMask & key) != 0;
    }

}
