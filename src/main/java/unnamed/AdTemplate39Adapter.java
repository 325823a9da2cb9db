/*
 * Adapts one ad with several images into list items, one for each entry in ad.imageUrls. Each
 * holder is inflated from the item layout and bound with the card's tracker for this ad as its
 * click handler, plus the fixed width and height given to the constructor.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.ad.R;
import com.wellatro.ad.ui.feed.AdBaseCardView;

public class AdTemplate39Adapter extends RecyclerView.Adapter {

    private AdBaseCardView cardView;
    private AdView ad;
    private int width;
    private int height;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from inflateHolder; viewType is ignored there, so all
        // items share one layout.
        bindHolder((AdItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public AdTemplate39Adapter(AdBaseCardView cardView, AdView ad, int width, int height) {
        this.cardView = cardView;
        this.ad = ad;
        this.width = width;
        this.height = height;
    }

    public AdItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item itself; the parent is
        // still passed so layout params are built for it.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_ad_template_39_item, parent, false);
        return new AdItemViewHolder(convertView);
    }

    public void bindHolder(AdItemViewHolder holder, int position) {
        holder.bind(cardView.getTracker(ad), ad, position, width, height);
    }

    @Override
    public int getItemCount() {
        return ad.imageUrls.length;
    }


}
