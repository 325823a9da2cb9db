package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGroup implements Serializable {
    static final String TAG = ChannelGroup.class.getSimpleName();
    public String groupId;
    public String name;
    public String bookCount;
    public String summary;
    public String source;
    public String meta;
    public boolean docBookable; // 是否可以加入书架，true表示可以，false表示不可以。
    public String impressionId;
    public String fromId;
    public String shareId;
    public String bgColor;
    public String titleIcon;
    public String imageUrl;
    public String type;
    public String iconRefresh;
    public String groupType;
    public boolean visible;
    public String icon; // icon动态图标。
    public String iconHighlight; // icon高亮（点击态）图标。

    public String fakeChannelType;
    /** The server's "open_in_content_list": the group's channels open as a plain content list. */
    public boolean openInContentList;
    /** How the group's list is laid out; ContentListActivity copies it to the group's channel. */
    public String displayStyle;
    public static String groupKeyV = "g231";
    public static String groupKeyW = "g184";
    public static String groupKeyX = "g181";
    public static String groupKeyY = "gxxx";

    public ArrayList<ChannelInfo2> channels;

    /**
     * Defaults match a plain bookable, visible group; fromJson overwrites most of them.
     */
    public ChannelGroup() {
        bgColor = "";
        channels = new ArrayList<ChannelInfo2>(5);
        type = "group";
        docBookable = true;
        visible = true;
        groupType = "group";
    }

    /**
     * 从 JSON 解析频道组，obj 为 null 时返回 null。
     */
    public static ChannelGroup fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ChannelGroup gi = new ChannelGroup();

        String strType = obj.optString("type");
        if (TextUtils.equals("groupext", strType)) {
            gi.groupType = "groupext";
        } else if (TextUtils
                .equals("groupext2", strType)) {
            gi.groupType = "groupext2";
        } else if (TextUtils
                .equals("groupext3", strType)) {
            // Only groupext3 reads fakechannel_type; other types leave it null.
            gi.fakeChannelType = obj.optString("fakechannel_type");
            gi.groupType = "groupext3";
        } else if (TextUtils
                .equals("groupext4", strType)) {
            gi.groupType = "groupext4";
        } else if (TextUtils.equals("groupurl", strType)) {
            gi.groupType = "groupurl";
        } else if (TextUtils
                .equals("groupext5", strType)) {
            gi.groupType = "groupext5";
        } else if (TextUtils
                .equals("group_fake", strType)) {
            gi.groupType = "group_fake";
        } else {
            gi.groupType = "group";
        }

        gi.type = "group";
        gi.groupId = obj.optString("group_id");
        // Falls back to channel_id when group_id is absent; optString returns "" for a missing
        // key, so both can end up empty.
        if (TextUtils.isEmpty(gi.groupId)) {
            gi.groupId = obj.optString("channel_id");
        }
        gi.name = obj.optString("name");
        gi.bookCount = obj.optString("bookcount", "");
        gi.summary = obj.optString("summary", "");
        gi.source = obj.optString("source", "");
        gi.meta = obj.optString("meta", "");
        gi.docBookable = obj.optBoolean("doc_bookable", true);
        gi.impressionId = obj.optString("impid");
        gi.fromId = obj.optString("fromId");
        gi.shareId = obj.optString("share_id");
        gi.openInContentList = obj.optBoolean("open_in_content_list");
        gi.imageUrl = obj.optString("image");
        gi.bgColor = obj.optString("bgcolor");
        // Adds a leading # when missing; an absent bgcolor becomes just "#".
        if (!gi.bgColor.startsWith("#")) gi.bgColor = "#" + gi.bgColor;
        gi.titleIcon = obj.optString("title_icon");
        JSONArray array2 = obj.optJSONArray("channels");
        if (array2 != null) {
            for (int i = 0; i < array2.length(); i++) {
                JSONObject obj2 = array2.optJSONObject(i);
                if (obj2 != null) {
                    ChannelInfo2 si = ChannelInfo2.fromJson(obj2);
                    // For a sub-channel that is itself a group, its own children are added before
                    // it, so the flat list has the children first; for example a group with
                    // children A and B yields A, B, then the group.
                    if (ChannelInfo2.isGroup(si)) {
                        // 子频道本身也是频道组时，先加入它的子频道
                        gi.channels.addAll(ChannelInfo2.parseSubChannels(obj2));
                    }
                    gi.channels.add(si);
                }
            }
        }
        gi.icon = obj.optString("icon");
        gi.iconHighlight = obj.optString("icon_highlight");
        gi.iconRefresh = obj.optString("icon_refresh");
        return gi;
    }

    public JSONObject toJson(boolean withsubchannels) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", groupType);
        // iconRefresh is not written, so a toJson/fromJson round trip resets it.
        obj.put("group_id", groupId);
        obj.put("name", name);
        obj.put("bookcount", bookCount);
        obj.put("summary", summary);
        obj.put("doc_bookable", docBookable);
        obj.put("open_in_content_list", openInContentList);
        obj.put("fakechannel_type", fakeChannelType);
        obj.put("source", source);
        obj.put("meta", meta);
        obj.put("impid", impressionId);
        obj.put("fromId", fromId);
        obj.put("share_id", shareId);
        obj.put("image", imageUrl);
        obj.put("bgcolor", bgColor);
        obj.put("title_icon", titleIcon);
        obj.put("icon", icon);
        obj.put("icon_highlight", iconHighlight);
        if (withsubchannels && channels != null && channels.size() > 0) {
            JSONArray array = new JSONArray();
            for (ChannelInfo2 si : channels) {
                if (si != null) {
                    array.put(si.toJson());
                }
            }
            obj.put("channels", array);
        }
        return obj;
    }

    /**
     * 只解析频道组的基本信息，不包含子频道。
     */
    public static ChannelGroup fromJsonBasic(JSONObject obj) {
        // Unlike fromJson, this throws on a null obj, does not recognise groupurl or group_fake
        // (they become group), keeps bgcolor without adding #, and reads title_icon from
        // group_icon.
        ChannelGroup gi = new ChannelGroup();

        String strType = obj.optString("type");
        if (TextUtils.equals("groupext", strType)) {
            gi.groupType = "groupext";
        } else if (TextUtils
                .equals("groupext2", strType)) {
            gi.groupType = "groupext2";
        } else if (TextUtils
                .equals("groupext3", strType)) {
            gi.groupType = "groupext3";
        } else if (TextUtils
                .equals("groupext4", strType)) {
            gi.groupType = "groupext4";
        } else if (TextUtils
                .equals("groupext5", strType)) {
            gi.groupType = "groupext5";
        } else {
            gi.groupType = "group";
        }

        gi.type = "group";
        gi.groupId = obj.optString("group_id");
        if (TextUtils.isEmpty(gi.groupId)) {
            gi.groupId = obj.optString("channel_id");
        }
        gi.name = obj.optString("name");
        gi.bookCount = obj.optString("bookcount", "");
        gi.summary = obj.optString("summary", "");
        gi.source = obj.optString("source", "");
        gi.meta = obj.optString("meta", "");
        gi.impressionId = obj.optString("impid");
        gi.fromId = obj.optString("fromId");
        gi.shareId = obj.optString("share_id");
        gi.imageUrl = obj.optString("image");
        gi.bgColor = obj.optString("bgcolor");
        gi.titleIcon = obj.optString("group_icon");
        gi.icon = obj.optString("icon");
        gi.iconHighlight = obj.optString("icon_highlight");
        return gi;
    }

    /**
     * 判断是否是 groupext 类型的频道组
     */
    public boolean isGroupExt() {
        // Compared case-insensitively, while fromJson matches types case-sensitively, so a parsed
        // group only gets these types in lowercase.
        return "groupext".equalsIgnoreCase(groupType);
    }

    public boolean isGroupExt2() {
        return "groupext2".equalsIgnoreCase(groupType);
    }

    public boolean isGroupExt3() {
        return "groupext3".equalsIgnoreCase(groupType);
    }

    public boolean isGroupExt4() {
        return "groupext4".equalsIgnoreCase(groupType);
    }

    /**
     * groupext5, groupurl and group_fake are not counted.
     */
    public boolean isAnyGroupExt() {
        return isGroupExt() || isGroupExt2() || isGroupExt3() || isGroupExt4();
    }

    /**
     * App groups are all but the plain channel groups (type "group"): the extended, url and fake
     * groups opened as apps from the bottom bar.
     */
    public boolean isAppGroup() {
        return !"group".equalsIgnoreCase(groupType);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (this == o) {
            return true;
        }
        // super.equals is Object identity, which the earlier this == o check already covered, so
        // two distinct groups are never equal.
        if (o instanceof ChannelGroup && super.equals(o)) {
            ChannelGroup group = (ChannelGroup) o;
            ret = this.channels.equals(group.channels);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Mixes Object's identity hash with the channel list hash, in line with identity-based
        // equals.
        int hash = super.hashCode();
        hash = hash * 31 + this.channels.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("id = " + this.groupId);
        buffer.append("fromId = " + this.fromId);
        buffer.append("type = " + this.type);
        if (this.channels != null && this.channels.size() > 0) {
            buffer.append("[");
            for (ChannelInfo2 i : this.channels) {
                buffer.append(i);
                buffer.append(",");
            }
            buffer.append("]");
        }
        return buffer.toString();
    }

    /**
     * 返回 oldGroup 中 id 和标题都不在本组里的子频道
     */
    public List<ChannelInfo2> getNewChannels(ChannelGroup oldGroup) {
        List<ChannelInfo2> newChannels = new ArrayList<ChannelInfo2>();
        if (oldGroup != null && oldGroup.channels.size() != 0) {

            // Despite the names, these sets hold this group's titles and ids; the channels
            // returned come from oldGroup.
            Set<String> oldtitleset = new HashSet<String>();
            Set<String> oldidset = new HashSet<String>();
            for (int n = 0; n < this.channels.size(); n++) {
                oldtitleset.add((this.channels.get(n).title));
                oldidset.add((this.channels.get(n).channelId));
            }

            for (int n = 0; n < oldGroup.channels.size(); n++) {
                ChannelInfo2 newitem = oldGroup.channels.get(n);
                // A channel is skipped when either its id or its title matches, so a renamed
                // channel with the same id, or a new id with a reused title, is not reported.
                if (oldidset.contains(newitem.channelId)
                        || oldtitleset.contains(newitem.title)) {
                    continue;
                } else {
                    newChannels.add(newitem);
                }
            }
        }
        return newChannels;
    }

}
