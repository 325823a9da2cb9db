/*
 * A TextView that records, at inflation, which theme attributes feed its themable properties and
 * re-applies them from a new theme in setTheme. Each property has its own bit in attrStableMask
 * (text 8, background 1, text appearance 4, text color 2, hint color 4096). markStable or
 * disableAttrFlags set bits so setTheme skips those properties, and clearStable or enableAttrFlags
 * clear them again. A field left at -1 means nothing was resolved, and setTheme skips that
 * property.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

public class YdTextView extends TextView implements ThemeAware {

    private int backgroundAttr = -1;

    private int textColorAttr = -1;

    private int borderAttr = -1;

    private int drawableStartAttr = -1;

    private int drawableEndAttr = -1;

    private int hintColorAttr = -1;

    private int linkColorAttr = -1;

    private long attrStableMask = 0;

    public YdTextView(Context context) {
        super(context);
    }

    public YdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Each field is read back in setTheme by the apply method matching its resolver: textColorAttr
     * holds the text-appearance id, borderAttr the text-color id, hintColorAttr the text id and
     * linkColorAttr the hint-color id.
     */
    private void readAttributes(AttributeSet attrs) {
        textColorAttr = ThemeAttrResolver.resolveTextAppearance(getContext(), attrs);
        backgroundAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        borderAttr = ThemeAttrResolver.resolveTextColor(getContext(), attrs);
        drawableStartAttr = ThemeAttrResolver.resolveDrawableLeft(getContext(), attrs);
        drawableEndAttr = ThemeAttrResolver.resolveDrawableRight(getContext(), attrs);
        hintColorAttr = ThemeAttrResolver.resolveText(getContext(), attrs);
        linkColorAttr = ThemeAttrResolver.resolveTextColorHint(getContext(), attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        if (hintColorAttr != -1 && !isAttrStable(8L)) {
            ThemeAttrResolver.applyText(this, theme, hintColorAttr);
        }

        if (backgroundAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, backgroundAttr);
        }

        if (textColorAttr != -1 && !isAttrStable(4L)) {
            ThemeAttrResolver.applyTextAppearance(this, theme, textColorAttr);
        }

        // Runs after the text-appearance step, so where both set the same property this write
        // comes last.
        if (borderAttr != -1 && !isAttrStable(2L)) {
            ThemeAttrResolver.applyTextColor(this, theme, borderAttr);
        }

        if (linkColorAttr != -1 && !isAttrStable(4096L)) {
            ThemeAttrResolver.applyHintTextColor(this, theme, linkColorAttr);
        }

        // Runs on every call with no stable-mask check, passing both drawable ids even when they
        // are -1.
        ThemeAttrResolver.applyCompoundDrawables(this, theme, drawableStartAttr, drawableEndAttr);
    }

    public void markStable(long... keys) {
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    /**
     * Stops the theme from setting the given attributes (marks them stable).
     */
    public void disableAttrFlags(long... keys) {
        markStable(keys);
    }

    /**
     * Lets the theme set the given attributes again.
     */
    public void enableAttrFlags(long... keys) {
        clearStable(keys);
    }

    public void clearStable(long... keys) {
        // Removes only the given bits and leaves every other stable flag in place.
        attrStableMask = (attrStableMask & ~ThemeUtils.toMask(keys));
    }

    @Override
    public boolean isAttrStable(long key) {
        return (attrStableMask & key) != 0;
    }
}
