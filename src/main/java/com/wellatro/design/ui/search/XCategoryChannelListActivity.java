/*
 * Shows a row of category tabs in a horizontal scroller above a list of channels belonging to the
 * selected tab. Tab 0 is always the "also like" tab, which shares the cached alsoLikeChannels
 * list; tabs from the category response are appended after it. onCreate fires a channel request
 * and a category request, both built with requestCallback, and the static handle methods at the
 * end forward results into the private handlers. Those handlers fill the tabs, rebuild the tab
 * views and point channels, the list the adapter shows, at the selected tab's list. Left and right
 * swipes step between tabs, and a right swipe on the first tab leaves the screen.
 */
package com.wellatro.design.ui.search;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.LinkedList;
import java.util.List;

import unnamed.GlobalDataCache;
import unnamed.BookChannelResponse;
import unnamed.BookClickListener;
import unnamed.CategoryData;
import unnamed.CategoryListRequest;
import unnamed.CategoryTab;
import unnamed.CategoryTabAdapter;
import unnamed.ChannelClickListener;
import unnamed.ChannelItem;
import unnamed.ChannelListRequest;
import unnamed.ChannelRequestCallback;
import unnamed.RetryClickListener;
import unnamed.RequestCallback;
import unnamed.SearchBoxClickListener;
import unnamed.SwipingListener;
import unnamed.TabClickListener;
import unnamed.TabsRefreshRunnable;
import unnamed.ToastUtil;
import unnamed.UnbookChannelRequest;
import unnamed.Analytics;

public class XCategoryChannelListActivity extends HipuBaseAppCompatActivity implements SwipingListener {
    /**
     * Raw list of CategoryTab. Each index matches the child at the same index in
     * categoryContainer, because rebuildTabs inflates one view per tab in order.
     */
    LinkedList categoryTabs = null;
    private LinearLayout categoryContainer;
    private HorizontalScrollView categoryScroller;
    /**
     * Holds the selected tab's own list object, not a copy, so in-place edits to that tab's
     * channels appear in the list view after a notifyDataSetChanged.
     */
    public LinkedList channels = null;
    public ListView listView = null;
    SwipableVerticalLinearLayout swipeLayout = null;
    ProgressBar progressBar = null;
    View emptyView = null;
    View searchBoxContainer = null;
    View dividerLine = null;
    private String channelId;
    /**
     * Index into both categoryTabs and the children of categoryContainer.
     */
    public int selectedIndex = 0;
    /**
     * Placeholder until onCreate replaces it with the display's scaledDensity.
     */
    float density = 2.0f;

    /**
     * Bound to listView in onCreate. Every change to channels is followed by notifyDataSetChanged
     * on it.
     */
    BaseAdapter adapter = new CategoryTabAdapter(this);

    /**
     * Raised to 100 and 20 in large-font mode during onCreate.
     */
    private int tabHeight = 82;
    private float tabTextSize = 16;

    public void onBack(View v) {
        onBackPressed();
    }

    public View.OnClickListener tabClickListener = new ChannelClickListener(this);

    public View.OnClickListener retryClickListener = new RetryClickListener(this);

    public View.OnClickListener bookClickListener = new BookClickListener(this);

