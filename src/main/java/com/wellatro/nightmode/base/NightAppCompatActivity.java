/*
 * Ties the activity to NightModeManager for its whole life: onCreate picks the theme for the
 * current mode and then registers as a listener, and onDestroy unregisters. Each setContentView
 * overload records the content frame and, if it is already night, lays the cover over it at once.
 * On a switch, onNightModeChanged runs its steps in a fixed order: set the theme, re-theme the
 * decor view tree through ThemeUtils.applyTheme, update the cover, and only then call the
 * onThemeChanged hook, so subclasses see the finished state.
 */
package com.wellatro.nightmode.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.NightModeManager;
import unnamed.ThemeUtils;

/**
 * An activity that follows the day/night mode: it starts with the theme of getThemeResId, and on
 * a switch sets the new theme, re-themes its ThemeAware views, sets the night cover and calls
 * onThemeChanged.
 */
public class NightAppCompatActivity extends AppCompatActivity implements NightModeManager.OnNightModeChangedListener {
    private static final String COVER_TAG = "nightmode_cover";

    /**
     * The content frame (android.R.id.content), set by setContentView.
     */
    protected View contentRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window and any layout inflated later
        // are built with it; a result of 0 skips setTheme.
        int themeResId = getThemeResId(NightModeManager.getInstance().isNightMode());
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        super.onCreate(savedInstanceState);
        // Registration happens after creation succeeds, and the matching removal in onDestroy
        // stops the manager from calling into a destroyed activity.
        NightModeManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        NightModeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentSet();
    }

    private void onContentSet() {
        // The frame is looked up after super.setContentView, when it exists. A layout set while it
        // is already night gets its cover here, because no change event will come for it.
        contentRoot = findViewById(android.R.id.content);
        if (NightModeManager.getInstance().isNightMode()) {
            setNightCover(true);
        }
    }

    /**
     * The theme for the mode; 0 keeps the manifest theme.
     */
    public int getThemeResId(boolean isNight) {
        return 0;
    }

    /**
     * The native night mode: a dim cover over the content at night. Subclasses that theme their
     * views override this.
     */
    protected void setNightCover(boolean isNight) {
        if (!(contentRoot instanceof ViewGroup)) {
            return;
        }
        ViewGroup rootView = (ViewGroup) contentRoot;
        // The tag lookup makes repeated calls harmless: a second night call adds no second cover,
        // and a day call with no cover present does nothing.
        View coverView = rootView.findViewWithTag(COVER_TAG);
        if (isNight && coverView == null) {
            coverView = new View(this);
            coverView.setBackgroundColor(0x5B000000);
            coverView.setTag(COVER_TAG);
            // The cover is added as the newest child and matches the frame in both directions, so
            // it draws above the content that was present when it was added.
            rootView.addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!isNight && coverView != null) {
            rootView.removeView(coverView);
        }
    }

    @Override
    public void onNightModeChanged(boolean night) {
        int themeResId = getThemeResId(night);
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        // This runs even when getThemeResId returned 0; the views are then re-themed with the
        // activity's current theme.
        ThemeUtils.applyTheme(getWindow().getDecorView(), getTheme(), false);
        setNightCover(night);
        onThemeChanged(night);
    }

    /**
     * Called after a day/night switch has been applied.
     */
    protected void onThemeChanged(boolean night) {
    }
}
