/*
 * Drives a followed-channels list: two fixed header rows (an entrances row and a title row) come
 * first, followed by either the followed items or a single empty-list prompt. A host calls
 * setDataSource and then updateData, which copies the source's list into the shared items list
 * only when it differs. The item count, view-type and bind methods read that list under its lock.
 * The adapter is also the callback object for its view holders, so every click lands in one of its
 * handlers, which opens a screen and then sends a report.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.app.APPManageActivity;
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.navibar.MyFollowedItemRecyclerView;
import com.wellatro.news.ui.novel.BookShelfActivity;
import com.wellatro.news.ui.yidianhao.tutorial.WellaTroHaoTutorialActivity;

import java.util.ArrayList;
import java.util.Date;

public class FollowedWeMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ChannelMoreViewHolder.OnMoreClickListener,
        FollowedEntrancesViewHolder.EntrancesCallback,
        FollowedItemViewHolder.FollowedItemCallback {

    private static String logTag = FollowedWeMediaAdapter
            .class.getSimpleName();

    /**
     * Positions 0 and 1 are the header rows, so every mapping from a position to an item index
     * subtracts this value.
     */
    private static int headerCount = 2;

    private boolean clickDisabled = false;
    private FollowedWeMediaFragment.ActionListener listener;


    public FollowedWeMediaAdapter(MyFollowedItemRecyclerView parentView) {
        mContext = parentView.getContext();
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDataSource(DataSource dataSource) {
        this.mDataSource = dataSource;
        // Clearing under the lock keeps a concurrent updateData or bind from seeing half-cleared
        // state. The next updateData repopulates the list.
        synchronized (items) {
            items.clear();
        }
    }

    public void setListener(FollowedWeMediaFragment.ActionListener l) {
        listener = l;
    }

    /**
     * An empty list still shows one prompt row, so an empty list gives 0 + 1 + 2 = 3 rows and five
     * items give 7.
     */
    @Override
    public int getItemCount() {
        int size;
        synchronized (items) {
            size = items.size();
        }
        if (size == 0) {
            size++;
        }
        return size + headerCount;
    }

    final public static int TYPE_BLANK = 0;
    final public static int TYPE_MINE = 3;
    final public static int TYPE_MORE = 1;
    final public static int TYPE_LOADING = 4;
    final public static int TYPE_CHANNEL_ENTRANCES = 5;
    final public static int TYPE_CHANNEL_MORE = 6;


    /**
     * From position 2 on, every row is TYPE_MORE when the list is empty (the single prompt row)
     * and TYPE_MINE otherwise; the two size checks cover every size, so rows here never fall back
     * to TYPE_BLANK.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = TYPE_BLANK;
        synchronized (items) {
            if (position == 0) {
                ret = TYPE_CHANNEL_ENTRANCES;
            } else if (position == 1) {
                //more title
                ret = TYPE_CHANNEL_MORE;
            } else if (items.size() == 0) {
                ret = TYPE_MORE;

            } else if (items.size() > 0) {
                ret = TYPE_MINE;
            }
        }
        return ret;
    }

    /**
     * Each view type inflates its own layout; the entrances, title and followed-item holders
     * receive this adapter as their callback object. Any other type, including TYPE_BLANK, gets a
     * placeholder holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case TYPE_MORE: {
                View view = mInflater.inflate(R.layout.yidianhao_empty_more_new, parent, false);
                vh = new EmptyMoreViewHolder(view, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        openTutorial();
                        reportTutorialClick();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            break;
            case TYPE_MINE: {
                View view = mInflater.inflate(R.layout.followed_yidianhao_item_new, parent, false);
                vh = new FollowedItemViewHolder(view, this);
            }
            break;
            case TYPE_LOADING: {
                View view = mInflater.inflate(R.layout.yidianhao_loading, parent, false);
                vh = new FollowedLoadingViewHolder(view);
            }
            break;
            case TYPE_CHANNEL_ENTRANCES: {
                View view = mInflater.inflate(R.layout.followed_item_entrances, parent, false);
                vh = new FollowedEntrancesViewHolder(view, this);
            }
            break;
            case TYPE_CHANNEL_MORE: {
                View view = mInflater.inflate(R.layout.followed_yidianhao_title, parent, false);
                vh = new ChannelMoreViewHolder(view, this);
            }
            break;
            default: {
                vh = new PlaceHolderViewHolder(parent.getContext());
            }
        }

        return vh;

    }

    /**
     * Only positions 2 and above that fall inside the list map to an item, at index position - 2.
     * On an empty list, position 2 maps to no item, so the prompt row is left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsItem newsItem = null;
        synchronized (items) {
            if (position > headerCount - 1 && (position - headerCount) < items.size()) {
                newsItem = items.get(position - headerCount);
            }
        }
        if (holder instanceof FollowedItemViewHolder && newsItem != null) {
            ((FollowedItemViewHolder) holder).bindData(newsItem, position - headerCount);
        }
        // The title row is given the current item count so it can set the visibility of its more
        // control.
        if (holder instanceof ChannelMoreViewHolder) {
            ((ChannelMoreViewHolder) holder).updateMoreVisibility(items.size());
        }

    }

    /**
     * Returns true only when the list was replaced. With no data source set, or when isSameList
     * reports a match, items is left untouched and false is returned.
     */
    public boolean updateData() {
        boolean dataChanged = false;
        if (mDataSource != null) {
            synchronized (items) {
                // The comparison and the refill run under the items lock, so locked readers such
                // as getItemCount never see a half-replaced list.
                ArrayList<NewsItem> newsList = mDataSource.getNewsList();
                if (isSameList(newsList, items)) {
                    dataChanged = false;
                    LogUtils.e2(logTag, "updateData()==false");
                } else {
                    items.clear();
                    // addAll copies the references into items, so later changes to the source's
                    // list only show after the next updateData.
                    items.addAll(newsList);
                    dataChanged = true;
                    LogUtils.e2(logTag, "updateData()==true  And newsList.size()==" + items.size());
                }
            }
        } else {
            LogUtils.d2(logTag, "updateData()==false");
        }
        return dataChanged;
    }


    private void openTutorial() {
        WellaTroHaoTutorialActivity.launchActivity(mContext);
    }

    private DataSource mDataSource;


    /**
     * Shared state guarded by synchronizing on the list itself; the shown code only clears and
     * refills it, so the same object stays the lock.
     */
    private ArrayList<NewsItem> items = new ArrayList<>();

    // contexts
    private LayoutInflater mInflater;
    private Context mContext;


    /**
     * Ignored while clickDisabled is set or when the item is not a WeMediaItem. If the channel's
     * share URL comes back empty, no page opens and nothing is reported.
     */
    @Override
    public void onWeMediaClick(NewsItem item, int position) {
        if (!clickDisabled) {
            if (item instanceof WeMediaItem) {
                WeMediaItem weMediaItem = (WeMediaItem) item;
                String url = ChannelCacheUtils.buildChannelShareUrl(weMediaItem.channel);
                if (!TextUtils.isEmpty(url)) {
                    HipuWebViewActivity.launchActivity(mContext, url,
                            "transparent", "", null, null);
                    reportWeMediaClick(weMediaItem, position);
                }
            }
        }
    }


    /**
     * Lists match when both are empty, or when they are the same size and every pair at the same
     * index is non-null with equal timestamps parsed from their date strings. A date that fails to
     * parse counts as 0. For example, two two-entry lists with identical dates return true, while
     * a null entry or one differing time breaks out and leaves false. As a side effect, each
     * compared item's timestamp field is overwritten.
     */
    private static boolean isSameList(ArrayList<NewsItem> t1, ArrayList<NewsItem> t2) {
        boolean same = false;
        if (t1.size() == 0 && t2.size() == 0) {
            same = true;
        } else if ((t1.size() == t2.size())) {
            for (int i = 0; i < t1.size(); i++) {
                // Every entry must be a WeMediaItem; any other NewsItem type would fail these
                // casts.
                WeMediaItem item1 = (WeMediaItem) t1.get(i);
                WeMediaItem item2 = (WeMediaItem) t2.get(i);
                if (item1 != null && item2 != null) {
                    Date date1 = TimeFormatter.parseDate(item1.date);
                    if (date1 == null) {
                        item1.timestamp = 0;
                    } else {
                        item1.timestamp = date1.getTime();
                    }
                    Date date2 = TimeFormatter.parseDate(item2.date);
                    if (date2 == null) {
                        item2.timestamp = 0;
                    } else {
                        item2.timestamp = date2.getTime();
                    }
                    if (item1.timestamp != item2.timestamp)

                    {
                        break;
                    }
                } else {
                    break;
                }
                // same becomes true only when the loop reaches the last index without breaking.
                if (i == t1.size() - 1) {
                    same = true;
                }
            }
        }
        return same;
    }


    /**
     * Each report sends a user action with fixed codes through UserActionReporter, then logs a
     * named event with ReportTracker; each click handler calls its report after launching its
     * screen.
     */
    private void reportWeMediaClick(WeMediaItem item, int position) {
        new UserActionReporter.ActionSender(300)
                .setPage(86)
                .setChannelFromId(item.channel.fromId)
                .setChannelId(item.channel.channelId)
                .setChannelName(item.channel.name)
                .send();
        ReportTracker.onEvent(mContext, "ClickWeMediaChannelEvent");
    }

    private void reportTutorialClick() {
        new UserActionReporter.ActionSender(801)
                .setPage(86)
                .setCard(705)
                .send();
        ReportTracker.onEvent(mContext, "ClickTutorialEvent");
    }

    private void reportAppEntranceClick() {
        new UserActionReporter.ActionSender(801)
                .setPage(86)
                .setCard(707)
                .send();
        ReportTracker.onEvent(mContext, "ClickAppEntranceEvent");
    }

    private void reportStockEntranceClick() {
        new UserActionReporter.ActionSender(801)
                .setPage(86)
                .setCard(711)
                .send();
        ReportTracker.onEvent(mContext, "ClickMyStockEntranceEvent");
    }

    private void reportBooksEntranceClick() {
        new UserActionReporter.ActionSender(801)
                .setPage(86)
                .setCard(712)
                .send();
        ReportTracker.onEvent(mContext, "ClickBooksEntranceEvent");
    }

    private void reportCreateWeMediaClick() {
        new UserActionReporter.ActionSender(501)
                .setPage(86)
                .setCard(63)
                .send();
        ReportTracker.onEvent(mContext, "ClickCreateMoreWellatroHaoEvent");
    }

    /**
     * Builds a ChannelGroup in place rather than loading one, using groupKeyY as both the group id
     * and the from id with the "group_fake" type, and opens the preview screen for it.
     */
    @Override
    public void onMyStockClick() {
        ChannelGroup g = new ChannelGroup();
        g.groupId = ChannelGroup.groupKeyY;
        g.fromId = ChannelGroup.groupKeyY;
        g.groupType = "group_fake";
        g.name = "示例股票";
        g.type = "group";
        AppPreviewActivity.launchActivity(mContext, g);
        reportStockEntranceClick();
    }

    @Override
    public void onAppEntryClick() {
        APPManageActivity.launchActivity(mContext);
        reportAppEntranceClick();
    }

    @Override
    public void onBooksClick() {
        // The bookshelf is started with a plain explicit intent on the adapter's context, which is
        // taken from the parent view.
        mContext.startActivity(new Intent(mContext, BookShelfActivity.class));
        reportBooksEntranceClick();
    }

    @Override
    public void onMoreClick() {
        // Opens a fixed web page in the "top" style with a fixed title, then reports the click.
        HipuWebViewActivity.launchActivity(mContext, "http://m.news.example/mp/discover",
                "top", "示例号", null, null);
        reportCreateWeMediaClick();
    }
}
