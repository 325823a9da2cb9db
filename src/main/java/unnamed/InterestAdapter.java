/*
 * Shows the static InterestData list as a grid of picture tiles, each with a title, a dimming
 * marker and a check icon while selected. A tap on a tile's picture flips that item's selection in
 * InterestData and redraws only that tile. It then posts an InterestSelectedEvent on the default
 * EventBus saying whether any item is still selected. InterestData.initItems must have filled the
 * list before the grid binds, because the item count is a fixed field and not the list size.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import org.greenrobot.eventbus.EventBus;

public class InterestAdapter extends RecyclerView.Adapter
{
    /**
     * Marker alpha for a selected tile (0.16); it is lower than the unselected 0.4, so a chosen
     * tile's marker is fainter.
     */
    private float selectedAlpha = 0.16f;
    private float unselectedAlpha = 0.4f;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Every holder comes from createItemViewHolder, so the cast to ItemViewHolder holds.
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        bindItem(itemViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_splash_item_content, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItem(final ItemViewHolder holder, int pos )
    {
        // Reads the shared static list by adapter position; if the list has not been filled, this
        // throws IndexOutOfBoundsException.
        InterestItem item = InterestData.items.get(pos);

        holder.titleText.setText(item.getTitle());
        holder.backgroundImage.setImageUrl(item.getImageUrl(), 4, false);
        holder.selectedIcon.setImageResource(R.drawable.new_splash_selected);

        // Both branches set alpha and visibility because a recycled holder still shows the state
        // of the tile it displayed before.
        if (item.isSelected())
        {
            holder.marker.setAlpha(selectedAlpha);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.marker.setAlpha(unselectedAlpha);
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.backgroundImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Reads the position at click time instead of pos, since the holder may have been
                // rebound or moved after this listener was set.
                int position = holder.getAdapterPosition();
                InterestData.toggleItem(position);
                notifyItemChanged(position);
                // The event reports whether any item at all is selected after the toggle. For
                // example, deselecting the only chosen tile posts selected=false, while
                // deselecting one of two chosen tiles posts selected=true.
                if (InterestData.hasSelected())
                {
                    InterestSelectedEvent event = new InterestSelectedEvent();
                    event.selected = true;
                    EventBus.getDefault().post(event);
                }
                else
                {
                    InterestSelectedEvent event = new InterestSelectedEvent();
                    event.selected = false;
                    EventBus.getDefault().post(event);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        holder.plusButton.setImageResource(R.drawable.new_splash_plus);
    }

    @Override
    public int getItemCount()
    {
        // Returns the fixed count of 16 from InterestData, not items.size(). The list must hold at
        // least that many items or bindItem fails.
        return InterestData.itemCount;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        YdNetworkImageView backgroundImage;
        TextView titleText;
        ImageView marker;
        ImageView selectedIcon;
        ImageView plusButton;

        /**
         * Sizes the cell and sets its margins through GridCellUtils with 3 before it looks up the
         * child views once for reuse in bindItem.
         */
        public ItemViewHolder(View itemView)
        {
            super(itemView);
            GridCellUtils.adjustItemSize(itemView, 3);
            GridCellUtils.adjustItemMargin(itemView, 3);
            backgroundImage = (YdNetworkImageView) itemView.findViewById(R.id.image_item_bg);
            titleText = (TextView) itemView.findViewById(R.id.fg_text_view);
            marker = (ImageView) itemView.findViewById(R.id.marker);
            selectedIcon = (ImageView) itemView.findViewById(R.id.image_item_selected);
            plusButton = (ImageView) itemView.findViewById(R.id.img_button_plus);
        }
    }
}
