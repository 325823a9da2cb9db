/*
 * RecyclerView adapter that shows recommended channels as image banners built from NavigationItem
 * entries and passes banner clicks on to an OnItemClickListener. Every position reports the
 * REGULAR type, so createItem inflates the banner layout into an ImageBannerHolder that uses this
 * adapter as its click listener. bindItem then gives that holder the item at its position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

import java.util.ArrayList;

public class RecommendedChannelAdapter extends RecyclerView.Adapter
        implements ImageBannerHolder.BannerClickListener {

    private ArrayList<NavigationItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageBannerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    enum ViewType {
        REGULAR, //
        PLACE_HOLDER;
        /**
         * Maps a view-type int back to the enum in createItem; an int outside its range throws.
         */
        public static final ViewType[] VALUES = values();
    }

    public RecommendedChannelAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.REGULAR.ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ImageBannerHolder createItem(ViewGroup parent, int viewType) {
        ImageBannerHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewType vt = ViewType.VALUES[viewType];
        switch (vt) {
            case REGULAR:
                View v = inflater.inflate(R.layout.item_recommended_chn_with_img, parent, false);
                holder = new ImageBannerHolder(v , this);
                break;
            default:
                holder = new ImageBannerHolder(parent.getContext());
        }

        return holder;
    }

    public void bindItem(ImageBannerHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * Starts from a new empty list, so a null argument leaves the adapter empty without touching
     * the earlier list; otherwise the given list object is kept, not copied. Callers must notify
     * the adapter afterwards.
     */
    public void setItems(ArrayList<NavigationItem> list){
        items = new ArrayList<>();
        if (list!=null) {
            items = list;
        }
    }

    @Override
    public void onItemClick(NavigationItem item) {
        // Clicks are dropped when no listener was given.
        if (listener!=null) {
            listener.onItemClick(item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(NavigationItem navigationItem);
    }
}
