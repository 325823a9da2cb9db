/*
 * An EditText that follows the theme in the same way as the other widgets: readAttributes records
 * the attribute ids from the layout, and setTheme re-applies each one from the given Theme unless
 * it is -1 or its bit is stable. On top of that, it can take over the back key before the input
 * method sees it. When absorbBackEvent is on and the field has focus, onKeyPreIme consumes the
 * key, and on its release it hides the soft keyboard and clears focus.
 */
package com.wellatro.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import unnamed.ThemeUtils;

/**
 * Background, text colour, text appearance, hint colour and side drawables follow the
 * night-mode theme, each unless its bit is marked stable (see ThemeAware).
 */
public class YdEditText extends EditText implements ThemeAware {

    /**
     * -1 marks a property that had no theme attribute in the layout.
     */
    private int backgroundAttr = -1;
    private int textColorAttr = -1;
    private int textAppearanceAttr = -1;
    private int hintColorAttr = -1;
    private int drawableLeftAttr = -1;
    private int drawableRightAttr = -1;
    /**
     * Bits: 1 background, 2 text colour, 4 text appearance, 4096 hint colour.
     */
    private long attrStableMask = 0;
    /**
     * This is off by default, so the back key goes through normally unless
     * setAbsorbBackEvent(true) is called.
     */
    private boolean absorbBackEvent = false;

    public YdEditText(Context context) {
        super(context);
    }

    public YdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public YdEditText(Context context, AttributeSet attrs, int defStyle) {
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
        // The appearance step comes before the colour step, so a separate text colour attribute
        // ends up applied last.
        if (textAppearanceAttr != -1 && !isAttrStable(4L)) {
            ThemeAttrResolver.applyTextAppearance(this, theme, textAppearanceAttr);
        }
        if (textColorAttr != -1 && !isAttrStable(2L)) {
            ThemeAttrResolver.applyTextColor(this, theme, textColorAttr);
        }
        if (hintColorAttr != -1 && !isAttrStable(4096L)) {
            ThemeAttrResolver.applyHintTextColor(this, theme, hintColorAttr);
        }
        // The drawables are applied whenever either side was given, passing -1 for the missing
        // side.
        if (drawableLeftAttr != -1 || drawableRightAttr != -1) {
            ThemeAttrResolver.applyCompoundDrawables(this, theme, drawableLeftAttr, drawableRightAttr);
        }
    }

    /**
     * With absorb set, a back press while the field has focus only closes the keyboard and clears
     * the focus; the next one reaches the activity.
     */
    public void setAbsorbBackEvent(boolean absorb) {
        absorbBackEvent = absorb;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method handles the key. The hasFocus check is what
        // lets a second press through: after clearFocus it is false, so that key falls through to
        // super.
        if (absorbBackEvent && keyCode == KeyEvent.KEYCODE_BACK && hasFocus()) {
            // Only the release does the work, so one press hides the keyboard and clears focus
            // once, even though both the down and up events arrive here.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                clearFocus();
            }
            // The down event is consumed too. Otherwise it would go on without its matching up
            // event.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void markStable(long... keys) {
        attrStableMask |= ThemeUtils.toMask(keys);
    }

    public void clearStable(long... keys) {
        attrStableMask = (attrStableMask & ~ThemeUtils.toMask(keys));
    }

    @Override
    public boolean isAttrStable(long key) {
        // This is true if any bit of key is set in the mask. For example, a mask of 4096 makes
        // isAttrStable(4096) true and isAttrStable(1) false.
        return (attrStableMask & key) != 0;
    }
}
