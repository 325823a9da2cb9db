/*
 * Shows a detail screen for one channel: a collapsing header with picture and metadata, and a
 * tabbed ViewPager of sub-channels below it. onCreate reads the channel id from the intent, finds
 * and wires the views, then starts a ChannelNewsApi request. The response callback either shows
 * the empty view or fills the pager and header from the returned items. A one-shot layout listener
 * places the collapsing title over the name text. An offset listener fades the header and forwards
 * collapse progress to registered CollapseListeners.
 */
package com.wellatro.news.ui.movie.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapBlurUtil;
import unnamed.ChannelNewsApi;
import unnamed.ChannelPagerAdapter;
import unnamed.CommonBusinessModule;
import unnamed.NewsItem;
import unnamed.MovieHeaderInfo;
import unnamed.NavigationColumns;
import unnamed.NavigationItem;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.StatusBarUtil;
import unnamed.ToolbarStyler;
import unnamed.UserActionReporter;
import unnamed.ImageLoader;

public class NaviChannelActivity extends HipuBaseAppCompatActivity{

    private LinearLayout headerContent;
    private YdNetworkImageView moviePicView;
    private TextView nameView;
    private TextView scoreView;
    private TextView categoryView;
    private TextView durationView;
    private TextView areaView;
    private TextView releaseDateView;
    private TextView descriptionView;

    private CoordinatorLayout coordinatorLayout;
    private ImageView coverBgView;
    private ImageView coverMaskView;
    private Toolbar toolbar;
    private View emptyView;
    private ProgressBar progressBar;
    public AppBarLayout mAppBarLayout;
    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private CollapsingToolbarLayout collapsingToolbar;
    private DividerTabLayout tabLayout;
    private ImageView backView;
    private String groupFromId;
    private String channelId;
    /**
     * Written by the offset listener when the computed fraction reaches 0; nothing in this class
     * reads it.
     */
    private boolean isFullyExpanded;

    /**
     * Created lazily by the first addOnCollapseToolbarSwipeListener call, so dispatch must handle
     * null.
     */
    private List<CollapseListener> collapseListeners;

