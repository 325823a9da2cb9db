/*
 * Lets a RecyclerView show a list-style NewsListAdapter by calling its getView for both view
 * creation and binding. onCreateViewHolder has only a view type, so it searches the wrapped
 * adapter for the first position of that type and inflates a view from it. If no position matches,
 * it uses position 0. onBindViewHolder then runs getView again on the holder's view for the real
 * position. The refresh and remove methods notify both the wrapped adapter and this one.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private NewsListAdapter adapter;

    public RecyclerAdapterWrapper(NewsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int position=0;
        // The scan is linear in the item count. The position found only selects the layout,
        // because onBindViewHolder fills in the real data afterwards.
        for( int i=0;i<adapter.getCount();++i){
            int type = adapter.getItemViewType(i);
            if(viewType == type){
                position=i;
                break;
            }
        }
        View view = adapter.getView(position,null,parent);
        return new WrappedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View convertView = holder.itemView;
        if(convertView!=null){
            // The parent is passed as null because the view already exists and is only refilled
            // here.
            adapter.getView(position,convertView,null);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    static class WrappedViewHolder extends RecyclerView.ViewHolder{

        public WrappedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public void updateItem(final DataSource dataSource, int position, String docId, boolean commentsUpdated, boolean likeUpdated) {
        if (adapter != null) {
            // Passes docId in both id slots and fixed false/null values in the rest.
            adapter.bindData(dataSource,position, docId,docId,false,false,null,null);
        }
    }

    public void removeItem(String docId,DataSource dataSource) {
        if(dataSource!=null&&docId!=null) {

            // The index is taken from dataSource before the notifications, and notifyItemRemoved
            // uses it as given.
            int index = dataSource.indexOf(docId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            notifyItemRemoved(index);
        }
    }
}
