/*
 * A RelativeLayout whose background is re-themed: the two- and three-argument constructors resolve
 * a background attribute id, and setTheme re-applies it from the passed theme. markStable lets
 * callers lock attributes so later setTheme calls skip them; the background is tied to bit 1 of
 * attrStableMask.
 */
package com.wellatro.nightmode.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

public class YdRelativeLayout extends RelativeLayout implements ThemeAware {

    private int nightModeAttr = -1;
    private long attrStableMask = 0;

    public YdRelativeLayout(Context context) {
        super(context);
    }

    public YdRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YdRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public YdRelativeLayout(Context context, AttributeSet attrs) {
        // Chains with defStyle 0 so the attribute read happens in one constructor.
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

    public void markStable(long... keys) {
        // ORs the mask built by ThemeUtils.toMask into the existing flags, so earlier marks are
        // kept.
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    @Override
    public boolean isAttrStable(long key) {
        // True when key shares any bit with the mask, e.g. mask 5 with key 4 gives true, with key
        // 2 false.
        return (attrStableMask & key) != 0;
    }
}
