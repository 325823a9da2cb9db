/*
 * Rotates a list of strings through a TextSwitcher, sliding each new line in from the bottom and
 * the old one out to the top. setData restarts at index 0 and shows the first string.
 * switchRunnable, posted on the view's own handler once the view is attached and shown, calls
 * showNextText every intervalTime milliseconds and reposts itself. The text color can come from a
 * theme attribute that setTheme re-reads. showNextText copies the current color and size onto both
 * child TextViews before each change.
 */
package com.wellatro.news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;

public class YdTextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory, ThemeAware {

    /**
     * Delay between switches in milliseconds, read again each time switchRunnable reposts.
     */
    private long intervalTime = 3000;
    /**
     * Index of the next string to show; showNextText wraps it to 0 once it passes the end of the
     * list.
     */
    private int currentIndex = 0;
    private List<String> data = new ArrayList<>();
    private Timer timer;

    private int textColor;
    private int textSize;
    private Resources.Theme theme;

    private int textColorAttr;

    public YdTextSwitchView(Context context) {
        super(context);
        init(null);
    }

    public YdTextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (timer == null) {
            timer = new Timer();
        }
        // makeView is called to create the two TextViews the switcher alternates between, so it
        // must be set before any text is shown.
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top));
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.YdTextSwitchView, 0, 0);
            readAttributes(a, attrs);
            a.recycle();
        }
    }

    private void readAttributes(TypedArray a, AttributeSet attrs) {
        theme = getContext().getTheme();
        textColorAttr = ThemeAttrResolver.resolveAttr(getContext(), attrs, R.styleable.YdTextSwitchView[0]);
        applyThemeTextColor(theme, textColorAttr);

        // Defaults are 16 px and 3000 ms when the XML leaves these attributes out.
        textSize = a.getDimensionPixelSize(1, 16);
        intervalTime = a.getInteger(2, 3000);
    }

    /**
     * Only stored; the visible text changes color at the next showNextText call.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setData(List<String> data) {
        // A list equal in content to the current one does nothing, so the rotation is not
        // restarted from index 0.
        if (!this.data.equals(data)) {
            this.data = data;
            currentIndex = 0;
            showNextText();
        }
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    private void showNextText() {
        // An empty list leaves the current text, and the timer keeps firing without effect.
        if (data.size() == 0) {
            return;
        }
        // Both children are updated because the switcher alternates between them, and a new color
        // or size would otherwise apply to only one of them.
        if (getCurrentView() instanceof TextView) {
            ((TextView) getCurrentView()).setTextColor(textColor);
            ((TextView) getCurrentView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (getNextView() instanceof TextView) {
            ((TextView) getNextView()).setTextColor(textColor);
            ((TextView) getNextView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        //当index大于等于data长度时，重置
        if (currentIndex >= data.size()) {
            currentIndex = 0;
        }
        // With three strings, calls show indexes 0, 1 and 2; the index then reads 3, so the next
        // call resets it to 0.
        setText(data.get(currentIndex));
        currentIndex++;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        // Keeps each entry to one line ending in an ellipsis, centered vertically in the
        // switcher's height.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL));
        return textView;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        // Only the stored color changes; the visible text shows it at the next switch.
        this.theme = theme;
        if (textColorAttr != -1) {
            applyThemeTextColor(theme, textColorAttr);
        }
    }

    /**
     * Updates only the textColor field, with black when the theme lacks the attribute; nothing is
     * drawn here.
     */
    private void applyThemeTextColor(Resources.Theme theme, int attr) {
        if (theme != null) {
            final TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
            textColor = a.getColor(0, Color.BLACK);
            a.recycle();
        }
    }

    @Override
    public boolean isAttrStable(long field) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
        // A view that is not shown when attached does not start rotating; removeCallbacks first
        // keeps a second attach from running two loops.
        if (isShown()) {
            removeCallbacks(switchRunnable);
            postDelayed(switchRunnable, intervalTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the rotation so the runnable does not keep posting to a detached view.
        removeCallbacks(switchRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shows the next string and reposts itself after intervalTime. The removeCallbacks before
     * posting keeps only one pending copy.
     */
    Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            showNextText();
            removeCallbacks(switchRunnable);
            postDelayed(this, intervalTime);
        }
    };
}
