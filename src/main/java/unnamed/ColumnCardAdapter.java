/*
 * Feeds a RecyclerView with column cards, binding each ChargeAudioItem into a ColumnViewHolder
 * built from the column card layout and given the NewsListHost from the constructor. Every
 * position reports the REGULAR type, so only that branch of onCreateViewHolder is reached.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

import java.util.ArrayList;

public class ColumnCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private ArrayList<ChargeAudioItem> items = new ArrayList<ChargeAudioItem>();
    private NewsListHost host;

    public ColumnCardAdapter(Context context, NewsListHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Clears the current list, then uses a non-null argument as is without copying; a null
     * argument leaves the adapter empty. No notify call is made, so the caller must refresh the
     * view.
     */
    public void setItems(ArrayList<ChargeAudioItem> arrayList){
        if(items!=null){
            items.clear();
        }
        if(arrayList!=null){
            items = arrayList;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The int is the ordinal from getItemViewType, used as an index into the cached enum
        // array.
        ViewType type = ViewType.VALUES[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;

        switch (type) {
            case PLACE_HOLDER:
                holder = new BaseVideoViewHolder(parent.getContext());
                break;
            case REGULAR:
            default:
                View v;
                if (ThemeManager.getInstance().isNightMode()) {
                    v = inflater.inflate(R.layout.column_item_card, parent, false);
                } else {
                    v = inflater.inflate(R.layout.column_item_card, parent, false);
                }
                holder = new ColumnViewHolder(v, host);

                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ColumnViewHolder itemHolder = (ColumnViewHolder)viewHolder;
        itemHolder.bind(items.get(position));
    }


    @Override
    public int getItemViewType(int position) {
        ViewType type;
        // Always REGULAR (ordinal 0), which keeps the ColumnViewHolder cast in onBindViewHolder
        // valid.
        type = ViewType.REGULAR;
        return type.ordinal();
    }

    enum ViewType {
        REGULAR,
        PLACE_HOLDER;
        public static final ViewType VALUES[] = values();
    }

}
