/*
 * Drives a RecyclerView for a stock watchlist screen: a market-index section with a headline
 * strip, then the user's bookmarked stocks with quotes, column sorting, a switchable change column
 * and an edit mode for deleting stocks. Server items land in sourceItems, buildItems turns them
 * into typed ListEntry rows in rawItems, and refreshItems hands rawItems to dispatchDiff, which
 * copies it into displayItems and sends DiffUtil notifications; binding always reads displayItems.
 * normalItems keeps the unsorted order so any sort can be undone. A Handler loop requests quotes
 * every six seconds, and each response patches the stock rows in rawItems before another refresh.
 * The constructor starts polling and listens for channel group changes; onShow and onHide resume
 * and pause polling, and onLoadStart sets destroyed, stops polling and drops the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.stock.SearchStockChannelActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionalStockAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelManager.GroupListener, FragmentLifecycleCallback {

    /**
     * The Runnable the handler reposts; startPolling creates a new one each time polling restarts.
     */
    private Runnable pollTask;
    /**
     * Headline list shared with the NewsSection rows: addNewsSection hands this same reference to
     * each section, so titles fetched earlier still show after a rebuild.
     */
    List<String> newsTitles = new ArrayList<>();
    /**
     * Last item list passed to setStockData; onGroupResult rebuilds rawItems from it when the
     * channel group changes.
     */
    private List<NewsItem> sourceItems = new ArrayList<>();
    /**
     * Entry copies the RecyclerView actually shows; only dispatchDiff changes this list, so
     * positions and view types always come from the last dispatched state.
     */
    private List<ListEntry> displayItems = new ArrayList<>();
    /**
     * Working list of rows, rebuilt by buildItems and changed in place by sorting, footer
     * add/remove, quote updates and deletions.
     */
    private List<ListEntry> rawItems = new ArrayList<>();
    /**
     * Snapshot of rawItems in unsorted order; sortItems copies it back when the sort mode returns
     * to NORMAL.
     */
    private List<ListEntry> normalItems = new ArrayList<>();
    /**
     * Stocks deleted during the current edit session; finishEdit sends their channels to the
     * server, and isPendingDelete hides them while EDIT is on. Cleared only when editing starts
     * again.
     */
    private List<StockItem> selectedItems = new ArrayList<>();
    /**
     * StockItems built from the bookable channels by the last addStockSection; their quote fields
     * are carried onto fresh channel objects on the next rebuild.
     */
    private List<StockItem> ratioStocks = new ArrayList<>();
    private EditMode editMode = EditMode.NORMAL;
    private DisplayMode displayMode = DisplayMode.RATIO;
    private SortMode sortMode = SortMode.NORMAL;
    private Handler handler;
    /**
     * Guards startPolling and stopPolling so only one PollTask chain is posted at a time.
     */
    private boolean polling = false;
    private Context context;
    private boolean resumed;

    /**
     * Polling starts at once, before any data arrives; requestQuotes simply returns while there
     * are no stock rows.
     */
    public OptionalStockAdapter(Context context) {
        this.context = context;
        this.destroyed = false;
        ChannelManager.getInstance().addGroupListener(this);
        startPolling();
    }

    /**
     * Both arguments are ignored. The sort is reset first because buildItems only re-sorts when
     * sortMode is not NORMAL, so the rebuilt rows come out in server order and refreshItems takes
     * them as the new unsorted snapshot.
     */
    @Override
    public void onGroupResult(int result, ChannelGroup group) {
        synchronized (this) {
            setSortMode(SortMode.NORMAL);
            buildItems(sourceItems);
            refreshItems();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types: 0 index section, 1 edit header, 2 empty hint, 3 sort header, 4 stock row, 5
        // divider, 7 footer, the same values the builders put on ListEntry. Any other value falls
        // through to a BaseVideoViewHolder.
        if (viewType == 0) {
            holder = new StockIndexHolder(inflateView(parent, R.layout.stock_index_view));
        } else if (viewType == 1) {
            holder = new EditHeaderHolder(inflateView(parent, R.layout.optional_stock_edit_view));
        } else if (viewType == 4) {
            holder = new StockItemHolder(inflateView(parent, R.layout.optional_stock_item_view));
        } else if (viewType == 3) {
            holder = new SortHeaderHolder(inflateView(parent, R.layout.optional_stock_item_header_view));
        } else if (viewType == 2) {
            holder = new EmptyHolder(inflateView(parent, R.layout.optional_stock_empty));
        } else if (viewType == 5) {
            holder = new DividerHolder(inflateView(parent, R.layout.optional_stock_divider_layout));
        } else if (viewType == 7) {
            holder = new FooterHolder(inflateView(parent, R.layout.optional_stock_footer_layout));
        } else {
            holder = new BaseVideoViewHolder(parent.getContext());
        }
        return holder;
    }

    private View inflateView(ViewGroup parent, int layout) {
        // Inflating with a null parent discards the layout root's own layout params, so full width
        // and wrapped height are set explicitly below.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);
        return v;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast in each branch relies on onCreateViewHolder having made the holder class that
        // matches this entry's type.
        ListEntry entry = displayItems.get(position);
        int type = entry.type;
        if (type == 0) {
            bindStockIndex((StockIndexHolder) holder, (NewsSection) entry.data);
        } else if (type == 1) {
            bindEditHeader((EditHeaderHolder) holder);
        } else if (type == 4) {
            bindStockItem((StockItemHolder) holder, (StockItem) entry.data);
        } else if (type == 5) {
            bindDivider(type, (DividerHolder) holder);
        } else if (type == 6) {
            bindDivider(type, (DividerHolder) holder);
        } else if (type == 2) {
            bindEmpty((EmptyHolder) holder);
        } else if (type == 7) {
            bindFooter((FooterHolder) holder);
        } else if (type == 3) {
            bindSortHeader((SortHeaderHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return displayItems.get(position).type;
    }

    public void updateData(DataSource data) {
        setStockData(data);
    }

    private synchronized void refreshItems() {
        // Only in NORMAL is rawItems the true unsorted order, so only then is it snapshotted;
        // while sorted the older snapshot is kept so switching back restores it.
        if (sortMode == SortMode.NORMAL) {
            normalItems.clear();
            normalItems.addAll(rawItems);
        }
        dispatchDiff(rawItems);
    }

    public void dispatchDiff(final List<ListEntry> list) {
        try {
            // The diff compares the current displayItems with the new list, with move detection
            // on, so a re-sort shows up as moves rather than remove and insert pairs.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback(this.displayItems, list), true);
            // displayItems must already hold the new contents when the updates are dispatched
            // below, since the RecyclerView may query the adapter during those notifications.
            displayItems.clear();
            for (ListEntry entry : list) {
                // The edit, display and sort flags set by the mode setters are cleared here after
                // the diff has been computed, so they last for exactly one dispatch.
                entry.editChanged = false;
                entry.displayChanged = false;
                entry.sortChanged = false;
                ListEntry item = entry.copy();
                // Entries whose copy returns null are left out, so displayItems can then be
                // shorter than the list passed in.
                if (item != null)
                    displayItems.add(item);
            }
            result.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    notifyItemRangeChanged(position, count, payload);
                }
            });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stock of every type-4 row in current rawItems order; rows hidden as pending
     * deletes during editing are not included.
     */
    private List<StockItem> getStockItems() {
        synchronized (OptionalStockAdapter.class) {
            List<StockItem> items = new ArrayList<>();
            for (ListEntry entry : rawItems) {
                if (entry.type == 4)
                    items.add((StockItem) entry.data);
            }
            return items;
        }
    }

    /**
     * Scans the whole list and keeps the last match, so it returns the last footer's index, or -1
     * when there is none.
     */
    private int findFooterIndex() {
        int footer = -1;
        for (int i = 0; i < rawItems.size(); i++) {
            if (rawItems.get(i).type == 7)
                footer = i;
        }
        return footer;
    }

    private int countStockItems() {
        int count = 0;
        for (ListEntry entry : rawItems) {
            if (entry.type == 4) {
                count++;
            }
        }
        return count;
    }

    /**
     * Refreshes only when a footer was actually removed.
     */
    private void removeFooter() {
        int index = findFooterIndex();
        if (index != -1) {
            rawItems.remove(index);
            refreshItems();
        }
    }

    private void addFooterIfNeeded() {
        // The footer is appended at the end of rawItems only when there are more than four stock
        // rows: five rows get one, four rows get none.
        if (countStockItems() > 4) {
            rawItems.add(new ListEntry(7, null));
            refreshItems();
        }
    }

    public void setStockData(DataSource data) {
        synchronized (this) {
            // A null argument leaves every list and the display untouched.
            if (data != null) {
                sourceItems.clear();
                sourceItems.addAll(data.getItems());
                // Pruning runs before buildItems, so the stock section is built from the channel
                // lists after stale channels have been dropped.
                syncStockSection(data.getItems());
                buildItems(sourceItems);
                refreshItems();
                // Quotes are requested for the rows just built; news titles load asynchronously
                // and appear later through notifyDataSetChanged.
                requestQuotes();
                loadNewsTitles(data.getItems());
            }
        }
    }

    private void buildItems(List<NewsItem> items) {
        // A null list leaves rawItems as it was; otherwise rows are rebuilt in the order the
        // sections arrive.
        if (items != null) {
            rawItems.clear();
            for (NewsItem item : items) {
                if (item instanceof NewsSection) {
                    addNewsSection((NewsSection) item);
                } else if (item instanceof StockSection) {
                    addStockSection();
                }
            }
            // While a sort is active the freshly built order becomes the new unsorted snapshot and
            // the rows are then sorted again, so the chosen sort survives a data refresh.
            if (sortMode != SortMode.NORMAL) {
                normalItems.clear();
                normalItems.addAll(rawItems);
                sortItems(rawItems, sortMode);
            }
        }
    }

    private void addNewsSection(NewsSection section) {
        // Shares the adapter's title list instead of copying it; loadNewsTitles fills the same
        // list object.
        section.newsTitles = newsTitles;
        rawItems.add(new ListEntry(0, section));
        // Type 5 is the tall divider under the index section; bindDivider gives it the divider
        // dimension as height.
        rawItems.add(new ListEntry(5, null));
    }

    // Drops local channels that no longer appear in the server's stock section.
    private void syncStockSection(List<NewsItem> items) {
        List<ChannelInfo2> stockSection = null;
        for (NewsItem item : items) {
            if (item instanceof StockSection) {
                stockSection = ((StockSection) item).channels;
                break;
            }
        }
        // Without a stock section in the server data nothing is pruned.
        if (stockSection == null) {
            return;
        }
        List<ChannelInfo2> localSection = ChannelManager.getInstance().getBookableChannels("g90");
        List<ChannelInfo2> channelInfo2List = ChannelManager.getInstance().getAllChannels("g90");
        // Pruning happens only when the server and local counts differ; for example server [A, B]
        // with local bookable [A, B, C] removes C from the all-channels list by channelId. Equal
        // counts skip the pass even if the IDs differ, and a null local entry never matches, so it
        // is removed.
        if (localSection != null && stockSection.size() != localSection.size()) {
            Iterator<ChannelInfo2> infoIterator = channelInfo2List.iterator();
            while (infoIterator.hasNext()) {
                ChannelInfo2 localChannelInfo = infoIterator.next();

                Iterator<ChannelInfo2> iterator = stockSection.iterator();
                boolean exit = false;
                while (iterator.hasNext()) {
                    ChannelInfo2 remoteChannelInfo = iterator.next();
                    if (remoteChannelInfo != null && localChannelInfo != null &&
                            TextUtils.equals(remoteChannelInfo.channelId, localChannelInfo.channelId)) {
                        exit = true;
                        break;
                    }
                }
                if (!exit) {
                    infoIterator.remove();
                }
            }
        }
    }

    /**
     * Layout produced: the edit header, then one of two things. Either an empty hint, or the sort
     * header followed by one row per stock not pending deletion and, when there are more than four
     * stocks, a footer. A
     * null channel list shows the hint and leaves the edit mode unchanged. An empty list also
     * hides the edit controls.
     */
    private void addStockSection() {
        rawItems.add(new ListEntry(1, null));
        List<ChannelInfo2> info = ChannelManager.getInstance().getBookableChannels("g90");
        if (info == null) {
            rawItems.add(new ListEntry(2, null));
        } else {
            // Must run before the rows below are added, because the rows come from ratioStocks,
            // which this call replaces.
            applyStockData(info);
            if (info.size() == 0) {
                setEditMode(EditMode.INVISIBLE);
                rawItems.add(new ListEntry(2, null));
            } else {
                // EDIT survives a rebuild, so a quote or group refresh does not drop the user out
                // of editing; INVISIBLE turns back into NORMAL once stocks exist.
                if (editMode != EditMode.EDIT)
                    setEditMode(EditMode.NORMAL);
                rawItems.add(new ListEntry(3, null));
                // The pending-delete filter applies only in EDIT; outside it every bookable
                // channel gets a row, including ones deleted earlier, unless the channel list no
                // longer holds them.
                for (StockItem stock : ratioStocks) {
                    if (editMode != EditMode.EDIT || !isPendingDelete(stock))
                        rawItems.add(new ListEntry(4, stock));
                }
                addFooterIfNeeded();
            }
        }
    }

    private boolean isPendingDelete(StockItem stock) {
        // Matches by channel.fromId; a selected stock with a null fromId never matches anything.
        for (StockItem item : selectedItems) {
            if (item.channel.fromId != null && item.channel.fromId.equals(stock.channel.fromId))
                return true;
        }
        return false;
    }

    private void applyStockData(List<ChannelInfo2> info) {
        // For each fresh channel the first previous StockItem with the same fromId lends its last
        // quote values, so rebuilt rows keep showing prices until the next quote arrives. The
        // halted flag is stored in isStockIndex.
        for (ChannelInfo2 next : info) {
            if (next == null) {
                continue;
            }
            for (StockItem stock : ratioStocks) {
                if (stock == null) {
                    continue;
                }
                if (stock.channel.fromId != null && stock.channel.fromId.equals(next.fromId)) {
                    next.stockRate = stock.rate;
                    next.stockRatio = stock.ratio;
                    next.stockValue = stock.price;
                    next.stockMarketValue = stock.totalValue;
                    next.isStockIndex = stock.halted;
                    break;
                }
            }
        }
        // Rebuilt from the channel list alone, so stocks no longer bookable drop out of
        // ratioStocks.
        ratioStocks = toStockItems(info);
    }

    private List<StockItem> toStockItems(List<ChannelInfo2> info) {
        List<StockItem> items = new ArrayList<>();
        // One StockItem per channel in the same order; null channels are passed to fromChannel as
        // well.
        for (ChannelInfo2 channelInfo2 : info) {
            items.add(StockItem.fromChannel(channelInfo2));
        }
        return items;
    }

    private void sortItems(List<ListEntry> list, final SortMode mode) {
        // NORMAL does not sort; it restores the snapshot taken by setSortMode or refreshItems
        // while unsorted.
        if (mode == SortMode.NORMAL) {
            list.clear();
            list.addAll(normalItems);
        } else {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((ListEntry) lhs, (ListEntry) rhs);
                }

                int compareItems(ListEntry lhs, ListEntry rhs) {
                    int value = 0;
                    // Any pair that includes a non-stock row compares as equal (0), so only stock
                    // rows are reordered relative to each other.
                    if (lhs.data instanceof StockItem && rhs.data instanceof StockItem) {
                        StockItem a = (StockItem) lhs.data;
                        StockItem b = (StockItem) rhs.data;
                        // For ascending modes value becomes 1 and is passed as true to
                        // compareValues, which then puts larger values later. Example with prices
                        // 10 and 12: VALUE_ASCEND gives -1 so 10 comes first; VALUE_DESCEND gives
                        // 1 so 12 comes first.
                        if (mode == SortMode.VALUE_ASCEND || mode == SortMode.RATIO_ASCEND)
                            value = 1;
                        // halted stocks always go last
                        if (a.halted || b.halted)
                            return a.halted == b.halted ? 0 : (a.halted ? 1 : -1);
                        // Any halted pair has already returned above, so only trading stocks reach
                        // the value comparison.
                        if (mode == SortMode.VALUE_ASCEND || mode == SortMode.VALUE_DESCEND) {
                            value = compareValues(a.price, b.price, value != 0);
                        } else {
                            // The ratio sort modes sort on whichever column the change header
                            // currently shows, which is why a display-mode change resets the sort.
                            if (displayMode == DisplayMode.RATIO)
                                value = compareValues(a.ratio, b.ratio, value != 0);
                            else if (displayMode == DisplayMode.RATE)
                                value = compareValues(a.rate, b.rate, value != 0);
                            else
                                value = compareValues(a.totalValue, b.totalValue, value != 0);
                        }
                    }
                    return value;
                }
            });
        }
    }

    private void setEditMode(EditMode mode) {
        // Only a real change marks the edit header and stock rows; setting the same mode again
        // marks nothing.
        if (editMode != mode) {
            for (ListEntry entry : rawItems) {
                boolean redraw = (entry.type == 1)
                        | (entry.type == 4);
                if (redraw)
                    entry.editChanged = true;
            }
        }
        editMode = mode;
    }

    private void setDisplayMode(DisplayMode mode) {
        // Only a real change marks the sort header and stock rows, the two kinds of row that show
        // the change column.
        if (displayMode != mode) {
            for (ListEntry entry : rawItems) {
                boolean redraw = (entry.type == 3)
                        | (entry.type == 4);
                if (redraw)
                    entry.displayChanged = true;
            }
        }
        displayMode = mode;
    }

    private void setSortMode(SortMode mode) {
        // The snapshot is taken while still unsorted, before the mode switches, so a later
        // sortItems(NORMAL) can bring this order back.
        if (sortMode == SortMode.NORMAL) {
            normalItems.clear();
            normalItems.addAll(rawItems);
        }
        if (sortMode != mode) {
            for (ListEntry entry : rawItems) {
                if (entry.type == 3)
                    entry.sortChanged = true;
            }
        }
        sortMode = mode;
    }

    private void applyQuotes(QuoteModels.QuoteResponse response) {
        synchronized (this) {
            // Quotes arriving during editing are dropped, not queued, so rows do not change while
            // the user deletes; polling stops in EDIT, but a request already in flight can still
            // answer.
            if (editMode != EditMode.EDIT) {
                updateQuotes(response);
                refreshItems();
            }
        }
    }

    private void updateQuotes(QuoteModels.QuoteResponse response) {
        // A null response or quote list changes nothing.
        if (response == null || response.quotes == null)
            return;

        // Each quote updates only the first stock row whose code matches case-insensitively and
        // whose market code equals the quote's; halted rows keep their previous numbers.
        for (QuoteModels.QuoteEntry quote : response.quotes) {
            for (ListEntry entry : rawItems) {
                if (entry.type != 4)
                    continue;
                StockItem item = (StockItem) entry.data;
                if (item.code != null && item.code.equalsIgnoreCase(quote.code)) {
                    if (StockBinder.getMarketCode(item.market) == quote.market) {
                        // status 2 and 107 mean trading is suspended
                        if (quote.status == 2 || quote.status == 107) {
                            item.halted = true;
                        } else {
                            item.halted = false;
                            item.price = quote.price;
                            item.rate = quote.getRate();
                            item.ratio = quote.getRatio();
                            item.totalValue = quote.getTotalValue();
                        }
                        break;
                    }
                }
            }
        }
    }

    private void bindStockIndex(StockIndexHolder holder, final NewsSection section) {
        // A null section hides the row.
        if (section == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Reads slots 0 to 2, so indexItems needs at least three elements; an empty slot leaves
        // that index view unbound.
        NewsItem3 item = section.indexItems[0];
        if (item != null) {
            StockBinder.bindStockWithBackground(holder.nameView1, holder.priceView1,
                    holder.changeView1, holder.ratioView1, holder.indexLayout1, item);
            bindNewsClick(holder.indexLayout1, item, section.pageId);
        }

        item = section.indexItems[1];
        if (item != null) {
            StockBinder.bindStockWithBackground(holder.nameView2, holder.priceView2,
                    holder.changeView2, holder.ratioView2, holder.indexLayout2, item);
            bindNewsClick(holder.indexLayout2, item, section.pageId);
        }

        item = section.indexItems[2];
        if (item != null) {
            StockBinder.bindStockWithBackground(holder.nameView3, holder.priceView3,
                    holder.changeView3, holder.ratioView3, holder.indexLayout3, item);
            bindNewsClick(holder.indexLayout3, item, section.pageId);
        }

        holder.titleView.setText(section.title);
        holder.moreView.setVisibility(View.GONE);
        holder.refreshView.setVisibility(View.GONE);
        // The headline strip shows only for display type 32 with a non-empty newsUrl and titles
        // already loaded; tapping it opens moreUrl, not newsUrl.
        if (section.displayType == 32) {
            if (TextUtils.isEmpty(section.newsUrl)) {
                holder.newsLayout.setVisibility(View.GONE);
            } else {
                if (section.newsTitles.size() != 0) {
                    holder.newsLayout.setVisibility(View.VISIBLE);
                    holder.newsTitleView.setData(section.newsTitles);

                    holder.newsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HipuWebViewActivity.
                                    launchActivity(context, section.moreUrl, "bottom", "", "", "");
                        }
                    });
                } else {
                    holder.newsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            holder.newsLayout.setVisibility(View.GONE);
        }
    }

    private void bindFooter(FooterHolder holder) {
        // Same action as the add button: leave edit mode, then open stock search.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseEdit();
                SearchStockChannelActivity.
                        launchSearchActivity((Activity) context, null, "StockActivity", null, null, false, 2);
            }
        });
    }

    private void bindNewsClick(View parent, final NewsItem3 item, final String page) {
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index code is used as both channelId and fromId of a throwaway channel built
                // just for reporting and opening the stock page.
                ChannelInfo2 channelInfo = new ChannelInfo2();
                channelInfo.name = item.name;
                channelInfo.channelId = item.code;
                channelInfo.fromId = item.code;
                channelInfo.type = item.type;
                UserActionReporter.reportPageEntity(17, 28, page, channelInfo);
                openStock(context, channelInfo, false);
            }
        });
    }

    private void openStock(Context context, ChannelInfo2 channelInfo2, boolean startCmmt) {
        // Does nothing unless the context is an Activity. Edit mode is collapsed before the
        // channel check, so even a channel with empty fromId and name leaves edit mode.
        if (context instanceof Activity) {
            collapseEdit();
            if (TextUtils.isEmpty(channelInfo2.fromId) && TextUtils.isEmpty(channelInfo2.name))
                return;
            BookedChannelContentActivity.launchStockActivity((Activity) context, channelInfo2, 29, startCmmt);
        }
    }

    private void bindEditHeader(final EditHeaderHolder holder) {
        // Removing the footer during binding keeps it away while editing, because addStockSection
        // puts it back on every rebuild.
        if (editMode == EditMode.EDIT) {
            holder.editButton.setText("完成");
            holder.addButton.setVisibility(View.GONE);
            holder.addDivider.setVisibility(View.GONE);
            removeFooter();
        } else {
            holder.editButton.setText("编辑");
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addDivider.setVisibility(View.VISIBLE);
        }
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In EDIT the tap commits deletions and restarts polling; otherwise it starts a
                // new edit session with an empty selection and stops polling so quotes cannot
                // change rows while deleting.
                TimeFormatter.checkInterval(500L);
                if (editMode == EditMode.EDIT) {
                    finishEdit(v, holder);
                    setEditMode(EditMode.NORMAL);
                    holder.editButton.setText("编辑");
                    startPolling();
                } else {
                    selectedItems.clear();
                    setEditMode(EditMode.EDIT);
                    holder.editButton.setText("完成");
                    holder.addButton.setVisibility(View.GONE);
                    holder.addDivider.setVisibility(View.GONE);
                    removeFooter();
                    stopPolling();
                }
                synchronized (this) {
                    refreshItems();
                }
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseEdit();
                SearchStockChannelActivity.
                        launchSearchActivity((Activity) context, null, "StockActivity", null, null, false, 2);
            }
        });
        // INVISIBLE, set when there are no stocks, hides every header control; any other mode
        // shows all three.
        if (editMode == EditMode.INVISIBLE) {
            holder.addButton.setVisibility(View.GONE);
            holder.addDivider.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addDivider.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
        }
    }

    private void finishEdit(final View finish, final EditHeaderHolder holder) {
        ChannelGroup localGroup = ChannelManager.getInstance().getChannelGroup("g90");
        // With no group, or with nothing deleted, there is nothing to send, so the add controls
        // and footer come back at once.
        if (localGroup == null) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addDivider.setVisibility(View.VISIBLE);
            addFooterIfNeeded();
        } else {
            List<ChannelInfo2> info = new LinkedList<>();
            for (StockItem item : selectedItems) {
                info.add(item.channel);
            }
            if (info.size() == 0) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addDivider.setVisibility(View.VISIBLE);
                addFooterIfNeeded();
                return;
            }
            // Deletions are sent as the second list of editChannels for this group. The finish
            // button stays disabled with a progress view until the callback, which ignores the
            // result and only restores the controls if the adapter is still alive.
            ChannelManager.getInstance().editChannels(null, info, "stockActivity", localGroup.groupId, new ChannelManager.ChannelsResultListener() {
                @Override
                public void onChannelsResult(List<ChannelInfo2> channels, List<String> errIds, int errCode) {
                    if (!destroyed) {
                        finish.setEnabled(true);
                        holder.progressView.setVisibility(View.GONE);
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.addDivider.setVisibility(View.VISIBLE);
                    }
                }
            });
            finish.setEnabled(false);
            holder.progressView.setVisibility(View.VISIBLE);
        }
    }

    private void removeAt(int pos) {
        // pos is an adapter position, an index into displayItems, used directly on rawItems, so
        // the two lists must line up. The entry also leaves normalItems so restoring the unsorted
        // order does not bring the row back.
        ListEntry entry = rawItems.remove(pos);
        normalItems.remove(entry);
    }

    private String formatVolume(double vol) {
        // Fixed two decimals padded to width 6, so 12.5 becomes " 12.50".
        return String.format("%6.2f", vol);
    }

    private String formatRate(double rate) {
        // Zero and positive values get an explicit plus sign: 0.3 gives "+0.30", -1.25 gives
        // "-1.25".
        if (rate < 0.0) {
            return String.format("%4.2f", rate);
        } else {
            return String.format("+%4.2f", rate);
        }
    }

    private String formatRatio(double ratio) {
        // The input is a fraction: 0.0123 becomes "+1.23%".
        ratio *= 100.0;
        if (ratio < 0.0) {
            return String.format("%4.2f%%", ratio);
        } else {
            return String.format("+%4.2f%%", ratio);
        }
    }

    private String formatValue(double value) {
        String total;
        // Three bands: 2,500,000 gives "  250亿", 5000 gives " 0.50亿", 50 gives "50.00万". The top
        // two bands both divide by 10000 and differ only in decimals.
        if (value > 1e6) {
            total = String.format("%5.0f", value / 10000d) + "亿";
        } else if (value > 100) {
            total = String.format("%5.2f", value / 10000d) + "亿";
        } else {
            total = String.format("%5.2f", value) + "万";
        }
        return total;
    }

    private void bindEmpty(EmptyHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseEdit();
                SearchStockChannelActivity.
                        launchSearchActivity((Activity) context, null, "StockActivity", null, null, false, 2);
            }
        });
        SpannableString string = new SpannableString(context.getString(R.string.optional_stock_empty_hint));
        // Colors characters 11 and 12 of the hint; the string needs at least 13 characters or
        // setSpan throws.
        string.setSpan(new ForegroundColorSpan(context.getResources().
                        getColor(com.wellatro.ad.R.color.setting_title_text_button)),
                11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.hintView.setText(string);
    }

    private void bindSortHeader(SortHeaderHolder holder) {
        holder.priceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price header tap cycles NORMAL, VALUE_DESCEND, VALUE_ASCEND, NORMAL; from a
                // ratio sort it goes straight to NORMAL.
                if (sortMode == SortMode.NORMAL) {
                    setSortMode(SortMode.VALUE_DESCEND);
                } else if (sortMode == SortMode.VALUE_DESCEND) {
                    setSortMode(SortMode.VALUE_ASCEND);
                } else {
                    setSortMode(SortMode.NORMAL);
                }
                sortItems(rawItems, sortMode);
                refreshItems();
            }
        });
        Resources res = holder.changeHeader.getResources();
        if (displayMode == DisplayMode.RATIO) {
            holder.changeHeader.setText(res.getString(R.string.optional_stock_ratio));
        } else if (displayMode == DisplayMode.RATE) {
            holder.changeHeader.setText(res.getString(R.string.optional_stock_rate));
        } else {
            holder.changeHeader.setText(res.getString(R.string.optional_stock_market_value));
        }
        holder.changeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change header tap cycles NORMAL, RATIO_DESCEND, RATIO_ASCEND, NORMAL; from a
                // price sort it goes straight to NORMAL.
                if (sortMode == SortMode.NORMAL) {
                    setSortMode(SortMode.RATIO_DESCEND);
                } else if (sortMode == SortMode.RATIO_DESCEND) {
                    setSortMode(SortMode.RATIO_ASCEND);
                } else {
                    setSortMode(SortMode.NORMAL);
                }
                sortItems(rawItems, sortMode);
                refreshItems();
            }
        });
        // Only the active column's icon shows a direction; the other stays neutral.
        switch (sortMode) {
            case NORMAL:
                holder.priceSortIcon.setImageResource(R.drawable.stock_sort_normal);
                holder.changeSortIcon.setImageResource(R.drawable.stock_sort_normal);
                break;
            case VALUE_ASCEND:
                holder.priceSortIcon.setImageResource(R.drawable.stock_sort_up);
                holder.changeSortIcon.setImageResource(R.drawable.stock_sort_normal);
                break;
            case VALUE_DESCEND:
                holder.priceSortIcon.setImageResource(R.drawable.stock_sort_down);
                holder.changeSortIcon.setImageResource(R.drawable.stock_sort_normal);
                break;
            case RATIO_ASCEND:
                holder.priceSortIcon.setImageResource(R.drawable.stock_sort_normal);
                holder.changeSortIcon.setImageResource(R.drawable.stock_sort_up);
                break;
            case RATIO_DESCEND:
                holder.priceSortIcon.setImageResource(R.drawable.stock_sort_normal);
                holder.changeSortIcon.setImageResource(R.drawable.stock_sort_down);
                break;
            default:
                holder.priceSortIcon.setImageResource(R.drawable.stock_sort_normal);
                holder.changeSortIcon.setImageResource(R.drawable.stock_sort_normal);
                break;
        }
    }

    private int compareValues(double a, double b, boolean desc) {
        // With desc true larger values sort later, with false earlier. If either value is NaN both
        // tests fail and the pair counts as equal.
        if (a > b) {
            return desc ? 1 : -1;
        } else if (a < b) {
            return desc ? -1 : 1;
        }
        return 0;
    }

    private void bindStockItem(final StockItemHolder holder, final StockItem stock) {
        if (stock == null) return;

        Resources res = HipuApplication.getInstanceApplication().getResources();
        // A halted stock shows the halt label and "-" for price instead of quote numbers.
        if (stock.halted) {
            holder.changeView.setText(res.getString(R.string.optional_stock_halt));
            holder.changeView.setBackgroundDrawable(res.getDrawable(R.drawable.optional_stock_halt_bg));
            holder.priceView.setText("-");
            holder.changeView.setTextSize(FontScaleUtil.unscaleFont(14.0F));
        } else {
            if (displayMode == DisplayMode.RATIO) {
                holder.changeView.setText(formatRatio(stock.ratio));
            } else if (displayMode == DisplayMode.RATE) {
                holder.changeView.setText(formatRate(stock.rate));
            } else {
                holder.changeView.setText(formatValue(stock.totalValue));
            }
            // Up or down background follows the sign of ratio whatever the change column shows, so
            // zero counts as up.
            if (stock.ratio >= 0) {
                holder.changeView.setBackgroundDrawable(res.getDrawable(R.drawable.optional_stock_up_bg));
            } else {
                holder.changeView.setBackgroundDrawable(res.getDrawable(R.drawable.optional_stock_down_bg));
            }
            holder.priceView.setText(formatVolume(stock.price));
            // Longer texts get a smaller font so the badge fits: "+12.34%" is 7 characters and
            // stays 14, "+123.45%" is 8 and gets 12, 9 characters get 11.
            int count = holder.changeView.getText().toString().length();
            if (count == 9)
                holder.changeView.setTextSize(FontScaleUtil.unscaleFont(11.0F));
            else if (count == 8)
                holder.changeView.setTextSize(FontScaleUtil.unscaleFont(12.0F));
            else
                holder.changeView.setTextSize(FontScaleUtil.unscaleFont(14.0F));
        }
        holder.changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the change value cycles RATIO, RATE, TOTAL_VALUE, then resets to
                // unsorted, since a ratio sort is tied to the column being shown.
                if (displayMode == DisplayMode.RATIO) {
                    setDisplayMode(DisplayMode.RATE);
                } else if (displayMode == DisplayMode.RATE) {
                    setDisplayMode(DisplayMode.TOTAL_VALUE);
                } else {
                    setDisplayMode(DisplayMode.RATIO);
                }
                setSortMode(SortMode.NORMAL);
                sortItems(rawItems, sortMode);
                refreshItems();
            }
        });
        holder.nameView.setText(stock.name);
        holder.codeView.setText(stock.code);
        Drawable left = StockBinder.getMarketIcon(stock.market);
        if (left != null)
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (this) {
                    // getAdapterPosition returns -1 when the row is no longer in the adapter, so a
                    // tap on a row being removed is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != -1) {
                        selectedItems.add(stock);
                        removeAt(pos);
                        refreshItems();
                    }
                }
            }
        });

        int margin = res.getDimensionPixelSize(R.dimen.optional_stock_horizon_margin);
        int left_margin = margin;
        // In edit mode the delete button shows and the left padding widens to make room for it.
        if (editMode == EditMode.EDIT) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            left_margin = res.getDimensionPixelSize(R.dimen.optional_stock_left_long_margin);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.contentLayout.setPadding(left_margin, 0, margin, 0);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stock page only in NORMAL; taps during EDIT or INVISIBLE do nothing.
                if (editMode == EditMode.NORMAL) {
                    UserActionReporter.
                            reportPageEntity(17, 74, null, stock.channel);
                    openStock(context, stock.channel, true);
                }
            }
        });
    }

    private void bindDivider(int type, DividerHolder holder) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Type 5 gets the divider dimension as its height; any other type gets 1 pixel.
        if (type == 5) {
            Resources res = HipuApplication.getInstanceApplication().getResources();
            int dp = res.getDimensionPixelOffset(R.dimen.optional_stock_divider_height);
            params.height = dp;
        } else {
            params.height = 1;
        }
        holder.itemView.setLayoutParams(params);
    }

    private void collapseEdit() {
        // Returns to NORMAL without sending pending deletions and without restarting polling.
        synchronized (this) {
            setEditMode(EditMode.NORMAL);
            refreshItems();
        }
    }

    public void onSearchText(String text) {
    }

    @Override
    public void onShow() {
        // Polling follows visibility: resumed on show, paused on hide.
        startPolling();
        resumed = true;
    }

    @Override
    public void onHide() {
        stopPolling();
    }

    private boolean destroyed;

    @Override
    public void onLoadStart() {
        // Set before stopping so a PollTask or request callback already running bails out instead
        // of posting again or touching views.
        destroyed = true;
        stopPolling();
        ChannelManager.getInstance().removeGroupListener(this);
    }

    @Override
    public void onRelease() {
        collapseEdit();
    }

    private void startPolling() {
        if (!polling) {
            // The default Handler binds to the calling thread's Looper, so this must run on a
            // thread with one; post runs the first request right away.
            handler = new Handler();
            pollTask = new PollTask();
            handler.post(pollTask);
            polling = true;
        }
    }

    private void stopPolling() {
        if (polling) {
            // Only future runs are cancelled; a quote request already sent still answers and is
            // checked only against destroyed.
            handler.removeCallbacks(pollTask);
            polling = false;
        }
    }

    private void requestQuotes() {
        List<StockItem> items = new ArrayList<>();
        // No stock rows means no request at all.
        items.addAll(getStockItems());
        if (items.size() == 0) {
            return;
        }
        QuoteTask task = new QuoteTask(buildQuoteRequest(items), new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (destroyed)
                    return;
                if (result instanceof QuoteTask) {
                    QuoteModels.QuoteResult qr = ((QuoteTask) result).getQuoteResult();
                    // Only a non-null result with code 0 is applied; any other outcome is silently
                    // ignored.
                    if (qr != null && qr.code == 0) {
                        applyQuotes(qr.response);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        task.dispatch();
    }

    private void loadNewsTitles(ArrayList<NewsItem> newsItems) {
        NewsSection newsSection = null;
        // Only the first NewsSection is used, and nothing is fetched when it has no newsUrl.
        for (NewsItem item : newsItems) {
            if (item instanceof NewsSection) {
                newsSection = (NewsSection) item;
                break;
            }
        }
        if (newsSection == null)
            return;

        if (TextUtils.isEmpty(newsSection.newsUrl))
            return;

        final NewsSection section = newsSection;
        NewsTask task = new NewsTask(newsSection.newsUrl, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                if (destroyed)
                    return;
                if (result instanceof NewsTask) {
                    String json = ((NewsTask) result).getText();
                    if (json == null) {
                        return;
                    }
                    try {
                        JSONArray titleArr = NBSJSONObjectInstrumentation.init(json).optJSONArray("newsinfo");
                        if (titleArr == null)
                            return;
                        // Clearing happens only after a "newsinfo" array is found, so a response
                        // without one leaves the old titles.
                        section.newsTitles.clear();
                        // keep at most the first three titles
                        for (int i = 0; i < titleArr.length(); i++) {
                            JSONObject title = titleArr.optJSONObject(i);
                            if (title != null) {
                                section.newsTitles.add(title.optString("title"));
                                // section.newsTitles is normally the list addNewsSection took from
                                // this field, so this keeps both pointing at the same object.
                                newsTitles = section.newsTitles;
                            }
                            // The limit counts array positions, not added titles, so [title, null,
                            // title] yields two titles.
                            if (i == 2)
                                break;
                        }
                        // A full rebind is used rather than the diff, since the titles live inside
                        // the section object and not in the entry list.
                        if (section.newsTitles.size() > 0)
                            notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        task.dispatch();
    }

    private QuoteModels.QuoteRequest buildQuoteRequest(List<StockItem> items) {
        QuoteModels.QuoteRequest request = new QuoteModels.QuoteRequest();
        // One request item per stock, in row order; a null list leaves items unset.
        if (items != null) {
            request.items = new QuoteModels.QuoteRequestItem[items.size()];
            int i = 0;
            for (StockItem item : items) {
                QuoteModels.QuoteRequestItem requestItem = new QuoteModels.QuoteRequestItem();
                requestItem.type = StockBinder.getTypeCode(item.stockType);
                requestItem.code = item.code;
                requestItem.market = StockBinder.getMarketCode(item.market);
                request.items[i++] = requestItem;
            }
        }
        return request;
    }

    /**
     * Which number the change column shows; tapping a stock's change value moves through these in
     * order.
     */
    public enum DisplayMode {
        RATIO, RATE, TOTAL_VALUE
    }

    /**
     * INVISIBLE is used when there are no stocks and hides the header controls; EDIT shows delete
     * buttons and pauses quote updates.
     */
    public enum EditMode {
        EDIT, NORMAL, INVISIBLE
    }

    /**
     * ASCEND places smaller values first and DESCEND larger ones first; the RATIO modes sort on
     * the column the display mode picks.
     */
    public enum SortMode {
        NORMAL, VALUE_ASCEND, VALUE_DESCEND, RATIO_ASCEND, RATIO_DESCEND
    }

    // Refreshes quotes every six seconds until the adapter is destroyed.
    class PollTask implements Runnable {

        @Override
        public void run() {
            // Once destroyed the task returns without reposting, ending the loop.
            if (destroyed)
                return;
            // Removing any pending copy first keeps a single scheduled run even if this task was
            // also posted some other way.
            handler.removeCallbacks(pollTask);
            requestQuotes();
            handler.postDelayed(pollTask, 1000 * 6);
        }
    }

}
