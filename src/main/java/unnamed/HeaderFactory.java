/*
 * Chooses and initializes the header for a content list activity. It returns null when the
 * activity is missing or not bookable, when it matches no header kind, or when its header view
 * fails to build; the do/while(false) block lets each check break to the single return.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.ui.lists.ContentListActivity;

public class HeaderFactory {
    public static HeaderBase create(ContentListActivity activity) {
        HeaderBase headerBase = null;
        do {
            if (activity == null) {
                break;
            }

            if (!(activity instanceof ContentListActivity)) {
                break;
            }

            if (!activity.bookable) {
                break;
            }

            // Checked in order: a group with an empty id comes before source type 16, which comes
            // before a channel of type "media".
            if (activity.group != null && TextUtils.isEmpty(activity.group.groupId)) {
                headerBase = new ChannelGroupHeader(activity.group, activity);
            } else if (activity.sourceType == 16) {
                headerBase = new PushListHeader(activity);
            } else if (activity.channel != null && "media".equals(activity.channel.type)) {
                headerBase = new SelfMediaHeader(activity, activity.channel);
            } else {
                // Source type 4 gets no header, but the channel's name is replaced with the search
                // keywords.
                if (activity.sourceType == 4) {
                    activity.channel.name = activity.keywords;
                }
                break;
            }

            if (!headerBase.initHeader()) {
                headerBase = null;
                break;
            }
        } while (false);

        return headerBase;
    }
}
