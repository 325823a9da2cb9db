/*
 * A frame-layout button that shows a text view with one compound drawable, or a progress bar while
 * loading. It has either a selected/unselected pair of looks or a single default look.
 * readAttributes loads text, drawables, backgrounds and colors from XML, each optionally tied to a
 * theme attribute. updateState and setNightElement then apply the set for the current mode and
 * state, preferring the theme attribute whenever its field is not -1. Callers run start() when
 * work begins, then finishLoading() to flip the selected state or stopLoading() to keep it. Clicks
 * are ignored while loading, and otherwise go to a ButtonClickListener according to the current
 * state.
 */
package com.wellatro.news.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdFrameLayout;

import unnamed.ScreenUtil;
import unnamed.TimeFormatter;
import unnamed.ThemeAttrResolver;

public class YdProgressButton extends YdFrameLayout {

    /**
     * Receives clicks that pass the null-listener, loading and fast-click checks, routed by the
     * button's current selected flag.
     */
    public interface ButtonClickListener {

        void onSelectedClick(View view);

        void onUnselectedClick(View view);
    }

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private Drawable defaultDrawable;
    private String selectedText;
    private String unSelectedText;
    private String defaultText;

    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private Drawable defaultBackground;

    /**
     * Current state. finishLoading flips it, and the click handler reads it to pick the listener
     * method.
     */
    private boolean selected;
    /**
     * Size of the progress bar in pixels; 0 keeps the size set in the layout.
     */
    private int progressSize = 0;
    private Theme theme;

    private int drawablePadding;

    private boolean drawableLeft;
    private boolean drawableRight;
    private boolean drawableTop;
    private boolean drawableBottom;
    private TextView textView;

    private int defaultTextColor;
    private int selectedTextColor;
    private int unselectedTextColor;
    /**
     * True when no default text or drawable is given, so selected and unselected states each get
     * their own look.
     */
    private boolean useStateDrawables;
    private ProgressBar progressBar;
    private ButtonClickListener clickListener;
    private int textSize;
    /**
     * Set by start() and cleared by finishLoading() and stopLoading(); clicks are dropped while it
     * is true.
     */
    private boolean loading;

    /**
     * Theme attribute ids resolved from XML. The value -1 means none, and setNightElement then
     * uses the matching plain drawable, background or color field.
     */
    private int selectedDrawableAttr = -1;
    private int unselectedDrawableAttr = -1;
    private int defaultDrawableAttr = -1;

    private int selectedBackgroundAttr = -1;
    private int unselectedBackgroundAttr = -1;
    private int defaultBackgroundAttr = -1;

    private int defaultTextColorAttr = -1;
    private int selectedTextColorAttr = -1;
    private int unselectedTextColorAttr = -1;

