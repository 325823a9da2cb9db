/*
 * Shows a horizontally scrolling row of text tabs, one per ViewPager page, and keeps the
 * highlighted tab, its bold typeface, its icon and a sliding indicator bar in step with the pager.
 * setViewPager needs a pager whose adapter is already set. It attaches the inner PageListener and
 * builds the tabs through populateTabStrip, which creates tabs only when the adapter implements
 * PageIconProvider. Pager scroll callbacks write currentPosition and positionOffset, which onDraw
 * reads to slide the indicator between the current and next tab, while updateTabSelection restyles
 * text and swaps icons kept in view tags. Every pager event is also passed on to the listeners
 * registered by key, and tab clicks notify an optional listener and move the pager.
 */
package com.wellatro.news.ui.navibar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import unnamed.ImageCache;
import unnamed.ImageWriteRequest;
import unnamed.DensityUtil;
import unnamed.ThemeAware;
import unnamed.ThemeAttrResolver;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@NBSInstrumented
public class PagerSlidingTabStrip extends HorizontalScrollView implements ThemeAware {
    /**
     * Order matters: the constructor reads index 0 as the text size and index 1 as the text color
     * from the TypedArray built from this array.
     */
    private static final int[] TEXT_ATTRS = new int[]{android.R.attr.textSize,
            android.R.attr.textColor};
    /**
     * Unselected tabs use this typeface and the highlighted tab uses the bold one; style 0 and 1
     * are Typeface.NORMAL and Typeface.BOLD.
     */
    private static final Typeface normalTypeface;
    private static final Typeface boldTypeface;

    static {
        normalTypeface = Typeface.create("miui", 0);
        boldTypeface = Typeface.create("miui", 1);
    }

    /**
     * One listener instance, attached to the pager in setViewPager, drives every scroll, selection
     * and idle update of the strip.
     */
    private final PageListener pageChangeListener = new PageListener();
    /**
     * Keyed by a caller-chosen string, so registering again under the same key replaces the
     * earlier listener; HashMap iteration gives no fixed order for forwarding.
     */
    public HashMap<String, ViewPager.OnPageChangeListener> externalPageListeners = new HashMap<>();
    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * Cached from the adapter count in populateTabStrip; loops and bounds checks use this value,
     * not the container's child count.
     */
    private int tabCount =0;
    /**
     * Written by the pager callbacks and by tab clicks, read by onDraw to pick the tab under the
     * indicator.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 up to 1 of the way toward the next page; onDraw interpolates the indicator
     * only while it is above 0.
     */
    private float positionOffset = 0.0f;
    private Paint rectPaint;
    private Paint dividerPaint;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int highlightTextColor = 0xFF666666;
    private boolean shouldExpand = false;
    private boolean allCaps = true;
    /**
     * These defaults are in dp (textSize in sp) and are converted to pixels in the constructor
     * before layout attributes can override them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 24;
    private int dividerWidth = 1;
    private int textSize = 15;
    private int textColor = 0xFF666666;
    /**
     * -1 means no theme text color attribute was resolved; setTheme checks this before re-theming.
     */
    private int textColorAttr = -1;
    private LinearLayout.LayoutParams tabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    private PagerSlidingTabStrip.OnTabClickListener tabClickListener;
    private Locale locale;
    /**
     * Last scroll target handed to smoothScrollTo, so scrollToTab skips repeating a scroll to the
     * same x.
     */
    private int lastScrollX = 0;
    private int tabBackground = R.drawable.navi_tab;
    /**
     * Only set here to 0 and not assigned elsewhere in this class, so isAttrStable returns false
     * for every id.
     */
    private long stableAttrFlags = 0; // Bitfield of attributes marked as stable

