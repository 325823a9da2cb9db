/*
 * Feeds a RecyclerView of search suggestions, showing each ChannelInfo2 as a plain channel row or
 * as a stock row, chosen by ChannelInfo2.isStockChannel. setData replaces the list, tells the
 * owning search activity to resume its hint scrolling, clears the shared stock booking flag and
 * rebinds everything. Stock rows are registered with the default EventBus while attached to the
 * window. They are unregistered on window detach or when the adapter leaves its RecyclerView, so
 * booking events reach only holders that may be on screen.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;
import com.wellatro.news.ui.search.SearchChannelActivity;
import com.wellatro.news.ui.stock.SearchStockChannelActivity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ChannelHintAdapter extends RecyclerView.Adapter {

    private Context context;

    private String keyword;

    /**
     * The adapter's own list: setData clears and refills it, so later changes to the caller's list
     * do not show up here.
     */
    private List<ChannelInfo2> items = new LinkedList<>();
    private LayoutInflater inflater;
    /**
     * Every holder that has been bound, kept so onDetachedFromRecyclerView can reach stock holders
     * that are still registered.
     */
    private Set<RecyclerView.ViewHolder> viewHolders = new HashSet<>(20);

    public void setData(LinkedList<ChannelInfo2> items, String keyword) {
        this.keyword = keyword;
        this.items.clear();
        this.items.addAll(items);
        // Only the two search activities have resumeHintScroll; any other context skips this step.
        if (context instanceof SearchChannelActivity) {
            ((SearchChannelActivity) context).resumeHintScroll();
        } else if (context instanceof SearchStockChannelActivity) {
            ((SearchStockChannelActivity) context).resumeHintScroll();
        }
        // Static flag shared by all stock rows, cleared so a pending add from the old list does
        // not block add taps on the new one.
        StockHintViewHolder.resetBookingState();
        notifyDataSetChanged();
    }

    public ChannelHintAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case CHANNEL:
                View view = inflater.inflate(R.layout.search_hint_list_item_new, parent, false);
                holder = new ChannelHintViewHolder(view, context);
                break;
            case STOCK_CHANNEL:
                view = inflater.inflate(R.layout.stock_hint_list_item, parent, false);
                holder = new StockHintViewHolder(view, context);
                break;
            default:
                holder = new PlaceHolderViewHolder(parent.getContext());
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recorded here because onDetachedFromRecyclerView walks this set; being a Set, a rebound
        // holder is not stored twice.
        viewHolders.add(holder);
        ChannelInfo2 channel = getItem(position);
        switch (getItemViewType(position)) {
            case CHANNEL:
                ((ChannelHintViewHolder) holder).bind(channel, position, keyword);
                break;
            case STOCK_CHANNEL:
                ((StockHintViewHolder) holder).bind(channel, position, keyword);
                break;
            default:
        }
    }

    /**
     * View types returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on
     * the same values, so a new type needs a case in all three.
     */
    private static final int CHANNEL = 0x1;
    private static final int STOCK_CHANNEL = 0x2;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id comes from ChannelInfo2.hashCode, so two items with equal hashes share an id.
        return getItem(position).hashCode();
    }

    public final ChannelInfo2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return ChannelInfo2.isStockChannel(getItem(position)) ? STOCK_CHANNEL :
                CHANNEL;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The isRegistered check avoids registering a holder twice, which EventBus rejects with an
        // exception.
        if (holder instanceof StockHintViewHolder && !EventBus.getDefault().isRegistered(holder)) {
            EventBus.getDefault().register(holder);
        }
        super.onViewAttachedToWindow(holder);
    }

    private void unregisterHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof StockHintViewHolder && EventBus.getDefault().isRegistered(holder)) {
            EventBus.getDefault().unregister(holder);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Sweeps every bound holder; unregisterHolder removes stock holders still on the bus and
        // ignores the rest.
        for (RecyclerView.ViewHolder holder : viewHolders) {
            unregisterHolder(holder);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        unregisterHolder(holder);
        super.onViewDetachedFromWindow(holder);
    }
}
