/*
 * Base RecyclerView holder for typed cards; setCard stores the owning list host in the protected
 * card field for subclasses to use.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract class CardViewHolder<T> extends RecyclerView.ViewHolder {

    protected NewsListHost card;

    public CardViewHolder(View itemView) {
        super(itemView);
    }

    public void setCard(NewsListHost card) {
        this.card = card;
    }
}
