/*
 * Shows a list of navigation categories for the interest id, template and title passed in the
 * intent, and opens a right-side drawer listing sub-categories when a level-1 category is tapped.
 * Categories load through a NaviCategoryAdapter. Its onFetchCompleted callback builds the main
 * list, as either a plain ListView or a sticky-header list, the first time it fires. A tap on a
 * level-1 item marks it selected, opens the drawer and starts a second adapter for its children.
 * Any other tap goes to the ArticleLauncher. The drawer listener, the fetch callbacks and the
 * click handler share selectedCategory, selectedPosition and needScrollRefresh, and closing the
 * drawer undoes what opening it set.
 */
package com.wellatro.news.ui.omni;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.ArticleLauncher;
import unnamed.NaviCategoryAdapter;
import unnamed.NavigationItem;
import unnamed.LogUtils;
import unnamed.NightModeManager;
import unnamed.ScreenUtil;

import android.support.v4.widget.DrawerLayout;

@NBSInstrumented
public class NaviCategoryActivity extends HipuBaseAppCompatActivity implements AdapterView.OnItemClickListener, NaviCategoryAdapter.OnFetchCompletedListener {

    private static final String LOG_TAG = NaviCategoryActivity.class.getSimpleName();

    /**
     * Values for listType. LIST_TYPE_UNASSIGNED means no main list view exists yet, so
     * onFetchCompleted creates one only on its first call and reuses it afterwards.
     */
    public static final int LIST_TYPE_UNASSIGNED = -1;
    public static final int LIST_TYPE_NORMAL = 0;
    public static final int LIST_TYPE_HEADER = 1;

    /**
     * Only one of stickyListView and listView is assigned, depending on the type createListView
     * picks; contentListView is the list inside the drawer.
     */
    private StickyListHeadersListView stickyListView;
    private ListView listView;
    private ListView contentListView;
    private NaviCategoryAdapter categoryAdapter;
    /**
     * Replaced with a new instance on every level-1 click, so each drawer load starts from an
     * empty adapter.
     */
    private NaviCategoryAdapter subCategoryAdapter;
    private View loadingView;
    private View subLoadingView;
    private DrawerLayout drawerLayout;
    private ArticleLauncher pageNaviTracker;
    private NavigationItem.TemplateType template;

    private int listType = LIST_TYPE_UNASSIGNED;
    /**
     * Adapter position of the last level-1 item tapped, or -1 before any tap; only the scroll
     * listener reads it.
     */
    private int selectedPosition = -1;
    private NavigationItem selectedCategory = null;
    /**
     * Set when a sub-category fetch finishes and cleared when the drawer opens, so results that
     * arrive before the drawer is open still get one refresh.
     */
    private boolean needScrollRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageEnumId = 36;

        NightModeManager.getInstance().isNightMode();

        setContentView(R.layout.omni_navi_layout);

