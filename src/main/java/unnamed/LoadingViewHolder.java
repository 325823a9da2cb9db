/*
 * Status row driven by a Boolean: true shows the progress bar with the loading text, false removes
 * the bar from layout and shows the list-finished text instead. The two views are looked up once
 * in the constructor and reused on each setData call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.ad.R;

public class LoadingViewHolder extends BaseFeedViewHolder<ProfileFeedActions, Boolean> {
    private ProgressBar progressBar;
    private TextView messageTxt;

    public LoadingViewHolder(ProfileFeedActions host, ViewGroup parent) {
        super(host, com.wellatro.news.R.layout.profile_feed_item_loading, parent);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        messageTxt = (TextView) findView(com.wellatro.news.R.id.messageTxt);
    }

    @Override
    public void setData(Boolean status) {
        super.setData(status);
        if (status) {
            progressBar.setVisibility(View.VISIBLE);
            messageTxt.setText(view.getResources().getString(com.wellatro.news.R.string.loading));
        } else {
            progressBar.setVisibility(View.GONE);
            messageTxt.setText(view.getResources().getString(com.wellatro.news.R.string.list_load_finished));
        }
    }
}
