/*
 * Base row holder: inflates the given layout against the parent without attaching it, keeps the
 * host for subclasses, and stores whatever setData receives in data.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseFeedViewHolder<H, T> extends RecyclerViewHolder {
    protected H host;
    protected T data;

    BaseFeedViewHolder(H host, int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        this.host = host;
    }

    public void setData(T data) {
        this.data = data;
    }
}