    public void setOnTabClickListener(final PagerSlidingTabStrip.OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public PagerSlidingTabStrip(final Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Lets the tab container stretch to the full width, which the weighted layout params need
        // when shouldExpand is on.
        this.setFillViewport(true);
        // A ViewGroup skips onDraw by default; turning this off lets the indicator and underline
        // be drawn.
        this.setWillNotDraw(false);

        this.tabsContainer = new LinearLayout(context);
        this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container is the scroll view's single child; all tabs go into it.
        this.addView(this.tabsContainer);

        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The cast truncates; for example 52 dp at density 2.0 becomes 104 px.
        this.scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scrollOffset, dm);
        this.indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.indicatorHeight, dm);
        this.underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.underlineHeight, dm);
        this.dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.dividerPadding, dm);
        this.tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.tabPaddingLeftRight, dm);
        this.dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.dividerWidth, dm);
        // Converted as sp so the user's font scale is applied, unlike the dp values above.
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, dm);

        // Try to resolve text color attr for theming
        this.textColorAttr = ThemeAttrResolver.resolveTextColor(getContext(), attrs);

        // get system attrs (android:textSize and android:textColor)
        final TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // android:textSize and android:textColor from the layout override the converted defaults;
        // getDimensionPixelSize returns pixels.
        this.textSize = a.getDimensionPixelSize(0, this.textSize);
        this.textColor = a.getColor(1, this.textColor);
        a.recycle();

        // get custom attrs
        final TypedArray as = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        // Attributes missing from the layout keep the values computed above.
        this.indicatorColor = as.getColor(R.styleable.PagerSlidingTabStrip_psts_a_indicator_color, this.indicatorColor);
        this.underlineColor = as.getColor(R.styleable.PagerSlidingTabStrip_psts_b_underline_color, this.underlineColor);
        this.dividerColor = as.getColor(R.styleable.PagerSlidingTabStrip_psts_c_divider_color, this.dividerColor);
        this.indicatorHeight = as.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_d_indicator_height, this.indicatorHeight);
        this.underlineHeight = as.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_e_underline_height, this.underlineHeight);
        this.dividerPadding = as.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_f_divider_padding, this.dividerPadding);
        this.tabPaddingLeftRight = as.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_g_tab_padding_left_right, this.tabPaddingLeftRight);
        this.tabBackground = as.getResourceId(R.styleable.PagerSlidingTabStrip_psts_i_tab_background, this.tabBackground);
        this.shouldExpand = as.getBoolean(R.styleable.PagerSlidingTabStrip_psts_j_should_expand, this.shouldExpand);
        this.scrollOffset = as.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_psts_h_scroll_offset, this.scrollOffset);
        this.allCaps = as.getBoolean(R.styleable.PagerSlidingTabStrip_psts_k_text_all_caps, this.allCaps);
        this.highlightTextColor = as.getColor(R.styleable.PagerSlidingTabStrip_psts_l_highlight_text_color, this.highlightTextColor);
        as.recycle();

        this.rectPaint = new Paint();
        this.rectPaint.setAntiAlias(true);
        this.rectPaint.setStyle(Paint.Style.FILL);

        this.dividerPaint = new Paint();
        this.dividerPaint.setAntiAlias(true);
        // The divider paint gets its color in onDraw from dividerColor.
        this.dividerPaint.setStrokeWidth(this.dividerWidth);

        // Plain tabs wrap their text; the expanded variant uses width 0 with weight 1 so all tabs
        // share the width equally.
        this.tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.expandedTabLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        // Used to uppercase titles by hand on builds older than ICE_CREAM_SANDWICH.
        if (this.locale == null) {
            this.locale = this.getResources().getConfiguration().locale;
        }
    }

    /**
     * Throws IllegalStateException when the pager has no adapter, so the adapter must be set
     * before this call.
     */
    public void setViewPager(final ViewPager pager) {
        this.viewPager = pager;

        if (this.viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager.addOnPageChangeListener(this.pageChangeListener);

        this.populateTabStrip();
    }

    /**
     * A null listener is ignored; the key is used as given.
     */
    public void addOnPageChangeListener(String key, ViewPager.OnPageChangeListener OnPageChangeListener) {
        if (OnPageChangeListener != null) {
            this.externalPageListeners.put(key, OnPageChangeListener);
        }
    }

    /**
     * Rebuilds every tab from the adapter, so it can be called again after the adapter's pages
     * change.
     */
    public void populateTabStrip() {
        this.tabsContainer.removeAllViews();

        this.tabCount = this.viewPager.getAdapter().getCount();
        String title;
        int[] ids;

        for (int i = 0; i < this.tabCount; i++) {
            // Tabs are created only for adapters that implement PageIconProvider.
            if (this.viewPager.getAdapter() instanceof PageIconProvider) {

                // A null page title becomes an empty string.
                title = ((this.viewPager.getAdapter().getPageTitle(i) == null) ? "" : this.viewPager.getAdapter().getPageTitle(i)
                        .toString());
                ids = ((PageIconProvider) this.viewPager.getAdapter()).getPageIconResIds(i);
                // An icon needs at least two ids, normal then highlighted; ids[0] of -1 asks for a
                // URL icon. For example {-1, x} with an empty URL falls back to the two app icon
                // resources.
                if (ids != null && ids.length > 1) {
                    if (ids[0] == -1) {
                        String url = ((PageIconProvider) PagerSlidingTabStrip.this.viewPager.getAdapter()).getPageIconUrl(i);
                        if (!TextUtils.isEmpty(url)) {
                            addTabWithUrlIcon(i, title, url);
                        } else {
                            addTabWithResIcon(i, title, R.drawable.app_icon_small, R.drawable.app_icon_small_h);
                        }
                    } else {
                        addTabWithResIcon(i, title, ids[0], ids[1]);
                    }
                } else {
                    // A null or one-element id array gives a tab with no icon, since
                    // addTabWithResIcon needs both ids above 0.
                    addTabWithResIcon(i, title, 0, 0);
                }

            }
        }

        // Styles are applied after all tabs exist, because updateTabStyles walks children 0 to
        // tabCount - 1.
        this.updateTabStyles();

        // Tab positions are known only after layout, so the first scroll to the pager's current
        // page waits for the next global layout.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                // The listener removes itself on the first call so it runs once; the older method
                // name is used below JELLY_BEAN.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    PagerSlidingTabStrip.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    PagerSlidingTabStrip.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Syncs the strip with whatever page the pager is on, for example after state
                // restore.
                PagerSlidingTabStrip.this.currentPosition = PagerSlidingTabStrip.this.viewPager.getCurrentItem();
                PagerSlidingTabStrip.this.scrollToTab(PagerSlidingTabStrip.this.currentPosition, 0);
            }
        });

    }

    /**
     * Returns {normal, highlighted} bitmaps. With an empty path or a failed decode it uses the two
     * app icon resources; otherwise both entries are the same file bitmap scaled to 48 by 48
     * pixels.
     */
    private Bitmap[] loadBitmaps(String iconPath) {
        Bitmap[] bitmaps = new Bitmap[2];
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(iconPath);
        if (TextUtils.isEmpty(iconPath) || bitmap == null) {
            bitmaps[0] = NBSBitmapFactoryInstrumentation.decodeResource(HipuApplication.getInstanceApplication().getResources(), R.drawable.app_icon_small);
            bitmaps[1] = NBSBitmapFactoryInstrumentation.decodeResource(HipuApplication.getInstanceApplication().getResources(), R.drawable.app_icon_small_h);
        } else {
            bitmaps[0] = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
            bitmaps[1] = bitmaps[0];
        }
        return bitmaps;
    }

    /**
     * Both drawables are stored in tags keyed by group_logo and group_logo_h, which
     * updateTabSelection swaps between; the tab starts with the normal one.
     */
    private void setTabIcon(TextView tab, String iconPath) {
        Bitmap[] icons = loadBitmaps(iconPath);

        Drawable normalIcon = new BitmapDrawable(getResources(), icons[0]);
        normalIcon.setBounds(0, 0, normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight());
        tab.setTag(R.drawable.group_logo, normalIcon);

        Drawable pressedIcon = new BitmapDrawable(getResources(), icons[1]);
        pressedIcon.setBounds(0, 0, pressedIcon.getIntrinsicWidth(), pressedIcon.getIntrinsicHeight());
        tab.setTag(R.drawable.group_logo_h, pressedIcon);
        tab.setCompoundDrawables(normalIcon, null, null, null);
    }

    /**
     * Builds a titled tab whose icon comes from a cached file if present, or else from a request
     * that writes the file and then sets the icon.
     */
    private void addTabWithUrlIcon(int position, final String tabTitle, String url) {
        // When the icon comes from a URL, a tab with an empty title is added without an icon.
        if (TextUtils.isEmpty(tabTitle)) {
            addTabWithResIcon(position, tabTitle, 0, 0);
            return;
        }
        final TextView tab = new TextView(getContext());
        tab.setText(tabTitle);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // The image cache maps the URL to a local path; an existing file is loaded right away.
        final String imagePath = ImageCache.getImagePath(url, 0);
        final File file = new File(imagePath);
        if (file.exists()) {
            setTabIcon(tab, imagePath);
        } else {
            new ImageWriteRequest(url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    deliverResult((Void) response);
                }

                public void deliverResult(Void data) {
                    if (file.exists()) {
                        // The icon is applied only if the tab still shows the title it was built
                        // with.
                        if (tab != null && TextUtils.equals(tabTitle, tab.getText().toString())) {
                            setTabIcon(tab, imagePath);
                        }
                    } else {
                        // The file is still missing after a response, so the fallback app icons
                        // are used.
                        if (tab != null) {
                            setTabIcon(tab, null);
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a request error the tab gets the fallback app icons, again only if its
                    // title is unchanged.
                    if (tab != null && TextUtils.equals(tabTitle, tab.getText().toString())) {
                        setTabIcon(tab, null);
                    }
                }
            }, imagePath);
        }
        // A 4 dp gap between icon and title, from density times 4.
        tab.setCompoundDrawablePadding((int) (DensityUtil.getDensity() * 4));
        addTab(position, tab);
    }

    private void addTabWithResIcon(int position, String tabTitle, int iconResId, int iconPressedResId) {
        TextView tab = new TextView(getContext());
        tab.setText(tabTitle);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();

        // Both ids must be positive, so passing 0 for either gives a text-only tab.
        if (iconResId > 0 && iconPressedResId > 0) {
            Drawable normalIcon = getContext().getResources().getDrawable(iconResId);
            normalIcon.setBounds(0, 0, normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight());
            tab.setTag(R.drawable.group_logo, normalIcon);

            Drawable pressedIcon = getContext().getResources().getDrawable(iconPressedResId);
            pressedIcon.setBounds(0, 0, pressedIcon.getIntrinsicWidth(), pressedIcon.getIntrinsicHeight());
            tab.setTag(R.drawable.group_logo_h, pressedIcon);
            tab.setCompoundDrawables(normalIcon, null, null, null);

            tab.setCompoundDrawablePadding((int) (DensityUtil.getDensity() * 4));
        }

        addTab(position, tab);
    }

    /**
     * The click listener keeps this tab's position, so each tab always selects its own page.
     */
    private synchronized void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // currentPosition is set here only when a click listener is registered; otherwise
                // it follows the pager's onPageSelected callback.
                if (PagerSlidingTabStrip.this.tabClickListener != null) {
                    PagerSlidingTabStrip.this.tabClickListener.onTabClick(position);
                    PagerSlidingTabStrip.this.currentPosition = position;
                }
                // Restyles at once so the clicked tab is highlighted before the pager finishes
                // moving.
                updateTabSelection(position, 0);
                PagerSlidingTabStrip.this.viewPager.setCurrentItem(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tabView.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
        // Layout params are chosen when the tab is added, so changing shouldExpand later affects
        // only tabs built by the next populateTabStrip.
        this.tabsContainer.addView(tabView, position, this.shouldExpand ? this.expandedTabLayoutParams : this.tabLayoutParams);
    }

    /**
     * Resets every tab to the normal typeface and textColor; the highlight comes back from onDraw
     * and updateTabSelection.
     */
    private void updateTabStyles() {

        for (int i = 0; i < this.tabCount; i++) {

            View v = this.tabsContainer.getChildAt(i);

            v.setBackgroundResource(this.tabBackground);

            if (v instanceof TextView) {

                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                tab.setTypeface(normalTypeface);
                tab.setTextColor(this.textColor);

                // setAllCaps() is only available from API 14, so the upper case is made manually if we are on a
                // pre-ICS-build
                if (this.allCaps) {
                    // setAllCaps exists from API 14; older builds uppercase the text itself with
                    // the view's locale.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(this.locale));
                    }
                }
            }
        }
    }

    /**
     * positionOffset is in pixels here, not a fraction.
     */
    private void scrollToTab(int position, int positionOffset) {
        if (this.tabCount == 0) {
            return;
        }

        // A position past the last tab scrolls back to the first tab and, 200 ms later, sets the
        // pager to page 0.
        if (position >= this.tabCount) {
            positionOffset = positionOffset - 1;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        PagerSlidingTabStrip.this.viewPager.setCurrentItem(0);
                    }
                }
            }, 200);
            position = 0;
        }

        int newScrollX;

        // Pages 0 to 2 scroll relative to the first tab plus the pixel offset; from page 3 on the
        // target is the left edge of the previous tab, so one tab stays in view to its left. For
        // example, page 5 targets child 4's left minus scrollOffset.
        if (position < 3) {
            newScrollX = this.tabsContainer.getChildAt(0).getLeft() + positionOffset;
        } else {
            newScrollX = this.tabsContainer.getChildAt(position - 1).getLeft();
        }

        // Only at page 0 with no offset is scrollOffset not subtracted, so the strip rests at the
        // first tab's left edge.
        if (position > 0 || positionOffset > 0) {
            newScrollX -= this.scrollOffset;
        }

        if (newScrollX != this.lastScrollX) {
            this.lastScrollX = newScrollX;
            this.smoothScrollTo(newScrollX, 0);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skipped in the layout editor and while there are no tabs.
        if (this.isInEditMode() || this.tabCount == 0) {
            return;
        }

        final int height = this.getHeight();

        // Stops when the pager reports a page beyond the built tabs.
        if (this.currentPosition >= this.tabCount) {
            return;
        }

        // draw indicator line
        this.rectPaint.setColor(this.indicatorColor);

        // default: line below current tab
        View currentTab = this.tabsContainer.getChildAt(this.currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (this.positionOffset > 0f && this.currentPosition < this.tabCount - 1) {

            View nextTab = this.tabsContainer.getChildAt(this.currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend by the swipe fraction; for example with offset 0.25, current left 0 and
            // next left 200, lineLeft = 0.25 * 200 + 0.75 * 0 = 50.
            lineLeft = (this.positionOffset * nextTabLeft + (1f - this.positionOffset) * lineLeft);
            lineRight = (this.positionOffset * nextTabRight + (1f - this.positionOffset) * lineRight);
        }

        // The indicator fills indicatorHeight pixels at the bottom of the strip.
        canvas.drawRect(lineLeft, height - this.indicatorHeight, lineRight, height, this.rectPaint);

        // draw underline
        this.rectPaint.setColor(this.underlineColor);
        // The underline spans the whole container width and is drawn after the indicator, so it
        // covers the indicator's lowest pixels.
        canvas.drawRect(0, height - this.underlineHeight, this.tabsContainer.getWidth(), height, this.rectPaint);
        // set divider paint color and highlight the current tab
        this.dividerPaint.setColor(this.dividerColor);
        ((TextView) currentTab).setTextColor(this.highlightTextColor);
        ((TextView) currentTab).setTypeface(boldTypeface);
    }

    /**
     * Resets every other tab to normal color, typeface and icon, then highlights one tab.
     */
    private void updateTabSelection(int position, float positionOffset) {
        View currentTab = this.tabsContainer.getChildAt(position);
        for(int i =0; i < this.tabCount; i++) {
            View childView = this.tabsContainer.getChildAt(i);
            if(childView instanceof TextView && (childView != currentTab)) {
                ((TextView)childView).setTextColor(this.textColor);
                ((TextView)childView).setTypeface(normalTypeface);

                // The normal icon is restored only when a tag exists and differs from the drawable
                // shown, which avoids needless redraws.
                Drawable iconTag = (Drawable)childView.getTag(R.drawable.group_logo);
                Drawable ic0 = ((TextView) childView).getCompoundDrawables()[0];
                if(iconTag != null && iconTag != ic0) {
                    ((TextView)childView).setCompoundDrawables(iconTag, null, null, null);
                }
            }
        }
        if(currentTab instanceof TextView) {
            // The highlight passes to the next tab once the swipe is at least halfway; for example
            // at position 2 with offset 0.6, tab 3 is highlighted.
            if(positionOffset < 0.5f) {
                ((TextView) currentTab).setTextColor(this.highlightTextColor);
                ((TextView) currentTab).setTypeface(boldTypeface);

                // A tab without icons has a null tag and a null drawable, so the two match and
                // nothing is replaced.
                Drawable iconTag = (Drawable)currentTab.getTag(R.drawable.group_logo_h);
                Drawable ic0 = ((TextView) currentTab).getCompoundDrawables()[0];
                if(iconTag != ic0) {
                    ((TextView) currentTab).setCompoundDrawables(iconTag, null, null, null);
                }

            }else {
                // On the last tab there is no next tab, so no tab is highlighted in this branch.
                if(position < this.tabCount - 1) {
                    currentTab = this.tabsContainer.getChildAt(position + 1);
                    if(currentTab instanceof TextView) {
                        ((TextView) currentTab).setTextColor(this.highlightTextColor);
                        ((TextView) currentTab).setTypeface(boldTypeface);

                        Drawable iconTag = (Drawable)currentTab.getTag(R.drawable.group_logo_h);
                        Drawable ic0 = ((TextView) currentTab).getCompoundDrawables()[0];
                        if(iconTag != ic0) {
                            ((TextView) currentTab).setCompoundDrawables(iconTag, null, null, null);
                        }
                    }
                }

            }
        }
    }

    /**
     * invalidate makes onDraw repaint the indicator in the new color.
     */
    public void setIndicatorColor(final int indicatorColor) {
        this.indicatorColor = indicatorColor;
        this.invalidate();
    }

    public void setIndicatorColorResource(final int resId) {
        this.indicatorColor = this.getResources().getColor(resId);
        this.invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    /**
     * The height is in pixels and is used by the next onDraw.
     */
    public void setIndicatorHeight(final int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        this.invalidate();
    }

    public int getIndicatorHeight() {
        return this.indicatorHeight;
    }

    public void setUnderlineColor(final int underlineColor) {
        this.underlineColor = underlineColor;
        this.invalidate();
    }

    public void setUnderlineColorResource(final int resId) {
        this.underlineColor = this.getResources().getColor(resId);
        this.invalidate();
    }

    public int getUnderlineColor() {
        return this.underlineColor;
    }

    public void setDividerColor(final int dividerColor) {
        this.dividerColor = dividerColor;
        this.invalidate();
    }

    public void setDividerColorResource(final int resId) {
        this.dividerColor = this.getResources().getColor(resId);
        this.invalidate();
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public void setUnderlineHeight(final int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        this.invalidate();
    }

    public int getUnderlineHeight() {
        return this.underlineHeight;
    }

    public void setDividerPadding(final int dividerPaddingPx) {
        this.dividerPadding = dividerPaddingPx;
        this.invalidate();
    }

    public int getDividerPadding() {
        return this.dividerPadding;
    }

    /**
     * Pixels; takes effect the next time scrollToTab runs.
     */
    public void setScrollOffset(final int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        this.invalidate();
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    /**
     * Only tabs added afterwards pick up the new layout params.
     */
    public void setShouldExpand(final boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        this.requestLayout();
    }

    public boolean getShouldExpand() {
        return this.shouldExpand;
    }

    /**
     * Read by updateTabStyles, so it takes effect on its next call.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * Pixels; updateTabStyles applies the new size to every tab at once.
     */
    public void setTextSize(final int textSizePx) {
        this.textSize = textSizePx;
        this.updateTabStyles();
    }

    public int getTextSize() {
        return this.textSize;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        this.updateTabStyles();
    }

    public void setTextColorResource(final int resId) {
        this.textColor = this.getResources().getColor(resId);
        this.updateTabStyles();
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Applied by the next updateTabStyles or setTheme.
     */
    public void setTabBackground(final int resId) {
        this.tabBackground = resId;
    }

    public int getTabBackground() {
        return this.tabBackground;
    }

    /**
     * Padding is set in addTab, so this value reaches tabs added afterwards.
     */
    public void setTabPaddingLeftRight(final int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        this.updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return this.tabPaddingLeftRight;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the state made by onSaveInstanceState below.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The restored page is shown on the next draw; requestLayout schedules a pass.
        this.currentPosition = savedState.currentPage;
        this.requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // Only the current page is saved beyond the scroll view's own state.
        savedState.currentPage = this.currentPosition;
        return savedState;
    }

    /**
     * The highlighted tab is recolored on the next onDraw or updateTabSelection, since
     * updateTabStyles sets every tab to the normal color.
     */
    public void setHighLightTextColor(int highLightTextColor) {
        this.highlightTextColor = highLightTextColor;
        this.updateTabStyles();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(final Resources.Theme theme) {
        // Re-theme only if a text color attr was resolved or the attribute is marked stable
        if (this.textColorAttr != -1 || isAttrStable(1024L)) {
            TypedArray a = theme.obtainStyledAttributes(new int[]{this.textColorAttr});
            this.textColor = a.getColor(0, 0xFF666666);
            // Resets each tab's background and text color, then updateTabStyles reapplies size,
            // typeface and caps.
            for (int i = 0; i < this.tabCount; i++) {
                View v = this.tabsContainer.getChildAt(i);
                v.setBackgroundResource(this.tabBackground);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(this.textColor);
                }
            }
            a.recycle();
            updateTabStyles();
        }
    }

    @Override
    public boolean isAttrStable(long attrId) {
        // True when any bit of attrId is set in stableAttrFlags.
        return (this.stableAttrFlags & attrId) != 0;
    }

    /**
     * Adapters implement this to give tabs icons: getPageIconResIds returns {normal, highlighted}
     * resource ids, and -1 as the first id means getPageIconUrl supplies the image.
     */
    public interface PageIconProvider {
        String getPageIconUrl(int index);

        int[] getPageIconResIds(int index);
    }

    /**
     * Called with the index of the clicked tab before the pager is moved.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Carries the current page through save and restore; the int is written after the parent state
     * and read back in the same order.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
        };
        int currentPage;

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes.
            this.currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPage);
        }
    }

    @NBSInstrumented
    class PageListener implements ViewPager.OnPageChangeListener {
        private PageListener() {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // Stored for onDraw, which repaints the indicator from these values.
            PagerSlidingTabStrip.this.currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;

            if (position <= 3) {
                View child = PagerSlidingTabStrip.this.tabsContainer.getChildAt(position);
                if (child != null) {
                    // Pages 0 to 3 turn the fraction into pixels across the current tab; for
                    // example 0.5 of a 200 px tab gives 100.
                    PagerSlidingTabStrip.this.scrollToTab(position, (int) (positionOffset * child.getWidth()));
                }
            } else {
                int offset = 0;
                for (int i = 0; i < position; i++) {
                    offset += PagerSlidingTabStrip.this.tabsContainer.getChildAt(i).getWidth();
                }
                View child = PagerSlidingTabStrip.this.tabsContainer.getChildAt(position);
                if (child != null) {
                    offset -= child.getWidth() / 2;
                }
            }
            // Moves the text and icon highlight across as the swipe passes halfway.
            updateTabSelection(position, positionOffset);

            // Every registered listener receives the same scroll values.
            final Iterator<ViewPager.OnPageChangeListener> iterator = externalPageListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // When scrolling settles, the strip snaps to the pager's current item.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                PagerSlidingTabStrip.this.scrollToTab(PagerSlidingTabStrip.this.viewPager.getCurrentItem(), 0);
            }

            final Iterator<ViewPager.OnPageChangeListener> iterator = externalPageListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // External listeners are notified before the strip updates.
            NBSEventTraceEngine.onPageSelectedEnter(position, this);

            final Iterator<ViewPager.OnPageChangeListener> iterator = externalPageListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onPageSelected(position);
            }

            PagerSlidingTabStrip.this.scrollToTab(position, 0);
            PagerSlidingTabStrip.this.currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = 0;
            // positionOffset here is the outer field that was just set to 0, so the selected tab
            // itself gets the highlight.
            updateTabSelection(position, positionOffset);
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }
}
