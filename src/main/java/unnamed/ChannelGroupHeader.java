/*
 * Builds the list header for a channel group. It inflates a night or day layout according to the
 * theme manager, and it supplies the group's name as the title that initHeader writes into the
 * header.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.lists.ContentListActivity;

public class ChannelGroupHeader extends HeaderBase {

    private ChannelGroup channelGroup;

    public ChannelGroupHeader(ChannelGroup group, ContentListActivity activity) {
        super(activity, HeaderType.CHANNEL_GROUP);
        channelGroup = group;
    }

    @Override
    protected View createHeaderView() {
        // With no activity the header stays null, so initHeader returns false and the factory
        // discards this header.
        View header = null;
        if (activity != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            if (ThemeManager.getInstance().isNightMode()) {
                header = layoutInflater.inflate(R.layout.channel_group_header_night, null, false);
            } else {
                header = layoutInflater.inflate(R.layout.channel_group_header, null, false);
            }
        }

        return header;
    }

    @Override
    protected String getTitle() {
        return channelGroup == null ? "" : channelGroup.name;
    }
}
