/*
 * A ListView whose background and divider follow the theme. readAttributes records both attribute
 * ids from the layout, and setTheme re-applies each one unless its id is -1 or its stable bit is
 * set (1 for background, 64 for divider). The background goes through ThemeAttrResolver. The
 * divider is resolved here straight from the Theme, keeping the current divider height.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background (bit 1) and divider (bit 64) follow the night-mode theme unless marked stable.
 */
public class YdListView extends ListView implements ThemeAware {

    /**
     * -1 means the layout gave no background theme attribute.
     */
    private int backgroundAttr = -1;
    /**
     * -1 means the layout gave no divider theme attribute.
     */
    private int dividerAttr = -1;
    private long attrStableMask = 0;

    public YdListView(Context context) {
        super(context);
    }

    public YdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        backgroundAttr = ThemeAttrResolver.resolveBackground(getContext(), attrs);
        dividerAttr = ThemeAttrResolver.resolveDivider(getContext(), attrs);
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
        if (dividerAttr != -1 && !isAttrStable(64L)) {
            // setDivider resets the height to the drawable's, so the current height is kept.
            int height = getDividerHeight();
            // With a single requested attribute, its value is at index 0. recycle must come after
            // getDrawable, because the array must not be read once it is recycled.
            TypedArray array = theme.obtainStyledAttributes(new int[] {dividerAttr});
            setDivider(array.getDrawable(0));
            array.recycle();
            setDividerHeight(height);
        }
    }

    public void markStable(long... keys) {
        // Bits are only ever added here. For example, marking 64 keeps the current divider through
        // later theme switches.
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    @Override
    public boolean isAttrStable(long key) {
        // A key of 65 counts as stable if either the background bit or the divider bit is set.
        return (attrStableMask & key) != 0;
    }
}