        loadingView = findViewById(R.id.loading);
        subLoadingView = findViewById(R.id.loading2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Locked closed so a swipe cannot open the drawer; it opens only from onItemClick, is
        // unlocked once open so it can be swiped shut, and is locked again on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // A fully transparent scrim, so the main list is not dimmed while the drawer is open.
        drawerLayout.setScrimColor(0x00000000);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            // drawer opened
            @Override
            public void onDrawerOpened(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (needScrollRefresh) {
                    subCategoryAdapter.notifyDataSetChanged();
                    needScrollRefresh = false;
                }
            }

            // drawer closed
            @Override
            public void onDrawerClosed(View view) {
                // Reverses the three visual changes made by onItemClick and loadSubCategories:
                // dividers shown again, background animated back, and the selected item's loaded
                // flag cleared.
                categoryAdapter.setHideDividers(false);
                animateDrawerBackground(false);
                clearSelection();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

        Intent intent = getIntent();
        String interestId = intent.getStringExtra("interestId");
        // Cast from the serializable extra; the value is passed unchanged to loadItems, including
        // null when the intent has no "template" extra.
        template = (NavigationItem.TemplateType) intent.getSerializableExtra("template");
        String title = intent.getStringExtra("title");
        setTitleText(title);

        categoryAdapter = new NaviCategoryAdapter(this);
        categoryAdapter.setListener(this);
        // Results come back through onFetchCompleted, and that callback is the only place where
        // the main list view is created.
        categoryAdapter.loadItems(interestId, template);

        pageNaviTracker = new ArticleLauncher("pageNavi");

        contentListView = (ListView) findViewById(R.id.contentList);
        // drawer frame width: screen width minus 93dp
        FrameLayout drawerFrame = (FrameLayout) findViewById(R.id.drawerFrame);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerFrame.getLayoutParams();
        HipuApplication.getInstance();
        // The drawer is the screen width less 93dp, so a strip of the main list stays visible. For
        // example, 1080 px at density 3 gives 1080 - 279 = 801 px.
        params.width = (int) (ScreenUtil.getScreenWidth() - 93.0F * ScreenUtil.getDensity());
        drawerFrame.setLayoutParams(params);

        contentListView.setFastScrollEnabled(false);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Object tag = view.getTag();
                // only respond to ItemHolder
                if (tag instanceof NaviCategoryAdapter.ItemHolder) {
                    NaviCategoryAdapter.ItemHolder holder = (NaviCategoryAdapter.ItemHolder) tag;
                    // Drawer items are always launched directly, whatever their template, so the
                    // drawer never opens a further level.
                    pageNaviTracker.launch(NaviCategoryActivity.this, holder.item, -1);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Builds the main list for the adapter, wires this activity as its click listener along with
     * the shared scroll listener, and turns the adapter's sections on only for the sticky-header
     * variant. Returns LIST_TYPE_NORMAL or LIST_TYPE_HEADER.
     */
    private int createListView(NaviCategoryAdapter adapter, boolean hasHeader) {
        View v;
        int lt = LIST_TYPE_UNASSIGNED;

        if (!hasHeader) {
            ListView lv = new ListView(this);
            lv.setDivider(null);
            lv.setDividerHeight(0);
            lv.setOnItemClickListener(this);
            lv.setOnScrollListener(scrollListener);
            lv.setAdapter(adapter);
            adapter.setSectionsEnabled(false);
            v = listView = lv;
            lt = LIST_TYPE_NORMAL;
        } else {
            StickyListHeadersListView lv = new StickyListHeadersListView(this);
            v = lv;
            lv.setDivider(null);
            lv.setDividerHeight(0);
            lv.setDrawingListUnderStickyHeader(false);
            lv.setAreHeadersSticky(true);
            lv.setFastScrollEnabled(true);
            lv.setOnItemClickListener(this);
            lv.setOnScrollListener(scrollListener);
            lv.setAdapter(adapter);
            adapter.setSectionsEnabled(true);
            stickyListView = lv;
            lt = LIST_TYPE_HEADER;
        }

        // Index 0 makes the list the first child of the DrawerLayout, which treats that child as
        // its main content and draws the drawer frame over it.
        drawerLayout.addView(v, 0);
        return lt;
    }

    /**
     * Does nothing when no category is selected; otherwise it resets that item's loaded flag and
     * redraws the main list so its highlight goes away.
     */
    private void clearSelection() {
        if (selectedCategory != null) {
            selectedCategory.loaded = false;
            selectedCategory = null;
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBack(View v) {
        quit();
    }

    /**
     * Finishes through the normal back path and plays only the slide-out-right exit animation,
     * with no enter animation.
     */
    public void quit() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // close the right drawer if it is open
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // While the drawer is open, back only closes it; that fires onDrawerClosed, which
            // clears the selection.
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            quit();
        }
    }


    @Override
    public void onFetchCompleted(boolean hasInterestsHeader) {
        loadingView.setVisibility(View.GONE);
        if (listType == LIST_TYPE_UNASSIGNED) {
            listType = createListView(categoryAdapter, hasInterestsHeader);
        }
        if (listType == LIST_TYPE_NORMAL) {
            listView.setAdapter(categoryAdapter);
        } else if (listType == LIST_TYPE_HEADER) {
            stickyListView.setAdapter(categoryAdapter);
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        Object tag = view.getTag();
        // only respond to ItemHolder
        if (tag instanceof NaviCategoryAdapter.ItemHolder) {
            NaviCategoryAdapter.ItemHolder holder = (NaviCategoryAdapter.ItemHolder) tag;
            NavigationItem category = holder.item;
            // Only NAVI_LEVEL1 items open the drawer; every other template is launched right away.
            if (category.template == NavigationItem.TemplateType.NAVI_LEVEL1) {
                // open the right drawer
                drawerLayout.openDrawer(Gravity.RIGHT);
                selectedPosition = holder.position;
                // Must run before selectedCategory is reassigned: it resets the previous item's
                // loaded flag, and in the other order it would clear the item just tapped.
                clearSelection();

                selectedCategory = holder.item;
                selectedCategory.loaded = true;
                categoryAdapter.notifyDataSetChanged();
                loadSubCategories(category.interestId, category.template);
            } else {
                pageNaviTracker.launch(this, category, -1);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * Shows the drawer's spinner, creates a fresh sub-category adapter, hides the main list's
     * dividers and animates the background to its open colours. Then it starts the load and
     * attaches the adapter at once. The fetch callback hides the spinner, attaches the adapter
     * again and flags a refresh for onDrawerOpened.
     */
    private void loadSubCategories(String interestId, NavigationItem.TemplateType template) {
        subLoadingView.setVisibility(View.VISIBLE);

        subCategoryAdapter = new NaviCategoryAdapter(this, true);
        subCategoryAdapter.setSectionsEnabled(false);
        subCategoryAdapter.setListener(new NaviCategoryAdapter.OnFetchCompletedListener() {
            @Override
            public void onFetchCompleted(boolean b) {
                subLoadingView.setVisibility(View.GONE);
                contentListView.setAdapter(subCategoryAdapter);
                needScrollRefresh = true;
            }
        });
        categoryAdapter.setHideDividers(true);
        animateDrawerBackground(true);
        subCategoryAdapter.loadItems(interestId, template);
        // Attached before any data arrives, so the drawer list shows the new, still empty adapter
        // instead of the previous category's children.
        contentListView.setAdapter(subCategoryAdapter);
    }

    private void animateDrawerBackground(boolean open) {
        animateBackground(drawerLayout, open);
    }

    @SuppressLint("NewApi")
    private void animateBackground(final View view, boolean open) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view != null) {
            boolean isNight = NightModeManager.getInstance().isNightMode();
            Integer startColor;
            Integer endColor;
            if (open) {
                if (isNight) {
                    startColor = getResources().getColor(R.color.panel_bg_nt);
                    endColor = getResources().getColor(R.color.navi_bar_bg_nt);
                } else {
                    startColor = getResources().getColor(R.color.panel_bg);
                    endColor = getResources().getColor(R.color.navi_bar_bg);
                }
            } else {
                if (isNight) {
                    startColor = getResources().getColor(R.color.navi_bar_bg_nt);
                    endColor = getResources().getColor(R.color.panel_bg_nt);
                } else {
                    startColor = getResources().getColor(R.color.navi_bar_bg);
                    endColor = getResources().getColor(R.color.panel_bg);
                }
            }

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    view.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
            drawerLayout.invalidate();
        }
    }

    /**
     * Writes the three extras that onCreate reads, so the keys here and in onCreate must stay the
     * same.
     */
    public static void launchActivity(Context context, NavigationItem.TemplateType template, String interestId, String title) {
        Intent intent = new Intent(context, NaviCategoryActivity.class);
        intent.putExtra("template", template);
        intent.putExtra("interestId", interestId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the selected row is more than one row above the first visible row or more
            // than one row past the last visible row. With first = 10 and count = 5, positions 9
            // to 15 pass quietly, while 8 or 16 log only if a category is selected.
            if (selectedPosition < firstVisibleItem - 1 || selectedPosition > firstVisibleItem + visibleItemCount) {
                if (selectedCategory != null) {
                    LogUtils.d(LOG_TAG, "Close drawer");
                }
            }
        }
    };
}
