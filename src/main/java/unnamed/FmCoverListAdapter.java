/*
 * Binds AudioArticle entries from the inherited items list into FmViewHolder rows. The base class
 * calls createViewHolder and bindViewHolder, which hand off to createHolder and bindFmHolder so a
 * subclass can change the holder type or the binding. Each row gets the cover, title, summary,
 * update time and price of its article, and only the first row hides its top separator.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class FmCoverListAdapter extends ArrayListAdapter {

    /**
     * Held only by clear() in this class.
     */
    private final Object lock2 = new Object();

    @Override
    protected void bindViewHolder(ArrayListViewHolder holder, final int position) {
        // The cast holds because createHolder always builds an FmViewHolder.
        bindFmHolder((FmViewHolder) holder, position);
    }

    @Override
    protected ArrayListViewHolder createViewHolder(View view, int itemViewType) {
        return createHolder(view, itemViewType);
    }

    public FmCoverListAdapter(final Context context, int rid) {
        super(context, rid);
    }

    protected FmViewHolder createHolder(View view, int itemViewType) {
        return new FmViewHolder(view);
    }


    protected void bindFmHolder(FmViewHolder holder, final int position) {
        AudioArticle data = (AudioArticle) items.get(position);
        holder.cover.setmScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.cover.setCustomizedImageSize(180, 240);
        // URLs starting with "http:" pass true as the third argument; every other URL, including
        // "https:" ones, passes false. imageUrl must be non-null here.
        if (data.imageUrl.startsWith("http:")) {
            holder.cover.setImageUrl(data.imageUrl, 5, true);
        } else {
            holder.cover.setImageUrl(data.imageUrl, 5, false);
        }
        holder.title.setText(data.title);
        holder.brief.setText(data.summary);
        holder.purchaseDate.setText(data.updateTime);
        holder.purchaseRecord.setText(data.price);
        // Position 0 hides the line above the first row; every later row shows it, which also
        // resets recycled holders.
        if (position == 0) {
            holder.separatorTop.setVisibility(View.GONE);
        } else {
            holder.separatorTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends in list order, then sends one notifyDataSetChanged for the whole batch.
     */
    public void addItems(List<AudioArticle> list) {
        for (AudioArticle e : list) {
            this.items.add(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (lock2) {
            items.clear();
        }
    }
}
