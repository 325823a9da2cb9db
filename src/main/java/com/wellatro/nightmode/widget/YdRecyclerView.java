/*
 * A RecyclerView whose background follows the theme: constructors with an AttributeSet resolve a
 * background attribute id through ThemeAttrResolver, and setTheme re-applies that attribute from
 * the given theme. The background is skipped when bit 1 of attrStableMask is set.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeAttrResolver;
import unnamed.ThemeAware;

public class YdRecyclerView extends RecyclerView implements ThemeAware {

    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    /**
     * No AttributeSet is read here, so nightModeAttr stays -1 and setTheme leaves the background
     * alone.
     */
    public YdRecyclerView(Context context) {
        super(context);
    }

    public YdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdRecyclerView(Context context, AttributeSet attrs, int defStyle) {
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
        if (nightModeAttr != -1 && !isAttrStable(1L)) {
            ThemeAttrResolver.applyBackground(this, theme, nightModeAttr);
        }
    }

    @Override
    public boolean isAttrStable(long key) {
        // True when key shares any bit with the mask, e.g. mask 5 with key 4 gives true, with key
        // 2 false.
        return (attrStableMask & key) != 0;
    }
}
