package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSectionParser {

    public static void parseSection(ToolbarDataProvider provider, JSONObject channelSection, ArrayList<DisplayItem> items, String name, boolean refresh, int type) throws JSONException {
        // Check Channels privilege
        ChannelGroup group = GlobalDataCache.getInstance().getUserData()
                .getGroupById(CommonBusinessModule.getInstance().deviceToken);
        // Parsing is skipped entirely without a bookable group, so the provider is not updated and
        // the tip flag is left unchanged.
        if (group == null || !group.docBookable) {
            return;
        }

        JSONArray jsonArray = null;
        MediaCardData relatedItem = null;
        ChannelInfo toolbarChannel = null;
        ChannelInfo anchorChannel;
        String atlasChannelFromId;

        // Parse related wemedia
        JSONObject jsonRelated = channelSection.optJSONObject("related_wemedia");
        if (jsonRelated != null) {
            relatedItem = MediaCardData.fromJson(jsonRelated);
        }

        // Parse bottom channels
        PopupTipManager.getInstance().setVisible(false);
        jsonArray = channelSection.optJSONArray("bottom_channels");
        if (jsonArray != null) {
            // Truncate number of channels
            int length = Math.min(jsonArray.length(), 4);
            ArrayList<ChannelInfo> channels = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                ChannelInfo item = ChannelInfo.parse(jsonArray.getJSONObject(i));
                if (item != null) {
                    // Marks followed before the media check, so anchor selection can prefer
                    // unfollowed channels.
                    if (ChannelManager.getInstance().isChannelFollowed(item.toChannel())) {
                        item.flagged = true;
                    }
                    // skip media channels
                    if ("media".equalsIgnoreCase(item.type)) {
                        continue;
                    }
                    channels.add(item);
                }
            }

            if (channels.size() > 0) {
                // Pick the anchor channel:
                // 1. If there's a "sticky" channel, choose this one
                // 2. If "sticky" channel not found, choose the first channel which has not been manually followed
                // 3. If all channel has been manually followed, choose the first channel
                anchorChannel = null;
                for (ChannelInfo channel : channels) {
                    if (channel.sticky) {
                        anchorChannel = channel;
                        break;
                    }
                }

                if (anchorChannel == null) {
                    for (ChannelInfo channel : channels) {
                        if (!channel.flagged) {
                            anchorChannel = channel;
                            break;
                        }
                    }
                }

                // If anchor channel not found, use the first channel
                if (anchorChannel == null) {
                    anchorChannel = channels.get(0);
                }

                // A chosen anchor whose fromId or id starts with "m", or whose type is media, is
                // discarded rather than replaced, leaving no toolbar channel.
                atlasChannelFromId = anchorChannel.fromId;
                if (!TextUtils.isEmpty(atlasChannelFromId)
                        && atlasChannelFromId.startsWith("m")) {
                    anchorChannel = null;
                } else if ("media".equalsIgnoreCase(anchorChannel.type)) {
                    anchorChannel = null;
                } else if (!TextUtils.isEmpty(anchorChannel.id) && anchorChannel.id.startsWith("m")) {
                    anchorChannel = null;
                } else {
                    // Only a refresh records the anchor and removes it from the local list;
                    // without a refresh the method returns before reporting.
                    if (refresh) {
                        BottomChannelTracker.getInstance().addChannel(anchorChannel.id, true);
                        channels.remove(anchorChannel);
                    }
                }
            } else {
                anchorChannel = null;
            }
            toolbarChannel = anchorChannel;
        }

        if (!refresh) {
            return;
        }

        // Type 1 reports the related wemedia item; other types report the anchor channel, and
        // either one may be null.
        if (type == 1) {
            reportRelated(provider, relatedItem, name, type);
        } else {
            reportRelated(provider, toolbarChannel, name, type);
        }
    }

    private static void reportRelated(ToolbarDataProvider provider, ContentItem channelInfo, String name, int type) {
        if (provider != null && channelInfo != null) {
            provider.setViewType(type);
            provider.bind(channelInfo, name);
            // The cast assumes a ChannelInfo, so passing the MediaCardData from type 1 fails here
            // unless it is a ChannelInfo. The tip shows when the channel is not in the current group.
            ChannelInfo2 bookedChannel = GlobalDataCache.getInstance().getUserData().findChannelByName(((ChannelInfo) channelInfo).name, ChannelManager.getInstance().getCurrentChannelId());
            if (bookedChannel == null) {
                PopupTipManager.getInstance().setVisible(true);
            }
        }
    }
}
