/*
 * A ScrollView that keeps the background attribute id resolved at inflation and re-applies it from
 * a new theme whenever setTheme is called. The step is skipped while bit 1 of attrStableMask is
 * set.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;

public class YdScrollView extends ScrollView implements ThemeAware {

    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    /**
     * Nothing is resolved without an AttributeSet, so setTheme leaves the background unchanged.
     */
    public YdScrollView(Context context) {
        super(context);
    }

    public YdScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public YdScrollView(Context context, AttributeSet attrs) {
        // Routes through the three-argument constructor with defStyle 0, where the attribute read
        // happens.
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
