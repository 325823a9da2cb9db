/*
 * A Button that records its themeable attributes from the layout once and re-applies them from a
 * Theme whenever setTheme is called. readAttributes keeps one attribute id per property, with -1
 * meaning none was given. setTheme skips any property that has no id or whose bit is set in
 * attrStableMask, which markStable and clearStable change. A button built in code without an
 * AttributeSet keeps every id at -1, so setTheme leaves it unchanged.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background, text colour, text appearance, hint colour and side drawables follow the
 * night-mode theme, each unless its bit is marked stable (see ThemeAware).
 */
public class YdButton extends Button implements ThemeAware {

    /**
     * -1 means the layout named no theme attribute for this property, so setTheme leaves that
     * property alone.
     */
    private int backgroundAttr = -1;
    private int textColorAttr = -1;
    private int textAppearanceAttr = -1;
    private int hintColorAttr = -1;
    private int drawableLeftAttr = -1;
    private int drawableRightAttr = -1;
    /**
     * Keys checked in setTheme: 1 background, 2 text colour, 4 text appearance, 4096 hint colour.
     * A set bit keeps whatever code last put there.
     */
    private long attrStableMask = 0;

    public YdButton(Context context) {
        super(context);
    }

    public YdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        backgroundAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        textColorAttr = ThemeAttrResolver.resolveTextColor(getContext(), attrs);
        textAppearanceAttr = ThemeAttrResolver.resolveTextAppearance(getContext(), attrs);
        hintColorAttr = ThemeAttrResolver.resolveTextColorHint(getContext(), attrs);
        drawableLeftAttr = ThemeAttrResolver.resolveDrawableLeft(getContext(), attrs);
        drawableRightAttr = ThemeAttrResolver.resolveDrawableRight(getContext(), attrs);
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
        // The appearance step runs before the text colour step, so a separately given colour
        // attribute is applied last.
        if (textAppearanceAttr != -1 && !isAttrStable(4L)) {
            ThemeAttrResolver.applyTextAppearance(this, theme, textAppearanceAttr);
        }
        if (textColorAttr != -1 && !isAttrStable(2L)) {
            ThemeAttrResolver.applyTextColor(this, theme, textColorAttr);
        }
        if (hintColorAttr != -1 && !isAttrStable(4096L)) {
            ThemeAttrResolver.applyHintTextColor(this, theme, hintColorAttr);
        }
        // The drawable step runs if either side was given; the missing side is passed on as -1. It
        // is not gated by the stable mask.
        if (drawableLeftAttr != -1 || drawableRightAttr != -1) {
            ThemeAttrResolver.applyCompoundDrawables(this, theme, drawableLeftAttr, drawableRightAttr);
        }
    }

    public void markStable(long... keys) {
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    public void clearStable(long... keys) {
        attrStableMask = (attrStableMask & ~ThemeUtils.toMask(keys));
    }

    @Override
    public boolean isAttrStable(long key) {
        // This is true if any bit of key is in the mask. With mask 5 (bits 1 and 4), key 4 gives
        // true and key 2 gives false.
        return (attrStableMask & key) != 0;
    }
}
