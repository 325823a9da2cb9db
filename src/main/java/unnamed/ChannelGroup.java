/*
 * Holds one channel group as the server describes it: its ids, display fields and the ChannelInfo2
 * channels it contains. fromJson builds a full group with its channels, fromJsonBasic builds only
 * the header fields, and toJson writes the fields back, with the channels optional. The groupType
 * string comes from the JSON "type" key and drives the isGroupExt and isAppGroup checks, while the
 * constructor and both parsers set type to "group". getNewChannels compares two groups' channel
 * lists by id and title.
 */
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

    /**
     * The constructor creates this list with capacity 5 and only fromJson fills it. When an entry
     * is itself a group, that group's sub-channels are placed before the group entry.
     */
    public ArrayList<ChannelInfo2> channels;

    /**
     * These defaults are what fromJsonBasic leaves in place, since it reads neither doc_bookable
     * nor visibility: a basic group is bookable and visible.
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
     * 从 JSON 解析频道组，json 为 null 时返回 null。
     */
    public static ChannelGroup fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ChannelGroup gi = new ChannelGroup();

        // optString gives an empty string for a missing key, so a group with no "type" falls
        // through to the plain "group" branch.
        String strType = json.optString("type");
        if (TextUtils.equals("groupext", strType)) {
            gi.groupType = "groupext";
        } else if (TextUtils
                .equals("groupext2", strType)) {
            gi.groupType = "groupext2";
        } else if (TextUtils
                .equals("groupext3", strType)) {
            // groupext3 is the only branch that reads fakechannel_type; every other type leaves
            // the field null.
            gi.fakeChannelType = json.optString("fakechannel_type");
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
        gi.groupId = json.optString("group_id");
        // Groups sent in channel form carry channel_id instead of group_id, so the id falls back
        // to it when group_id is missing or empty.
        if (TextUtils.isEmpty(gi.groupId)) {
            gi.groupId = json.optString("channel_id");
        }
        gi.name = json.optString("name");
        gi.bookCount = json.optString("bookcount", "");
        gi.summary = json.optString("summary", "");
        gi.source = json.optString("source", "");
        gi.meta = json.optString("meta", "");
        // The fallback of true matches the constructor default, so only an explicit false makes
        // the group not bookable.
        gi.docBookable = json.optBoolean("doc_bookable", true);
        gi.impressionId = json.optString("impid");
        gi.fromId = json.optString("fromId");
        gi.shareId = json.optString("share_id");
        gi.openInContentList = json.optBoolean("open_in_content_list");
        gi.imageUrl = json.optString("image");
        gi.bgColor = json.optString("bgcolor");
        // Normalises the colour to a leading '#': "ff3300" becomes "#ff3300", "#ff3300" is kept,
        // and a missing bgcolor becomes "#".
        if (!gi.bgColor.startsWith("#")) gi.bgColor = "#" + gi.bgColor;
        gi.titleIcon = json.optString("title_icon");
        JSONArray channelArray = json.optJSONArray("channels");
        if (channelArray != null) {
            for (int i = 0; i < channelArray.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, so such entries
                // are skipped and do not stop the loop.
                JSONObject channelJson = channelArray.optJSONObject(i);
                if (channelJson != null) {
                    ChannelInfo2 si = ChannelInfo2.fromJson(channelJson);
                    // parseSubChannels takes the raw entry JSON, not the parsed si. Adding its
                    // result first puts each nested group after its own children in the list.
                    if (ChannelInfo2.isGroup(si)) {
                        // 子频道本身也是频道组时，先加入它的子频道
                        gi.channels.addAll(ChannelInfo2.parseSubChannels(channelJson));
                    }
                    gi.channels.add(si);
                }
            }
        }
        gi.icon = json.optString("icon");
        gi.iconHighlight = json.optString("icon_highlight");
        gi.iconRefresh = json.optString("icon_refresh");
        return gi;
    }

    /**
     * Writes the type key from groupType, so fromJson on the output gets back the same groupType.
     * visible and type are not written.
     */
    public JSONObject toJson(boolean withsubchannels) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", groupType);
        // iconRefresh is not written, so a toJson/fromJson round trip resets it.
        json.put("group_id", groupId);
        json.put("name", name);
        json.put("bookcount", bookCount);
        json.put("summary", summary);
        json.put("doc_bookable", docBookable);
        json.put("open_in_content_list", openInContentList);
        json.put("fakechannel_type", fakeChannelType);
        json.put("source", source);
        json.put("meta", meta);
        json.put("impid", impressionId);
        json.put("fromId", fromId);
        json.put("share_id", shareId);
        json.put("image", imageUrl);
        json.put("bgcolor", bgColor);
        json.put("title_icon", titleIcon);
        json.put("icon", icon);
        json.put("icon_highlight", iconHighlight);
        // With withsubchannels false, or with no channels, the "channels" key is left out, so
        // fromJson on that JSON yields an empty list. Null entries are skipped.
        if (withsubchannels && channels != null && channels.size() > 0) {
            JSONArray array = new JSONArray();
            for (ChannelInfo2 si : channels) {
                if (si != null) {
                    array.put(si.toJson());
                }
            }
            json.put("channels", array);
        }
        return json;
    }

    /**
     * 只解析频道组的基本信息，不包含子频道。
     */
    public static ChannelGroup fromJsonBasic(JSONObject json) {
        // Unlike fromJson, this throws on a null json, does not recognise groupurl or group_fake
        // (they become group), keeps bgcolor without adding #, and reads title_icon from
        // group_icon.
        ChannelGroup gi = new ChannelGroup();

        String strType = json.optString("type");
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
        gi.groupId = json.optString("group_id");
        if (TextUtils.isEmpty(gi.groupId)) {
            gi.groupId = json.optString("channel_id");
        }
        gi.name = json.optString("name");
        gi.bookCount = json.optString("bookcount", "");
        gi.summary = json.optString("summary", "");
        gi.source = json.optString("source", "");
        gi.meta = json.optString("meta", "");
        gi.impressionId = json.optString("impid");
        gi.fromId = json.optString("fromId");
        gi.shareId = json.optString("share_id");
        gi.imageUrl = json.optString("image");
        gi.bgColor = json.optString("bgcolor");
        gi.titleIcon = json.optString("group_icon");
        gi.icon = json.optString("icon");
        gi.iconHighlight = json.optString("icon_highlight");
        return gi;
    }

    /**
     * 判断是否是 groupext 类型的频道组
     */
    public boolean isGroupExt() {
        // The comparison ignores case, so a groupType of "GroupExt" also counts.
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
     * groupext5, groupurl and group_fake are not in this check, so for those types it returns
     * false while isAppGroup returns true.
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
        // super.equals is Object's identity test here, and only when it passes are the channel
        // lists compared with List.equals.
        if (o instanceof ChannelGroup && super.equals(o)) {
            ChannelGroup group = (ChannelGroup) o;
            ret = this.channels.equals(group.channels);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with the channel list's hash using the multiplier 31, on the
        // same fields equals uses.
        int hash = super.hashCode();
        hash = hash * 31 + this.channels.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        // The parts are appended with no separator, so the output reads like "id = 7fromId = xtype
        // = group[...]". A trailing comma follows the last channel.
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
        // The id and title sets are built from this group's channels, and the entries of oldGroup
        // are tested against them. If this group has {a,"Sport"} and oldGroup has {a,"X"},
        // {b,"Sport"} and {c,"News"}, only {c,"News"} is returned. A null or empty oldGroup gives
        // an empty list.
        List<ChannelInfo2> newChannels = new ArrayList<ChannelInfo2>();
        if (oldGroup != null && oldGroup.channels.size() != 0) {

            Set<String> oldtitleset = new HashSet<String>();
            Set<String> oldidset = new HashSet<String>();
            for (int n = 0; n < this.channels.size(); n++) {
                oldtitleset.add((this.channels.get(n).title));
                oldidset.add((this.channels.get(n).channelId));
            }

            for (int n = 0; n < oldGroup.channels.size(); n++) {
                ChannelInfo2 newitem = oldGroup.channels.get(n);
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
