/*
 * Inflates the empty-feed layout and adds no fields, binding or click handling of its own.
 */
package unnamed;

import android.view.ViewGroup;

import com.wellatro.news.R;

public class NoFeedsViewHolder extends BaseFeedViewHolder {
    public NoFeedsViewHolder(ProfileFeedActions uiHost, ViewGroup root) {
        super(uiHost, R.layout.profile_feed_item_no_feeds, root);
    }
}
