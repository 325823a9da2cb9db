/*
 * Holds one category cell: bindItem shows the name, remembers the position and applies the
 * selection style, and a click asks the shared SelectionListener to flip the stored selection.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class CategoryViewHolder extends BaseItemHolder<Category> {
    private TextView nameView;
    /**
     * Last state passed to setSelected; a click requests its opposite.
     */
    private boolean selected;
    private int position;
    private SelectableListFragment.SelectableAdapter.SelectionListener listener;
    private Context context;

    public CategoryViewHolder(View view, SelectableListFragment.SelectableAdapter.SelectionListener listener) {
        super(view);
        context = view.getContext();
        this.listener = listener;
        nameView = (TextView) view.findViewById(R.id.category_name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Sends the toggled state, the position saved by bindItem and the live adapter
                // position, which can differ after the list changes or be NO_POSITION.
                CategoryViewHolder.this.listener.onItemSelected(
                        !selected, position, getAdapterPosition());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void bindItem(Category dataItem, boolean selected, int adapterPosition) {
        nameView.setText(dataItem.getName());
        this.position = adapterPosition;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        context.getResources();
        // Unselected cells pick day or night text color and background from the theme; selected
        // cells use one drawable and color in both modes.
        if (!selected) {
            if (ThemeManager.getInstance().isNightMode()) {
                nameView.setTextColor(itemView.getResources().getColor(
                        R.color.yidianhao_category_name_nt));
                nameView.setBackgroundResource(R.drawable.category_item_unselected_bg_nt);
            } else {
                nameView.setTextColor(itemView.getResources().getColor(
                        R.color.yidianhao_category_name));
                nameView.setBackgroundResource(R.drawable.category_item_unselected_bg);
            }
        } else {
            nameView.setBackgroundResource(R.drawable.category_item_selected_bg);
            nameView.setTextColor(itemView.getResources().getColor(
                    R.color.yidianhao_category_name_selected));
        }
    }
}
