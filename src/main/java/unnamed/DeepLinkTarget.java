/*
 * Holds a deep link's type, value and extra, turns it into a concrete destination with resolve,
 * and opens that destination with launch. resolve recognizes the app, channel and doc types
 * case-insensitively and fills at most one of group, channelId, searchQuery or docId. launch
 * checks those fields in the order group, docId, channelId, then searchQuery, so resolve must run
 * first or launch opens nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.util.List;

public class DeepLinkTarget {
    public String type;
    public String value;
    public String extra;
    String channelId;
    String docId;
    String searchQuery;

    ChannelGroup group;

    public DeepLinkTarget(String type, String value, String extra) {
        this.type = type;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Returns false for any other type, an empty value, an app id with no matching group, or a
     * channel value starting with u or U. In each of these cases no destination field is set.
     */
    public boolean resolve() {
        boolean resolved = false;
        String type = this.type;
        if ("app".equalsIgnoreCase(type) || "channel".equalsIgnoreCase(type)
                || "doc".equalsIgnoreCase(type)) {
            if (!TextUtils.isEmpty(value)) {
                if ("app".equalsIgnoreCase(type)) {
                    group = GlobalDataCache.getInstance().getUserData().getGroupById(value);
                    if (group != null) {
                        resolved = true;
                    }
                } else if ("channel".equalsIgnoreCase(type)) {
                    if (!value.startsWith("u") && !value.startsWith("U")) {

                        // Looks for a channel whose name equals the value, ignoring case; the
                        // first match wins.
                        List<ChannelInfo2> channels = ChannelManager.getInstance().getAllChannels(
                                CommonBusinessModule.getInstance().deviceToken);

                        if (channels != null && channels.size() >= 1) {
                            for (int i = 0; i < channels.size(); i++) {
                                ChannelInfo2 channel = channels.get(i);
                                if (channel != null && value.equalsIgnoreCase(channel.name)) {
                                    channelId = channel.channelId;
                                    break;
                                }
                            }
                        }
                        // With no matching channel the value becomes a search query instead, so
                        // the channel link still resolves: a value "Sports" with no such channel
                        // leads to a search for "Sports".
                        if (TextUtils.isEmpty(channelId)) {
                            searchQuery = value;
                        }
                        resolved = true;
                    }
                } else if ("doc".equalsIgnoreCase(type)) {
                    docId = value;
                    resolved = true;
                }
            }
        }
        return resolved;
    }


    public void launch(Context ctx) {
        /**
         * support to navigation home only
         */
        if (ctx instanceof NavibarHomeActivity) {
            if (group != null) {
                NavibarHomeActivity.launchToGroup((NavibarHomeActivity) ctx, group.groupId, null,
                        false);
            } else if (!TextUtils.isEmpty(this.docId)) {
                // Opens the document as a news item, then dispatches an action report for the same
                // doc id.
                NewsActivity.launchActivity((Activity) ctx, this.docId, 0, 0, null, null, null,
                        null, null, ContentCard.ItemType.News, -1, 0);
                ActionReporter ar = new ActionReporter(null);
                ar.setParams(docId, "bigPic", " ", " ");
                ar.dispatch();
            } else if (!TextUtils.isEmpty(channelId)) {
                // editBtnNeedShow becomes true when the new-channel flag is set and not yet
                // processed. Failing that, it becomes true when the edit-button flag is set and
                // not yet processed.
                boolean newmark = false;
                boolean editBtnNeedShow = false;
                if (!HipuApplication.getInstance().mbHasNewUpdatedChannelFlagProcessed
                        && HipuApplication.getInstance().mbHasNewUpdatedChannelFlag)
                    newmark = true;
                if (newmark) {
                    editBtnNeedShow = newmark;
                } else {
                    if (!HipuApplication.getInstance().mChannelEditBtnNeedFlagProcessed
                            && HipuApplication.getInstance().mChannelEditBtnNeedFlag) {
                        editBtnNeedShow = true;
                    }
                }
                NavibarHomeActivity.launchToChannel((Activity) ctx, this.channelId, false,
                        editBtnNeedShow);
            } else if (!TextUtils.isEmpty(searchQuery)) {
                // The search opens through a temporary ChannelInfo2 whose only field set is the
                // query as its name.
                ChannelInfo2 channelInfo2 = new ChannelInfo2();
                channelInfo2.name = searchQuery;
                ContentListActivity.launchForSearch((Activity) ctx, channelInfo2,
                        4, channelInfo2.name, true);
            }
        }
    }

}
