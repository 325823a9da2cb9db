/*
 * An abstract ViewGroup base that gives subclasses a themable background. Constructors with an
 * AttributeSet resolve the background attribute id, and setTheme re-applies it from the given
 * theme unless bit 1 of attrStableMask is set. Subclasses still supply their own layout.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;

/**
 * A helper for layouts which want to support night mode.
 * The background follows the theme.
 */
public abstract class YdViewGroup extends ViewGroup implements ThemeAware {
    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    public YdViewGroup(Context context) {
        // Resolves nothing, so nightModeAttr stays -1 and setTheme does not touch the background.
        super(context);
    }

    public YdViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public YdViewGroup(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 to the constructor that reads attributes.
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
