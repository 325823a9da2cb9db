/*
 * Wraps each screen's layout in a shared frame with a toolbar slot and a content slot, and sets up
 * translucent status bars and day or night status bar modes. setContentView drives the flow. It
 * first adjusts the window flags and status bar mode. When the subclass keeps the base container,
 * it then inflates the caller's layout into the content slot and either the common toolbar or the
 * subclass's own toolbar layout into the toolbar slot. Subclasses steer this through overridable
 * boolean hooks and getToolbarLayoutId, and receive toolbar clicks through onBack and
 * onRightButtonClick. The title and right-button setters only take effect once the common toolbar
 * has been inflated.
 */
package com.wellatro.news.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.common.R;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.nightmode.base.NightAppCompatActivity;

import unnamed.StatusBarUtil;
import unnamed.FontScaleUtil;
import unnamed.LogUtils;
import unnamed.TextLengthUtil;
import unnamed.ThemeManager;
import unnamed.PermissionHelper;

/**
 * Base class for activities.
 */
public class BaseActivity extends NightAppCompatActivity {
    /**
     * Dialog built by requestPermissionWithDialog. It is set back to null when either button is
     * clicked or the activity is destroyed, so each of those paths checks it for null first.
     */
    protected SimpleDialog dialog;
    /**
     * These four views are assigned only in initToolbarViews, that is only when the common toolbar
     * layout is used; with a custom toolbar layout they stay null, which is why the setters below
     * check them.
     */
    private FrameLayout toolbarContainer;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView rightButton;