    public YdProgressButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.progress_button, this);
        theme = context.getTheme();
        // Values are pixels, because initViews applies textSize as COMPLEX_UNIT_PX; the theme
        // attribute fields keep -1, so plain values are used.
        textSize = 16;
        defaultTextColor = selectedTextColor = unselectedTextColor = Color.BLACK;
        initViews();
    }

    public YdProgressButton(Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.progress_button, this);
        // The TypedArray is recycled right after readAttributes, so it must not be kept past that
        // call.
        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.YdProgressButton, 0, 0);
        readAttributes(styledAttributes, attrs);
        styledAttributes.recycle();
    }

    public YdProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.progress_button, this);

        // defStyle is passed as the default style attribute, so a style theme can supply values
        // the XML leaves out.
        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.YdProgressButton, defStyle, 0);

        readAttributes(styledAttributes, attrs);

        styledAttributes.recycle();

    }

    /**
     * Fills every appearance field. Colors default to black, the text size to 16 px, the progress
     * size to ScreenUtil.dip2px(20) and the drawable padding to 3 px. Views are not touched here;
     * initViews later applies the values in onFinishInflate.
     */
    private void readAttributes(TypedArray a, AttributeSet attrs) {
        selectedDrawable = a
                .getDrawable(R.styleable.YdProgressButton_pbSelectedDrawable);
        unselectedDrawable = a
                .getDrawable(R.styleable.YdProgressButton_pbUnselectedDrawable);
        defaultDrawable = a
                .getDrawable(R.styleable.YdProgressButton_pbDefaultDrawable);
        selectedText = a.getString(R.styleable.YdProgressButton_pbSelectedText);
        unSelectedText = a
                .getString(R.styleable.YdProgressButton_pbUnselectedText);
        defaultText = a
                .getString(R.styleable.YdProgressButton_pbDefaultText);

        selectedBackground = a
                .getDrawable(R.styleable.YdProgressButton_pbSelectedBackground);
        unselectedBackground = a
                .getDrawable(R.styleable.YdProgressButton_pbUnselectedBackground);
        defaultBackground = a
                .getDrawable(R.styleable.YdProgressButton_pbDefaultBackground);

        selected = a.getBoolean(R.styleable.YdProgressButton_pbSelected, false);

        drawableLeft = a.getBoolean(R.styleable.YdProgressButton_pbDrawableLeft,
                false);
        drawableRight = a.getBoolean(
                R.styleable.YdProgressButton_pbDrawableRight, false);
        drawableTop = a.getBoolean(R.styleable.YdProgressButton_pbDrawableTop,
                false);
        drawableBottom = a.getBoolean(
                R.styleable.YdProgressButton_pbDrawableBottom, false);

        defaultTextColor = a.getColor(
                R.styleable.YdProgressButton_pbDefaultTextColor, Color.BLACK);
        selectedTextColor = a.getColor(R.styleable.YdProgressButton_pbSelectedTextColor, Color.BLACK);
        unselectedTextColor = a.getColor(R.styleable.YdProgressButton_pbUnselectedTextColor, Color.BLACK);

        textSize = a.getDimensionPixelSize(
                R.styleable.YdProgressButton_pbTextSize, 16);
        progressSize = a.getDimensionPixelOffset(
                R.styleable.YdProgressButton_pbProgressSize, ScreenUtil.dip2px(20));
        drawablePadding = a.getDimensionPixelOffset(
                R.styleable.YdProgressButton_pbDrawablePadding, 3);

        // Each field records the theme attribute linked in XML for that appearance value, so
        // setTheme can re-read it under another theme.
        selectedBackgroundAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[5]);
        unselectedBackgroundAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[6]);
        defaultBackgroundAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[0]);

        selectedDrawableAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[1]);
        unselectedDrawableAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[3]);
        defaultDrawableAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[8]);

        defaultTextColorAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[15]);
        selectedTextColorAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[16]);
        unselectedTextColorAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdProgressButton[17]);

        // 未设置默认文本和图片时，在选中和未选中状态显示不同的文本和图片
        if (defaultText == null && defaultDrawable == null && defaultDrawableAttr == -1) {
            // If only pbDefaultText is set, this stays false, so the selected flag changes only
            // which listener method a click reaches, not the look.
            useStateDrawables = true;
        } else {
            useStateDrawables = false;
        }

        loading = false;

        // Kept so later updateState calls resolve theme attributes against the same theme.
        theme = getContext().getTheme();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Runs from onFinishInflate, or from the Context-only constructor for a button made in code
     * and never inflated from XML.
     */
    private void initViews() {
        textView = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        if (progressSize != 0) {
            // Assumes the layout gives the progress bar FrameLayout params. With progressSize 60,
            // the bar becomes 60 by 60 px.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            // progressSize is already in pixels from the TypedArray.
            layoutParams.width = progressSize;
            layoutParams.height = progressSize;
            progressBar.setLayoutParams(layoutParams);
        }
        // Hidden until start() is called.
        progressBar.setVisibility(View.INVISIBLE);

        textView.setTextColor(defaultTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Must come after the findViewById calls, since updateState writes into textView.
        setSelected(selected);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every early return closes the trace with onClickEventExit, keeping enter and
                // exit calls paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (clickListener == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (loading) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Drops the click when TimeFormatter.isFastClick(500L) reports true.
                if (TimeFormatter.isFastClick(500L)) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (selected) {
                    clickListener.onSelectedClick(YdProgressButton.this);
                } else {
                    clickListener.onUnselectedClick(YdProgressButton.this);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateState();
    }

    /**
     * Swaps the text for the spinner and starts blocking clicks until finishLoading or
     * stopLoading.
     */
    public void start() {
        textView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
    }

    public void finishLoading() {
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Starting unselected, a finished load leaves the button selected and shows the selected
        // text, drawable, background and color.
        selected = !selected;
        updateState();
        loading = false;
    }

    /**
     * Restores the text view without flipping the state, for work that ended without changing it.
     */
    public void stopLoading() {
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        loading = false;
    }

    /**
     * In state mode, selected picks the selected set and otherwise the unselected set; outside
     * state mode the default set is always used.
     */
    private void updateState() {
        if (useStateDrawables) {
            if (selected) {
                applySelectedState();
            } else {
                applyUnselectedState();
            }
        } else {
            applyDefaultState();
        }
    }

    private void applySelectedState() {
        applyState(selectedText, selectedTextColor, selectedDrawable, selectedBackground);
    }

    private void applyUnselectedState() {
        applyState(unSelectedText, unselectedTextColor, unselectedDrawable, unselectedBackground);
    }

    private void applyDefaultState() {
        applyState(defaultText, defaultTextColor, defaultDrawable, defaultBackground);
    }

    /**
     * Sets the text only when it is non-null, so a missing text keeps what is shown. It then sets
     * the padding; the drawable, background and color come from setNightElement, which reads the
     * fields for the current mode and state.
     */
    private void applyState(String text, int color, Drawable drawable, Drawable background) {

        if (text != null) {
            textView.setText(text);
        }
        textView.setCompoundDrawablePadding(drawablePadding);
        setNightElement(theme);
    }

    /**
     * Only the first true flag, checked in the order left, right, top, bottom, gets the drawable.
     * With no flag set, the text view keeps its current compound drawables.
     */
    private void setTextViewDrawable(Drawable drawable) {
        if (drawableLeft) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                    null, null);
        } else if (drawableRight) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    drawable, null);
        } else if (drawableTop) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
                    null, null);
        } else if (drawableBottom) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    drawable);
        }
    }

    private void setTextViewColor(int color) {
        textView.setTextColor(color);
    }

    public void setOnButtonClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Saves the three texts and the selected flag. Drawables and colors are not saved because the
     * constructors rebuild them from attributes.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putString("selectedText", selectedText);
        bundle.putString("unSelectedText", unSelectedText);
        bundle.putBoolean("mIsSelected", selected);
        bundle.putString("text", defaultText);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // After the fields are restored, updateState reapplies the look. A state that is not a
        // Bundle goes straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedText = bundle.getString("selectedText");
            unSelectedText = bundle.getString("unSelectedText");
            defaultText = bundle.getString("text");
            selected = bundle.getBoolean("mIsSelected");
            updateState();
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setTheme(Theme theme) {
        super.setTheme(theme);
        // Stored so that later updateState calls also resolve against the new theme.
        this.theme = theme;
        setNightElement(this.theme);
    }

    /**
     * For the drawable, the background and the text color in turn, uses the theme attribute when
     * its field is not -1 and otherwise the plain field. For example, a selected button with
     * selectedBackgroundAttr set and selectedDrawableAttr -1 takes its background from the theme
     * but its drawable from selectedDrawable.
     */
    private void setNightElement(Theme theme) {
        if (useStateDrawables) {
            if (selected) {
                if (selectedDrawableAttr != -1) {
                    applyThemeDrawable(theme, selectedDrawableAttr);
                } else {
                    setTextViewDrawable(selectedDrawable);
                }
                if (selectedBackgroundAttr != -1) {
                    applyThemeBackground(theme, selectedBackgroundAttr);
                } else {
                    setBackgroundDrawable(selectedBackground);
                }
                if (selectedTextColorAttr != -1) {
                    applyThemeTextColor(theme, selectedTextColorAttr);
                } else {
                    setTextViewColor(selectedTextColor);
                }
            } else {
                if (unselectedDrawableAttr != -1) {
                    applyThemeDrawable(theme, unselectedDrawableAttr);
                } else {
                    setTextViewDrawable(unselectedDrawable);
                }
                if (unselectedBackgroundAttr != -1) {
                    applyThemeBackground(theme, unselectedBackgroundAttr);
                } else {
                    setBackgroundDrawable(unselectedBackground);
                }
                if (unselectedTextColorAttr != -1) {
                    applyThemeTextColor(theme, unselectedTextColorAttr);
                } else {
                    setTextViewColor(unselectedTextColor);
                }
            }
        } else {
            if (defaultDrawableAttr != -1) {
                applyThemeDrawable(theme, defaultDrawableAttr);
            } else {
                setTextViewDrawable(defaultDrawable);
            }
            if (defaultBackgroundAttr != -1) {
                applyThemeBackground(theme, defaultBackgroundAttr);
            } else {
                setBackgroundDrawable(defaultBackground);
            }
            if (defaultTextColorAttr != -1) {
                applyThemeTextColor(theme, defaultTextColorAttr);
            } else {
                setTextViewColor(defaultTextColor);
            }
        }
    }

    /**
     * A null theme leaves the current drawable as it is; an attribute that resolves to no drawable
     * passes null to setTextViewDrawable.
     */
    private void applyThemeDrawable(Theme theme, int attr) {
        if (theme != null) {
            final TypedArray a = theme.obtainStyledAttributes(
                    new int[]{attr});
            setTextViewDrawable(a.getDrawable(0));
            a.recycle();
        }
    }

    private void applyThemeBackground(Theme theme, int attr) {
        if (theme != null) {
            final TypedArray a = theme.obtainStyledAttributes(
                    new int[]{attr});
            setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
    }

    private void applyThemeTextColor(Theme theme, int attr) {
        if (theme != null) {
            final TypedArray a = theme.obtainStyledAttributes(
                    new int[]{attr});
            // Falls back to black when the theme does not define the attribute as a color.
            int color = a.getColor(0, Color.BLACK);
            textView.setTextColor(color);
            a.recycle();
        }
    }
}
