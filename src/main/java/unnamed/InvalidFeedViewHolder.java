/*
 * Inflates a fixed layout and binds nothing; setData only stores the value.
 */
package unnamed;

import android.view.ViewGroup;

import com.wellatro.news.R;

public class InvalidFeedViewHolder extends BaseFeedViewHolder {
    public InvalidFeedViewHolder(ProfileFeedActions host, ViewGroup parent) {
        super(host, R.layout.profile_feed_item_invalid, parent);
    }
}