    /**
     * Slots inside base_activity_layout, filled by setContentView; both stay null when the
     * subclass opts out of the base container.
     */
    private FrameLayout contentContainer;
    /**
     * Null until setupToolbarWrapper runs, so onConfigurationChanged checks it and
     * getToolbarWrapper may return null.
     */
    private FrameLayout toolbarWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logActivityName();
    }

    private void logActivityName() {
        // Logs the concrete subclass name only when the app log level is verbose or lower.
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d("ActivityName", getClass().getSimpleName());
        }
    }

    @Override
    public void setContentView(int layoutId) {
        // Window flags are set before any layout is inflated; both the platform check and the
        // subclass opt-in must hold.
        if (StatusBarUtil.isTranslucentSupported() && isImmersiveEnabled()) {
            applyTranslucentStatusBar();
        }

        // Applies the current theme's status bar mode once at creation; later theme switches
        // arrive through onNightModeChanged.
        if (shouldApplyNightBars() && isImmersiveEnabled()) {
            applyNightModeBars(ThemeManager.getInstance().isNightMode());
        }

        // With the base container, the caller's layout goes into the content slot instead of
        // becoming the whole window; otherwise the layout is set directly and no toolbar slot
        // exists.
        if (implementTranslucentBarBaseOnBaseActivity()) {
            // use base activity as container.
            super.setContentView(R.layout.base_activity_layout);

            // Must run after super.setContentView, because both this and setupToolbarWrapper look
            // up their slots by id inside base_activity_layout.
            inflateContent(layoutId);
            setupToolbarWrapper();
        } else {
            super.setContentView(layoutId);
        }
    }

    private void applyTranslucentStatusBar() {
        Window window = getWindow();
        // On API 23 and later the status bar is made fully transparent while content is laid out
        // beneath it; on API 19 to 22 only the older translucent flag is used, and below 19 the
        // window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // lay out content behind the status bar:
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // set status bar background color:
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // this feature available only for android 4.4 and above.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private boolean shouldApplyNightBars() {
        // Night status bar handling needs translucent support, dark-icon support and the
        // subclass's isSystemBarsEnabled opt-in, all three.
        return StatusBarUtil.isTranslucentSupported() && StatusBarUtil.supportsDarkStatusBar() && isSystemBarsEnabled();
    }

    private void inflateContent(int layoutId) {
        contentContainer = (FrameLayout) findViewById(R.id.base_content_container);
        // With attachToRoot true the inflated views go straight into the content slot, so the
        // returned view is not kept.
        LayoutInflater.from(this).inflate(layoutId, contentContainer, true);
    }

    private void setupToolbarWrapper() {
        toolbarWrapper = (FrameLayout) findViewById(R.id.base_toolbar_container);
        int userLayoutId = getToolbarLayoutId();
        // -1 is the default of getToolbarLayoutId and selects the common toolbar; only in that
        // case are the toolbar views looked up and their click listeners wired.
        if (userLayoutId == -1) {
            LayoutInflater.from(this).inflate(R.layout.toolbar_common_layout, toolbarWrapper, true);
            initToolbarViews();
        } else {
            LayoutInflater.from(this).inflate(userLayoutId, toolbarWrapper, true);
        }

        // The top inset keeps the toolbar content below the status bar, since content is now drawn
        // under it.
        if (StatusBarUtil.isTranslucentSupported() && shouldApplyStatusPadding()) {
            applyToolbarTopInset();
        }

        // Used where the status bar icons cannot be darkened: the toolbar slot is passed to
        // StatusBarUtil.addFakeStatusBar, unless the subclass turns tinting off.
        if (!StatusBarUtil.supportsDarkStatusBar() && shouldApplyToolbarTint()) {
            StatusBarUtil.addFakeStatusBar(toolbarWrapper);
        }
    }

    private void initToolbarViews() {
        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title_view);
        rightButton = (TextView) findViewById(R.id.right_button);

        // The toolbar becomes the action bar, but its built-in title is hidden because titleView
        // shows the title instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // forward to subclass
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Clicks on the navigation icon go to onBack, which does nothing unless a subclass
                // overrides it; the trace engine's enter and exit calls bracket the hook.
                onBack(view);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Right-button clicks go to onRightButtonClick, wrapped in the same trace calls.
                onRightButtonClick(view);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void applyToolbarTopInset() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        // Only the first child of the toolbar slot is adjusted, whether it came from the common
        // layout or a custom one.
        View toolbar = toolbarWrapper.getChildAt(0);
        if (toolbar != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            // A fixed height grows by the status bar height, e.g. 48 px plus 24 px gives 72 px;
            // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 take the padding branch instead, which
            // sets all four paddings and leaves only the top one non-zero.
            if (params.height > 0) {
                // add status bar height
                params.height += statusBarHeight;
                toolbar.setLayoutParams(params);
            } else {
                // use padding to makeup status bar height
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

    /**
     * Subclass override this to control the toolbar padding(top inset) in status bar translucent mode.
     * Return false for toolbars which must not have the padding.
     *
     * @return true
     */
    protected boolean shouldApplyStatusPadding() {
        return true;
    }

    /**
     * Subclass run immersive status bar. Return false to let system control the status bar.
     *
     * @return true
     */
    public boolean isImmersiveEnabled() {
        // Subclass override this to disable immersive bars.
        return true;
    }

    /**
     * To use immersive status bar, you must calling setContentView() in base activity.
     *
     * @return true
     */
    protected boolean implementTranslucentBarBaseOnBaseActivity() {
        // BaseActivity as container.
        return true;
    }

    /**
     * @return -1
     */
    protected int getToolbarLayoutId() {
        return -1;
    }

    /**
     * True when the subclass brings its own toolbar layout instead of the common one.
     */
    protected boolean isCustomToolbar() {
        return getToolbarLayoutId() != -1;
    }


    /**
     * Subclass can override this method to disable the night mode status bar handling.
     *
     * @return true
     */
    public boolean isSystemBarsEnabled() {
        return true;
    }


    public boolean shouldApplyToolbarTint() {
        // Checked only in setupToolbarWrapper, where false skips the fake status bar.
        return true;
    }

    // day status bar mode.
    public boolean isDayModeOnStop() {
        // Read by applyNightModeBars in day mode: true selects setStatusBarDarkMode, false selects
        // setStatusBarLightMode.
        return true;
    }

    // night status bar mode.
    protected boolean isNightModeOnShow() {
        // Read by applyNightModeBars in night mode: true selects setStatusBarLightMode, false
        // selects setStatusBarDarkMode.
        return true;
    }

    public void onBack(View view) {

    }

    public void onRightButtonClick(View view) {

    }

    protected void setTitleText(String title) {
        if (titleView != null) {
            // A null or empty title hides the view; this method never sets the view back to
            // VISIBLE.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                // Titles longer than 10 by TextLengthUtil's measure get size 14 passed through
                // FontScaleUtil.unscaleFont; shorter titles keep the size the view already has.
                if(TextLengthUtil.getLength(title)>10){
                    // long title, scale text size. otherwise, use default size.
                    titleView.setTextSize(FontScaleUtil.unscaleFont(14f));
                }
            }
        }
    }

    protected void setRightButtonText(String title) {
        if (rightButton != null) {
            // Null or empty text hides the button; showRightButton makes it visible again.
            if (TextUtils.isEmpty(title)) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setText(title);
            }
        }
    }

    protected void setRightButtonTextSize(float size) {
        if (rightButton != null) {
            // The single-argument TextView.setTextSize takes the size in sp.
            rightButton.setTextSize(size);
        }
    }

    protected void setRightButtonTextColor(int color) {
        if (rightButton != null) {
            rightButton.setTextColor(color);
        }
    }

    protected void hideRightButton() {
        if (rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }
    }

    protected void showRightButton() {
        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNightModeChanged(boolean night) {
        super.onNightModeChanged(night);
        // Same conditions as in setContentView, so only screens that applied the night bars at
        // creation follow later theme switches.
        if (shouldApplyNightBars() && isImmersiveEnabled()) {
            applyNightModeBars(night);
        }
    }


    private void applyNightModeBars(boolean night) {
        if (night) {
            // night mode
            if (isNightModeOnShow()) {
                // status bar light.
                StatusBarUtil.setStatusBarLightMode(this);
            } else {
                // status bar dark
                StatusBarUtil.setStatusBarDarkMode(this);
            }

        } else {
            // day mode
            if (isDayModeOnStop()) {
                // status bar dark
                StatusBarUtil.setStatusBarDarkMode(this);
            } else {
                // status bar light
                StatusBarUtil.setStatusBarLightMode(this);
            }
        }
    }


    /**
     * Null when the base container is not used, or before setContentView has run.
     */
    protected FrameLayout getToolbarWrapper() {
        return toolbarWrapper;
    }

    /**
     * @param isNightMode true return night style, otherwise return day style
     * @return theme resource id
     */
    @Override
    public int getThemeResId(boolean isNightMode) {
        return isNightMode ? R.style.theme_night_base : R.style.theme_day_base;
    }


    /**
     * Override native night mode. {@link NightAppCompatActivity#setNightCover(boolean)}
     *
     * @param isNight
     */
    @Override
    protected void setNightCover(boolean isNight) {
        // do nothing.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the toolbar slot and any other orientation shows it; the null checks
        // cover screens without the base container.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // in landscape
            if (toolbarWrapper != null) {
                toolbarWrapper.setVisibility(View.GONE);
            }
        } else {
            // in portrait
            if (toolbarWrapper != null) {
                toolbarWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void requestPermission(int requestCode, String... permissions) {
        // Results come back through onRequestPermissionsResult, which hands them to
        // PermissionHelper.
        PermissionHelper.with(this).requestCode(requestCode).permissions(permissions).request();
    }

    protected void requestPermissionWithDialog(final int requestCode, String permission, int dialogContentId, final OnPermissionResultListener listener) {
        // Starts the system request for the single permission first, then builds the explaining
        // dialog with deny and grant buttons whose texts come from resources.
        PermissionHelper.with(this).requestCode(requestCode).permissions(new String[]{permission}).request();
        dialog = new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(dialogContentId))
                .setLeftText(getString(R.string.permission_deny))
                .setRightText(getString(R.string.permission_grant))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        // Dismisses and clears the field, not the dialog passed to the callback,
                        // so onDestroy will not dismiss it a second time.
                        if(BaseActivity.this.dialog !=null){
                            BaseActivity.this.dialog.dismiss();
                            BaseActivity.this.dialog = null;
                        }
                        if (listener != null) {
                            // onDenied and onGranted report which button the user pressed in this
                            // dialog, not the system permission result.
                            listener.onDenied();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if(BaseActivity.this.dialog!=null){
                            BaseActivity.this.dialog.dismiss();
                            BaseActivity.this.dialog = null;
                        }
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                })
                .build(BaseActivity.this);
    }

    /**
     * Receives requestPermissionWithDialog's button choice; the listener passed in may be null,
     * and each callback checks for that.
     */
    public interface OnPermissionResultListener {
        void onGranted();

        void onDenied();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, results);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismisses a dialog still held at destroy time so it does not outlive the activity's
        // window.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
