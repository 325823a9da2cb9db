/*
 * Base for fragments that show a selectable list with one action button that tracks whether
 * anything is selected. The nested SelectableAdapter keeps the full item list and the
 * selectedItems list. Its selection listener adds or removes an item, tells the owning fragment to
 * enable or disable the action button, and calls onSelectionChanged. The list's view tag acts as a
 * switch: selection changes are accepted only while markListEnabled has set it to "enable".
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.List;

public abstract class SelectableListFragment<T, VH extends BaseItemHolder<T>> extends ContentFragment implements BackInterceptor {

    protected View rootView;
    protected ChooseFragmentCallback hostActivity;
    protected RecyclerView recyclerView;
    protected TextView actionButton;
    protected SelectableAdapter<T, VH> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement ChooseFragmentCallback, or this cast throws
        // ClassCastException.
        this.hostActivity = (ChooseFragmentCallback) getActivity();
    }


    protected abstract void adjustToolbarPadding();



    public void disableAction() {
        actionButton.setEnabled(false);
        actionButton.setBackgroundResource(R.drawable.focused_disable_button);
    }

    public void markListDisabled() {
        // The adapter's selection listener checks this tag; any value other than "enable"
        // (ignoring case) blocks selection.
        recyclerView.setTag("disable");
    }

    public void enableAction() {
        actionButton.setEnabled(true);
        actionButton.setBackgroundResource(R.drawable.selector_wellatro_hao_tutoral_btn);
    }

    public void markListEnabled() {
        recyclerView.setTag("enable");
    }

    /**
     * Empty hook that runs after each accepted selection change; subclasses override it to react.
     */
    public void onSelectionChanged() {

    }

    public static abstract class SelectableAdapter<T, VH extends BaseItemHolder<T>> extends RecyclerView.Adapter {

        public interface SelectionListener {
            void onItemSelected(boolean selected, int dataPos, int adapterPos);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            this.bindItem((VH) viewHolder, pos);
        }

        protected List<T> items;
        public List<T> selectedItems;
        protected RecyclerView recyclerView;
        protected SelectableListFragment owner;
        protected LayoutInflater inflater;

        public SelectableAdapter(SelectableListFragment owner, RecyclerView recyclerView, String type) {

            this.owner = owner;
            this.recyclerView = recyclerView;
            this.inflater = LayoutInflater.from(this.recyclerView.getContext());
            setLayoutKey(type);
        }

        public void bindItem(VH holder, int pos) {
            T t = items.get(pos);
            // Selection is decided by equals on T, so equal items share one selected state.
            holder.bindItem(t, selectedItems.contains(t), pos);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        protected SelectionListener selectionListener = new SelectionListener() {
            @Override
            public void onItemSelected(boolean checked, int dataPos, int adapterPos) {
                // selection changes are ignored while the list is tagged as disabled
                if (!"enable".equalsIgnoreCase((String) recyclerView.getTag())) {
                    // This branch is also reached when the tag is null, so selection stays off
                    // until markListEnabled has run.
                    return;
                }
                T t = items.get(dataPos);
                // The holder is found by adapter position, so its checked look is updated in place
                // without rebinding the row.
                VH holder = (VH) recyclerView.findViewHolderForAdapterPosition(adapterPos);
                holder.setSelected(checked);
                if (checked) {
                    // The contains checks turn a repeated event for the same state into a no-op:
                    // no duplicate entry is added and onSelectionChanged is not called again.
                    if (!selectedItems.contains(t)) {
                        selectedItems.add(t);
                        if (selectedItems.size() > 0) {
                            owner.enableAction();
                        }
                        owner.onSelectionChanged();
                    }
                } else {
                    if (selectedItems.contains(t)) {
                        selectedItems.remove(t);
                        // Only removing the last selected item disables the action button; going
                        // from two selected items to one leaves it enabled.
                        if (selectedItems.size() == 0) {
                            owner.disableAction();
                        }
                        owner.onSelectionChanged();
                    }
                }

            }
        };

        protected abstract void setLayoutKey(String type);

    }

}
