package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

import java.util.ArrayList;

/**
 * Horizontal RecyclerView adapter for app cards. getItemViewType always returns REGULAR, so every
 * holder is an AppCardViewHolder.
 */
public class HorizontalAppAdapter   extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private ArrayList<AppCard> items = new ArrayList<AppCard>();
    private NewsListHost host;

    public HorizontalAppAdapter(Context context,  NewsListHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * The old list is cleared unless it is passed again, and a null argument leaves that cleared list in place, so
     * null empties the adapter. A non-null list is used as is, not copied. No notify call is made,
     * so the caller must refresh the view.
     */
    public void setItems(ArrayList<AppCard> arrayList){
        if(arrayList != items){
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
        // The view type is an enum ordinal, so VALUES and getItemViewType must keep the same
        // order.
        ViewType type = ViewType.VALUES[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;

        switch (type) {
            case PLACE_HOLDER:
                holder = new BaseVideoViewHolder(parent.getContext());
                break;
            case REGULAR:
            default:
                View v = inflater.inflate(R.layout.app_item_in_recommended_horizontal, parent, false);
                holder = new AppCardViewHolder(context, v, host);

                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // This cast works only because every position is REGULAR. Returning PLACE_HOLDER would
        // make it throw.
        AppCardViewHolder itemHolder = (AppCardViewHolder)viewHolder;
        itemHolder.bind(items.get(position));
    }


    @Override
    public int getItemViewType(int position) {
        ViewType type;
        type = ViewType.REGULAR;
        return type.ordinal();
    }

    enum ViewType {
        REGULAR,
        PLACE_HOLDER;
        public static final ViewType VALUES[] = values();
    }

}