    /**
     * onChannelsLoaded keeps retrying while this is not negative. Failures at 4, 3, 2, 1 and 0
     * each trigger a retry, so there are up to five retries before the sixth failure, at -1, shows
     * the empty view.
     */
    private int channelRetries = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window theme is applied before setContentView, and the night or day layout is chosen
        // to match.
        if (nightMode) {
            if (HipuApplication.applyTranslucentStatus(this, false)) {
                getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.topbar_bg_nt));
            }
        } else {
            if (HipuApplication.applyTranslucentStatus(this, false)) {
                getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.topbar_bg));
            }
        }
        if (nightMode) {
            setContentView(R.layout.xcategory_channel_list_layout_night);
        } else {
            setContentView(R.layout.xcategory_channel_list_layout);
        }

        density = HipuApplication.getInstance().getDisplayMetrics().scaledDensity;
        channelId = getIntent().getStringExtra("channel_id");

        // Tab 0 must exist before loadCachedCategories, which assigns that tab's channel list and
        // starts both requests.
        categoryTabs = new LinkedList<CategoryTab>();
        CategoryTab tab = new CategoryTab();
        tab.name = getString(R.string.also_like);
        categoryTabs.add(tab);
        loadCachedCategories();

        categoryContainer = (LinearLayout) findViewById(R.id.category_container);
        categoryScroller = (HorizontalScrollView) findViewById(R.id.category_scroller);

        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

        swipeLayout = (SwipableVerticalLinearLayout) findViewById(R.id.swipper);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        emptyView = findViewById(R.id.emptyTip);
        dividerLine = findViewById(R.id.dividerLine);
        searchBoxContainer = findViewById(R.id.search_box_container);
        searchBoxContainer.setOnClickListener(new SearchBoxClickListener(this));
        swipeLayout.setOnSwipingListener(this);

        // Large-font mode enlarges the tab height and tab text size.
        if(HipuApplication.getInstance().isLargeFontMode()) {
            tabHeight = 100;
            tabTextSize = 20;
        }

        Analytics.trackPage(XCategoryChannelListActivity.this, "PageCategoryChnList");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        if (HipuApplication.getInstance().nightMode != nightMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            nightMode = !nightMode;
            recreate();
        }

        // Refreshes the list each time the activity comes back to the foreground, so rows are
        // redrawn from current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public RequestCallback requestCallback = new ChannelRequestCallback(this);

    /**
     * Acts only when both the network and API status succeed, and does nothing on failure. Only
     * the first returned channel goes into the shared booked list. The success toast shows even
     * when no channel came back.
     */
    private void onBookChannel(BookChannelResponse m) {
        if (m.getNetworkStatus().isSuccess() && m.getApiStatus().isSuccess()) {
            LinkedList<ChannelItem> channelIds = m.getBookedChannels();
            if (channelIds != null && channelIds.size() > 0) {
                ChannelItem channelItem = channelIds.get(0);
                GlobalDataCache.getInstance().getBookedChannels().addChannel(channelItem);
                HipuApplication.getInstance().onChannelBooked(channelItem.id);
                GlobalDataCache.getInstance().channelsChanged = true;
            }
            ToastUtil.show(this, R.string.book_channel_suc_tip);
        } 
    }

    /**
     * Only the first id is removed from the shared booked list. Unlike booking, the toast appears
     * only when at least one id was returned.
     */
    private void onUnbookChannel(UnbookChannelRequest m) {
        if (m.getNetworkStatus().isSuccess() && m.getApiStatus().isSuccess()) {
            String[] channelIds = m.getChannelIds();
            if (channelIds != null && channelIds.length > 0) {
                GlobalDataCache.getInstance().getBookedChannels().removeChannel(channelIds[0]);
                GlobalDataCache.getInstance().channelsChanged = true;
                ToastUtil.show(this, R.string.unbook_channel_suc_tip);
            } 
        } 
    }

    /**
     * Checked with > 0, so this allows four retries, five requests in total, before the empty view
     * is shown.
     */
    private int categoryRetries = 4;

    private void onCategoriesLoaded(CategoryListRequest m) {
        if (m.getNetworkStatus().isSuccess() && m.getApiStatus().isSuccess()) {
            progressBar.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
            CategoryData categoryData = m.getCategoryData();
            // With subcategories, each one becomes its own tab. Otherwise the whole category
            // becomes a single tab. Either way, tabs are appended after tabs already present.
            if (categoryData != null && (categoryData.subCategories != null || categoryData.channels != null)) {
                emptyView.setVisibility(View.GONE);
                if (categoryData.subCategories != null) {
                    for (CategoryData categoryItem : (LinkedList<CategoryData>) categoryData.subCategories) {
                        CategoryTab categoryTab = new CategoryTab();
                        categoryTab.name = categoryItem.getName();
                        categoryTab.channels = categoryItem.channels;
                        categoryTabs.add(categoryTab);
                    }
                } else {
                    CategoryTab categoryTab = new CategoryTab();
                    categoryTab.name = categoryData.getName();
                    categoryTab.channels = categoryData.channels;
                    categoryTabs.add(categoryTab);
                }
                // Tabs are drawn only once tab 0 has channels. If the channel response has not
                // arrived yet, the new tabs are stored and appear when onChannelsLoaded rebuilds.
                if (hasChannels()) {
                    rebuildTabs();
                    selectedIndex = 0;
                    if (selectedIndex < categoryTabs.size()) {
                        channels = ((CategoryTab) categoryTabs.get(selectedIndex)).channels;
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Retries only while no category tab with channels has loaded, that is, while index 1
            // is missing or empty. A later failure leaves the loaded tabs untouched.
            if (categoryTabs.size() < 2 || ((CategoryTab)categoryTabs.get(1)).channels == null || ((CategoryTab)categoryTabs.get(1)).channels.isEmpty()) {
                if (categoryRetries > 0) {
                    --categoryRetries;

                    requestCategories();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onChannelsLoaded(ChannelListRequest m) {
        if (m.getNetworkStatus().isSuccess() && m.getApiStatus().isSuccess()) {
            LinkedList<ChannelItem> channelIds = m.getChannels();
            // An empty or missing result shows the empty view and leaves tab 0 as it was.
            if (channelIds == null || channelIds.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            ((CategoryTab) categoryTabs.get(0)).channels.clear();
            ((CategoryTab) categoryTabs.get(0)).channels.addAll(channelIds);

            // A request with no channel id fetched the default list. A shallow clone is stored, so
            // later edits to tab 0 do not change the default copy.
            if ((m.getChannelId() == null) && (GlobalDataCache.getInstance().defaultAlsoLikeChannels != null)) {
                GlobalDataCache.getInstance().defaultAlsoLikeChannels.clear();
                GlobalDataCache.getInstance().defaultAlsoLikeChannels.addAll((LinkedList<ChannelItem>) ((CategoryTab) categoryTabs.get(0)).channels.clone());
            }
            if (hasChannels()) {
                progressBar.setVisibility(View.GONE);
                rebuildTabs();
                selectedIndex = 0;
                if (selectedIndex < categoryTabs.size()) {
                    channels = ((CategoryTab) categoryTabs.get(selectedIndex)).channels;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // Negative check: see the trace at channelRetries.
            if (channelRetries < 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                --channelRetries;
                requestChannels();
            }
        }
    }

    private boolean isSubscribed(String channelId) {
        return GlobalDataCache.getInstance().getBookedChannels().containsChannel(channelId);
    }

    /**
     * Ignores reselecting the current tab and any out-of-range index. It requires rebuildTabs to
     * have run, since it reads tab views from categoryContainer by index.
     */
    private void selectTab(int index) {
        if (selectedIndex == index) {
            return;
        }
        if ((index < 0) || (index >= categoryTabs.size())) {
            return;
        }
        // The unselected text color depends on the theme: dark grey by day, light grey at night.
        int textColor = 0xff444444;
        if (nightMode) {
            textColor = 0xffacacac;
        }
        categoryContainer.getChildAt(selectedIndex).findViewById(R.id.v_category_select_indicator).setVisibility(View.INVISIBLE);
        ((TextView) categoryContainer.getChildAt(selectedIndex).findViewById(R.id.txv_category_name)).setTextColor(textColor);
        View view = categoryContainer.getChildAt(index);
        CategoryTab tab = (CategoryTab) view.getTag();
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // centerX is the left offset the tab would have if centered in the scroller. For a 1080px
        // scroller and a 200px tab it is 440; a tab whose left edge is at x=900 scrolls by 460.
        int centerX = (categoryScroller.getWidth() - view.getWidth()) / 2;
        view.findViewById(R.id.v_category_select_indicator).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.txv_category_name)).setTextColor(getResources().getColor(R.color.category_selected_color));
        categoryScroller.smoothScrollBy(loc[0] - centerX, 0);

        // channels is updated only after the views are restyled, then the list is redrawn for the
        // new tab.
        selectedIndex = index;
        channels = tab.channels;
        adapter.notifyDataSetChanged();
    }

    private void requestCategories() {
        CategoryListRequest request = new CategoryListRequest(requestCallback);
        // The category request is passed to addRequest before it runs.
        addRequest(request);
        request.execute();
    }

    private void requestChannels() {
        ChannelListRequest request = new ChannelListRequest(requestCallback);
        // A channel id is sent only when one was given and it is neither "-999" nor "-998".
        // Otherwise the request has no id, and onChannelsLoaded treats it as the default list.
        if ((channelId != null) && (!channelId.equals("-999")) && (!channelId.equals("-998"))) {
            request.setChannelId(channelId);
        }
        request.execute();
    }

    /**
     * Lazily creates the shared also-like list and makes tab 0 use it directly. Cached channels
     * can therefore show at once, and responses write back into the cache. It then fires both
     * requests.
     */
    private void loadCachedCategories() {
        GlobalDataCache dm = GlobalDataCache.getInstance();
        if (dm.alsoLikeChannels == null) {
            dm.alsoLikeChannels = new LinkedList<ChannelItem>();
        }
        ((CategoryTab) categoryTabs.get(0)).channels = dm.alsoLikeChannels;
        requestChannels();
        requestCategories();
    }

    /**
     * Checks only tab 0. Category tabs with channels do not count.
     */
    private boolean hasChannels() {
        if ((categoryTabs == null) || (categoryTabs.isEmpty())) {
            return false;
        }
        List<ChannelItem> cs = ((CategoryTab) categoryTabs.get(0)).channels;
        if ((cs == null) || (cs.isEmpty())) {
            return false;
        }
        return true;
    }

    private void rebuildTabs() {
        categoryContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        int tabWidth = 0;
        // With fewer than five tabs, the screen width is split evenly, for example 1080 / 3 =
        // 360px each. With five or more, the layout width is kept and the row scrolls. The
        // division is safe because tab 0 always exists.
        if(categoryTabs.size() < 5) {
            tabWidth = HipuApplication.getInstance().getDisplayMetrics().widthPixels / categoryTabs.size();
        }

        int categoryItemLayout = nightMode ? R.layout.xcategory_tab_item_night : R.layout.xcategory_tab_item;
        if (nightMode) {
        }
        for (int i = 0; i < categoryTabs.size(); i++) {
            CategoryTab tab = (CategoryTab) categoryTabs.get(i);
            View item = inflater.inflate(categoryItemLayout, categoryContainer, false);
            if (tabWidth != 0) {
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.width = tabWidth;
                item.setLayoutParams(params);
            }
            ((TextView) item.findViewById(R.id.txv_category_name)).setText(tab.name);
            // Only the tab at selectedIndex gets the indicator and selected color. The others keep
            // the layout's defaults.
            if (selectedIndex == i) {
                item.findViewById(R.id.v_category_select_indicator).setVisibility(View.VISIBLE);
                ((TextView) item.findViewById(R.id.txv_category_name)).setTextColor(getResources().getColor(R.color.category_selected_color));
            }
            // The tag carries the CategoryTab, which selectTab reads back from the view.
            item.setTag(tab);
            categoryContainer.addView(item);
            item.setOnClickListener(new TabClickListener(this));
        }
        // The Handler binds to the current thread's looper, and the runnable is posted to run 100
        // ms later.
        new Handler().postDelayed(new TabsRefreshRunnable(this), 100);
    }

    @Override
    public void onSwipeCancel() {
    }

    @Override
    public void onSwipeLeft() {
        // Past the last tab, selectTab ignores the index, so nothing happens.
        selectTab(1 + selectedIndex);
    }

    @Override
    public void onSwipeRight() {
        // From the first tab there is no tab to the left, so a right swipe goes back instead.
        if (selectedIndex == 0) {
            onBackPressed();
        } else {
            selectTab(selectedIndex - 1);
        }
    }

    // Entry points for the listeners, adapter and request callback that live outside this class.
    public static void switchTab(XCategoryChannelListActivity activity, int index) {
        activity.selectTab(index);
    }

    public static void handleBookChannel(XCategoryChannelListActivity activity, BookChannelResponse task) {
        activity.onBookChannel(task);
    }

    public static void handleUnbookChannel(XCategoryChannelListActivity activity, UnbookChannelRequest task) {
        activity.onUnbookChannel(task);
    }

    public static void handleCategoryList(XCategoryChannelListActivity activity, CategoryListRequest task) {
        activity.onCategoriesLoaded(task);
    }

    public static void handleChannelList(XCategoryChannelListActivity activity, ChannelListRequest task) {
        activity.onChannelsLoaded(task);
    }

    public static boolean isNightMode(XCategoryChannelListActivity activity) {
        return activity.nightMode;
    }

    public static boolean isChannelBooked(XCategoryChannelListActivity activity, String channelId) {
        return activity.isSubscribed(channelId);
    }

    public static LinearLayout getCategoryContainer(XCategoryChannelListActivity activity) {
        return activity.categoryContainer;
    }

    public static HorizontalScrollView getCategoryScroller(XCategoryChannelListActivity activity) {
        return activity.categoryScroller;
    }
}
