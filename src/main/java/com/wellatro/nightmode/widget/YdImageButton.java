/*
 * An ImageButton whose background and image are re-applied from a Theme on each setTheme call.
 * readAttributes stores the background and src attribute ids from the layout, with -1 meaning
 * absent. setTheme applies each one unless it is absent or its stable bit is set. markStable and
 * clearStable set and clear those bits, so a picture set by code can be kept across theme
 * switches.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background (bit 1) and image (bit 512) follow the night-mode theme unless marked stable.
 */
public class YdImageButton extends ImageButton implements ThemeAware {

    /**
     * -1 means no theme attribute was given for the background.
     */
    private int backgroundAttr = -1;
    /**
     * -1 means no theme attribute was given for the image; a button built without an AttributeSet
     * keeps -1 here.
     */
    private int srcAttr = -1;
    private long attrStableMask = 0;

    public YdImageButton(Context context) {
        super(context);
    }

    public YdImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        backgroundAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        srcAttr = ThemeAttrResolver.resolveSrc(getContext(), attrs);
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
        // Bit 512 guards the image independently of bit 1, so the background can follow the theme
        // while the image stays fixed.
        if (srcAttr != -1 && !isAttrStable(512L)) {
            ThemeAttrResolver.applyImageDrawable(this, theme, srcAttr);
        }
    }

    public void markStable(long... keys) {
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    public void clearStable(long... keys) {
        // Only the named bits are removed. With a mask of 513, clearing 512 leaves 1.
        attrStableMask = (attrStableMask & ~ThemeUtils.toMask(keys));
    }

    @Override
    public boolean isAttrStable(long key) {
        // Any shared bit between key and the mask makes the property stable.
        return (attrStableMask & key) != 0;
    }
}
