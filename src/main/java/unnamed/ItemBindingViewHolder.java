/*
 * Triggers a comment fetch when a JokeItem not equal to the previously bound item is bound;
 * repeated binds of an equal item do nothing.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemBindingViewHolder extends RecyclerView.ViewHolder {
	private NewsItem boundItem;

	public ItemBindingViewHolder(View itemView) {
		super(itemView);
	}

	public void bindItem(NewsItem item, CommentAdapter commentAdapter) {
		if (item == null || item.equals(boundItem)) return;
		boundItem = item;
		if (boundItem instanceof JokeItem) {
			commentAdapter.fetchNextComments();
		}
	}
}