    /**
     * Handles the channel-meta request. It hides the progress bar first so it disappears on both
     * success and failure. Then it either shows the empty view or reveals content built from the
     * returned items.
     */
    private RequestCallback requestListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult requestResult) {
            if(requestResult instanceof ChannelNewsApi) {
                ChannelNewsApi api = (ChannelNewsApi) requestResult;
                progressBar.setVisibility(View.GONE);
                // A failure at either the request level or the API level hides the content and
                // shows the empty view with the slow-network text set in initViews.
                if(!api.getRequestStatus().isSuccess() || !api.getApiStatus().isSuccess()) {
                    coordinatorLayout.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                List<NewsItem> channelItems = api.getItems();
                coordinatorLayout.setVisibility(View.VISIBLE);
                if(channelItems != null) {
                    for(NewsItem item : channelItems) {
                        if(item instanceof NavigationColumns) {
                            NavigationColumns naviColumns = (NavigationColumns) item;
                            // The tab strip was bound to viewPager in initViews, so setting the
                            // adapter here populates the tabs. If several NavigationColumns items
                            // arrive, the last one wins.
                            pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), mAppBarLayout, naviColumns) ;
                            viewPager.setAdapter(pagerAdapter);
                            // With more than 3 tabs the strip scrolls instead of squeezing all
                            // tabs into the width.
                            if(tabLayout.getTabCount() > 3) {
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            }
                        }
                        if(item instanceof MovieHeaderInfo) {
                            MovieHeaderInfo headerInfo = (MovieHeaderInfo) item;
                            bindHeader(headerInfo);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Fills the header from one MovieHeaderInfo and sets the toolbar title. The picture loads
     * asynchronously, and a blurred copy of it becomes the cover background; load errors leave the
     * background unchanged.
     */
    private void bindHeader(MovieHeaderInfo headerInfo) {
        moviePicView.setImageUrl(headerInfo.image, 0, true, false, new ImageLoader.ImageListener() {
            @Override
            public void onImageReady(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if(bitmap != null) {
                    // The bitmap passed in is not shown blurred itself; only the returned result
                    // is set on the background view.
                    Bitmap resultBitmap = BitmapBlurUtil.blur(
                            NaviChannelActivity.this, bitmap, 13);
                    coverBgView.setImageBitmap(resultBitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        nameView.setText(headerInfo.name);
        StringBuilder scoreBuilder = new StringBuilder();
        // Score and duration are each shown with a fixed suffix appended to the raw value.
        scoreBuilder.append(headerInfo.score).append("分");
        scoreView.setText(scoreBuilder);
        StringBuilder categoryBuilder = new StringBuilder();
        // Joins categories with a trailing space after each, which the branches below trim or cut.
        for(String categoryText : headerInfo.categories) {
            categoryBuilder.append(categoryText).append(" ");
        }
        // Above 15 chars, the text is cut to its first 14 plus an ellipsis. Otherwise only the
        // trailing space is dropped: "Action Drama " (13) becomes "Action Drama". No categories
        // gives an empty string.
        if(categoryBuilder.length() > 15) {
            categoryView.setText(categoryBuilder.substring(0, 14)+"...");
        } else if(categoryBuilder.length() > 0){
            categoryView.setText(categoryBuilder.substring(0, categoryBuilder.length()-1));
        } else {
            categoryView.setText("");
        }
        StringBuilder durationBuilder = new StringBuilder();
        durationBuilder.append(headerInfo.duration).append("分钟");
        durationView.setText(durationBuilder);
        areaView.setText(headerInfo.area);
        releaseDateView.setText(headerInfo.releaseDate);
        descriptionView.setText(headerInfo.description);

        String toolbarName = headerInfo.name;
        // Names longer than 8 characters are cut to 8 plus an ellipsis for the toolbar title, so a
        // 10-character name shows its first 8; null or empty names pass through unchanged.
        if (!TextUtils.isEmpty(headerInfo.name) && headerInfo.name.length() > 8)
            toolbarName = headerInfo.name.substring(0, 8) + "...";

        toolbar.setTitle(toolbarName);
        if(toolbar != null) {
            // The toolbar becomes the support action bar only after its title is set from the
            // loaded header.
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageTag and pageEnumId come from the base activity; the same enum id is also set in
        // handleIntent.
        pageTag = this.getClass().getSimpleName();
        pageEnumId = 65;

        // API 19 and 20 get a translucent status bar here; initViews turns off fitsSystemWindows
        // on the same range.
        if (isKitKatDevice()) {
            // for Android 4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.navi_detail_list_layout);

        // Must run before loadData, which needs channelId and groupFromId.
        handleIntent(getIntent());

        initViews(savedInstanceState);

        loadData();
    }

    /**
     * Shows only the progress bar until the callback decides between content and empty view. With
     * an empty channelId no request is sent, so the progress bar stays visible.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        coordinatorLayout.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(channelId)) {
            ChannelNewsApi api = new ChannelNewsApi(requestListener);
            // When the intent carried no group_from_id, as with launchActivity, the push token is
            // sent in its place.
            api.loadChannelMetaOnly(groupFromId == null?
                    CommonBusinessModule.getInstance().pushToken:groupFromId
                    , channelId);
            api.dispatch();
        }
    }

    private void initViews(Bundle savedInstanceState) {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_navi_detail);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_navi_detail);
        initToolbar();
        tabLayout = (DividerTabLayout) findViewById(R.id.tablayout_detail_tabs);

        progressBar = (ProgressBar) findViewById(R.id.pgbar_navi_detail);
        coverBgView = (ImageView) findViewById(R.id.img_navi_detail_header_coverbg);
        coverMaskView = (ImageView) findViewById(R.id.img_navi_detail_header_covermask);
        mAppBarLayout = (AppBarLayout)findViewById(R.id.appbar_navi_detail);
        viewPager = (ViewPager) findViewById(R.id.viewpager_navi_detail);
        emptyView = findViewById(R.id.empty_navi_detail);

        headerContent = (LinearLayout) findViewById(R.id.ll_movie_header_content);
        moviePicView = (YdNetworkImageView) findViewById(R.id.img_movie_header_moviepic);
        nameView = (TextView) findViewById(R.id.txt_movie_header_name);
        scoreView = (TextView) findViewById(R.id.txt_movie_header_score);
        categoryView = (TextView) findViewById(R.id.txt_movie_header_category);
        durationView = (TextView) findViewById(R.id.txt_movie_header_duration);
        areaView = (TextView) findViewById(R.id.txt_movie_header_area);
        releaseDateView = (TextView) findViewById(R.id.txt_movie_header_releasedate);
        descriptionView = (TextView) findViewById(R.id.txt_movie_header_description);

        // pagerAdapter is still null here; the tabs are filled later when the callback sets the
        // adapter on the already bound ViewPager.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Three dividers' worth of tabs is fixed here, regardless of how many tabs the response
        // later creates.
        tabLayout.setTabNum(3);
        tabLayout.setSelectedTabTextColor(0xFFF19715);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads from pagerAdapter, which exists only after a successful response has built
                // it.
                NavigationItem item = pagerAdapter.getTab(tab.getPosition());
                Entity entity = new Entity();
                entity.channelId = channelId;
                // The report uses the push token for groupFromId, not the intent's group_from_id,
                // and the device token as groupId.
                entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
                entity.groupId = CommonBusinessModule.getInstance().deviceToken;
                entity.actionId = item.interestId;
                entity.word = item.name;
                UserActionReporter.reportAction(getPageEnumid(), entity);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ToolbarStyler.setTitleTextSizes(collapsingToolbar, 17.0F, 17.0F);

        // Runs after layout to place the expanded collapsing title at the name view's screen
        // position. It returns early, and stays registered, while the name view has an empty
        // drawing rect. Once it has a size, the listener does its work and removes itself so it
        // runs only once.
        nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] nameLocation = new int[2];
                int[] headerLocation = new int[2];
                nameView.getLocationOnScreen(nameLocation);
                headerContent.getLocationOnScreen(headerLocation);
                Rect textrect = new Rect();
                nameView.getDrawingRect(textrect);
                if(textrect.isEmpty()) {
                    return;
                }
                int nameLocationY = nameLocation[1];
                int titleHeight = 0;
                // On API 18 and below, the status bar height is subtracted from the on-screen Y to
                // get the margin.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    titleHeight = StatusBarUtil.getStatusBarHeight();
                nameLocationY -= titleHeight;
                int nameLocationX = nameLocation[0];

                // Devices whose Build.BRAND matches this string, case-insensitively, get the title
                // 3 px lower.
                if(Build.BRAND.equalsIgnoreCase("xiaomi")) {
                    nameLocationY += 3;
                }
                collapsingToolbar.setExpandedTitleMargin(nameLocationX, nameLocationY, 0, 0);
                int childCount = toolbar.getChildCount();
                // Looks for the first toolbar child whose class is exactly View, not a subclass,
                // and which is wider than the back button. It narrows that child by the back
                // button's width and appends a spacer of that width, so the total width stays the
                // same.
                for(int i=0; i<childCount; i++) {
                    View childView = toolbar.getChildAt(i);
                    if(childView.getClass() == View.class) {
                        int originalWidth = childView.getMeasuredWidth();
                        int backBtnWidth = backView.getMeasuredWidth();
                        if(originalWidth > backBtnWidth) {
                            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                            layoutParams.width = originalWidth - backBtnWidth;
                            childView.setLayoutParams(layoutParams);
                            View addView = new View(NaviChannelActivity.this);
                            toolbar.addView(addView, backBtnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                            break;
                        }
                    }
                }
                // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    nameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    nameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to -range, so endEdge goes from 1 to 0. With
                // range 400 and offset -100, endEdge is 0.75 and the header alpha is 2 * 0.75 - 1
                // = 0.5. At offset -200 or lower, endEdge is at most 0.5 and the alpha is 0.
                float range = appBarLayout.getTotalScrollRange();
                float endEdge = (verticalOffset + range) / range;
                float startEdge = endEdge < 0.5 ? 0f : (2 * endEdge - 1);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    headerContent.setAlpha(startEdge);
                }
                isFullyExpanded = endEdge == 0;
                // The name view is hidden on every offset change, leaving the collapsing title
                // placed over its spot by the layout listener.
                nameView.setVisibility(View.INVISIBLE);
                // Forwards endEdge unchanged, so listeners get 1 at offset 0 and 0 at offset
                // -range.
                dispatchCollapseProgress(endEdge);
            }
        });
        if (isKitKatDevice()) {
            coordinatorLayout.setFitsSystemWindows(false);
            mAppBarLayout.setFitsSystemWindows(false);
            coverBgView.setFitsSystemWindows(false);
            coverMaskView.setFitsSystemWindows(false);
        }
        // A scrim colour of 0 keeps the status bar area unpainted when the toolbar collapses.
        collapsingToolbar.setStatusBarScrimColor(0);

        TextView emptyTipTxt = (TextView) emptyView.findViewById(R.id.empty_tip);
        emptyTipTxt.setText(getResources().getString(R.string.network_slow));
    }

    /**
     * These three overrides are flags read by the base activity: no base translucent bar, a custom
     * toolbar, and no base background.
     */
    @Override
    protected boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }

    @Override
    protected boolean isCustomToolbar() {
        return true;
    }

    @Override
    protected boolean hasBaseBackground() {
        return false;
    }

    private void handleIntent(Intent intent) {
        // Turns off the base activity's default feature before any views are set up.
        this.defaultFeatureEnabled = false;
        pageEnumId = 65;
        if (intent != null) {
            // Either extra may be absent and become null; loadData falls back to the push token
            // for a null group id and skips the request for an empty channel id.
            groupFromId = intent.getStringExtra("group_from_id");
            channelId = intent.getStringExtra("channelid");
        }
    }


    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_navi_detail);
        // The toolbar has no navigation icon; the header's back image handles going back by
        // finishing the activity.
        toolbar.setNavigationIcon(null);
        backView = (ImageView) findViewById(R.id.img_navi_detail_header_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracing enter and exit calls bracket finish() so the click is recorded
                // around it.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Null listeners and listeners already in the list are ignored, so each listener is notified
     * at most once per offset change.
     */
    public void addOnCollapseToolbarSwipeListener(CollapseListener listener) {
        if (collapseListeners == null) {
            collapseListeners = new ArrayList<>();
        }
        if (listener != null) {
            if (!collapseListeners.contains(listener)) {
                collapseListeners.add(listener);
            }
        }
    }

    public void removeOnCollapseToolbarSwipeListener(CollapseListener listener) {
        if (collapseListeners != null && listener != null) {
            collapseListeners.remove(listener);
        }
    }

    /**
     * Calls onProgress for every listener, then onExpanded only at exactly 0 and onCollapsed only
     * at exactly 1; values in between call neither.
     */
    private void dispatchCollapseProgress(float progress) {

        if (collapseListeners != null) {
            for (CollapseListener listener : collapseListeners) {
                if (listener != null) {
                    listener.onProgress(progress);

                    if (progress == 0)
                        listener.onExpanded();
                    else if (progress == 1)
                        listener.onCollapsed();
                }
            }
        }
    }

    public interface CollapseListener {
        void onProgress(float progress);
        void onExpanded();
        void onCollapsed();
    }

    /**
     * Sets only the channelid extra, so screens opened this way load with the push token as group
     * id. The slide-in transition applies only when the context is an Activity.
     */
    public static void launchActivity(Context context, String channelId) {
        Intent intent = new Intent(context, NaviChannelActivity.class);
        intent.putExtra("channelid", channelId);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        }
    }

    /**
     * True only for API levels 19 and 20.
     */
    private boolean isKitKatDevice() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH);
    }
}
