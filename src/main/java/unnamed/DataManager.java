/*
 * Holds the account's channel groups in two forms that must stay in step: content, the JSON string
 * that is serialized, and groups, a transient list parsed from content on first use. Every
 * synchronized mutator edits the list through getGroups and then calls updateContent to rewrite
 * content, so what is saved always follows the last mutation. setUserChannelsJson goes the other
 * way: it replaces content and drops the list, so the next read parses it again. Lookups compare
 * ids and names with TextUtils.equals over a linear walk, and many public methods are plain
 * aliases of one lookup.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's own data, saved by GlobalDataCache (ObjectFileStore, "userDatav3"): the
 * channel groups of the account with their booked channels. Only accountId and content (the
 * groups as JSON, the form the server's "user_channels" has) go to disk; the group list is
 * parsed from content on first use and written back to it on every change.
 */
public class DataManager implements Serializable {
    /**
     * The fixed serialVersionUID keeps stored instances readable as long as the serialized fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public long accountId = -1;
    public long userId = -1;
    /** JSON array of the account's channel groups. */
    public String content;

    /**
     * Transient state is not restored from disk. After deserialization, groups is parsed again
     * from content, seenDocs starts empty, and the listener must be set again.
     */
    private transient CopyOnWriteArrayList<ChannelGroup> groups;
    private transient HashMap<String, Long> seenDocs;
    private transient Permission.DataListener dataListener;

    public void setDataListener(Permission.DataListener listener) {
        dataListener = listener;
    }

    /** Called by GlobalDataCache once the content is on disk; tells the module's listener. */
    public void onSaved() {
        // With no listener set, the save goes unreported.
        if (dataListener != null) {
            dataListener.onDataSaved();
        }
    }

    // ---- the group list

    public synchronized CopyOnWriteArrayList<ChannelGroup> getGroups() {
        // Parses content lazily. A null, empty or broken content yields an empty list rather than
        // null, so callers can iterate without checks. Changes a caller makes directly on the
        // returned list reach content only when a later mutator calls updateContent.
        if (groups == null) {
            groups = parseGroups(content);
        }
        return groups;
    }

    public CopyOnWriteArrayList<ChannelGroup> getChannelGroups() {
        return getGroups();
    }

    public List<ChannelGroup> getGroupList() {
        return getGroups();
    }

    public synchronized void setGroups(List<ChannelGroup> newGroups) {
        // Copies the caller's list, so later edits to that list do not touch the stored groups.
        groups = new CopyOnWriteArrayList<ChannelGroup>(newGroups);
        updateContent();
    }

    /**
     * Takes the groups from the server's "user_channels" JSON.
     */
    public synchronized void setUserChannelsJson(String json) {
        // Dropping the parsed list makes the next getGroups parse the new JSON; content is kept
        // exactly as given and is not rewritten.
        content = json;
        groups = null;
    }

    public void setChannels(String json) {
        setUserChannelsJson(json);
    }

    /**
     * True when the JSON holds the same groups (ids, in order) as the stored ones, or none are
     * stored yet (a new account): the sign-in answers then take the server's groups, not the
     * default ones.
     */
    public boolean isSameChannels(String json) {
        // Order matters. For example, stored ids a,b against JSON b,a gives false, while JSON a,b
        // gives true. With nothing stored, any JSON gives true, even an empty one.
        List<ChannelGroup> other = parseGroups(json);
        List<ChannelGroup> mine = getGroups();
        if (mine.isEmpty()) {
            return true;
        }
        if (other.size() != mine.size()) {
            return false;
        }
        for (int i = 0; i < mine.size(); i++) {
            if (!TextUtils.equals(mine.get(i).groupId, other.get(i).groupId)) {
                return false;
            }
        }
        return true;
    }

    public void addGroup(ChannelGroup group) {
        insertGroup(group, -1);
    }

    /**
     * Puts the group at the index; an index outside the list (e.g. -1) appends it.
     */
    public synchronized void insertGroup(ChannelGroup group, int index) {
        if (group == null) {
            return;
        }
        List<ChannelGroup> list = getGroups();
        // For example, with three groups, index 3 adds at the end through add(3, group), index 5
        // or -1 appends as well, and index 0 puts the group first.
        if (index < 0 || index > list.size()) {
            list.add(group);
        } else {
            list.add(index, group);
        }
        updateContent();
    }

    /**
     * Replaces the stored group with the same id, or adds the group when there is none.
     */
    public synchronized void saveGroup(ChannelGroup group) {
        if (group == null) {
            return;
        }
        List<ChannelGroup> list = getGroups();
        for (int i = 0; i < list.size(); i++) {
            // Matching is by groupId only, and the first match is replaced in place, keeping its
            // position.
            if (TextUtils.equals(list.get(i).groupId, group.groupId)) {
                list.set(i, group);
                updateContent();
                return;
            }
        }
        list.add(group);
        updateContent();
    }

    public synchronized void removeGroup(String groupId, String fromId) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop is
        // allowed. Every group that matches by id or from-id is removed, and content is rewritten
        // even when none matched.
        for (ChannelGroup group : getGroups()) {
            if (matches(group, groupId, fromId)) {
                getGroups().remove(group);
            }
        }
        updateContent();
    }

    public int groupCount() {
        return getGroups().size();
    }

    public int getGroupCount() {
        return groupCount();
    }

    public int getCount() {
        return groupCount();
    }

    // ---- finding groups

    public ChannelGroup getGroup(String groupId) {
        // A null or empty id never matches, not even a group whose groupId is empty.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        for (ChannelGroup group : getGroups()) {
            if (TextUtils.equals(group.groupId, groupId)) {
                return group;
            }
        }
        return null;
    }

    /** Another group than groupId already has this name (GroupCreateActivity refuses it). */
    public boolean isGroupNameDuplicated(String name, String groupId) {
        for (ChannelGroup group : getGroups()) {
            // The group being edited (same groupId) is skipped, so keeping its own name is not a
            // duplicate. A null name matches groups whose name is null.
            if (TextUtils.equals(group.name, name) && !TextUtils.equals(group.groupId, groupId)) {
                return true;
            }
        }
        return false;
    }

    public ChannelGroup getGroupById(String groupId) {
        return getGroup(groupId);
    }

    public ChannelGroup findGroup(String groupId) {
        return getGroup(groupId);
    }

    public ChannelGroup getChannelGroup(String groupId) {
        return getGroup(groupId);
    }

    public ChannelGroup getGroupByFromId(String fromId) {
        if (TextUtils.isEmpty(fromId)) {
            return null;
        }
        for (ChannelGroup group : getGroups()) {
            if (TextUtils.equals(group.fromId, fromId)) {
                return group;
            }
        }
        return null;
    }

    public ChannelGroup findPresetGroup(String fromId) {
        return getGroupByFromId(fromId);
    }

    public ChannelGroup getGroupByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (ChannelGroup group : getGroups()) {
            if (TextUtils.equals(group.name, name)) {
                return group;
            }
        }
        return null;
    }

    public ChannelGroup findGroupByName(String name) {
        return getGroupByName(name);
    }

    public boolean hasGroup(String groupId, String fromId) {
        for (ChannelGroup group : getGroups()) {
            if (matches(group, groupId, fromId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Position of the group with this id or from-id; -1 when there is none.
     */
    public int indexOfGroup(String id) {
        List<ChannelGroup> list = getGroups();
        for (int i = 0; i < list.size(); i++) {
            // The same string is tried as both group id and from-id, so a group whose from-id
            // equals another group's id can be found first.
            if (matches(list.get(i), id, id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The group at the position; the group defaultGroupId when the position is outside the list.
     */
    public ChannelGroup getGroupAt(int index, String defaultGroupId) {
        List<ChannelGroup> list = getGroups();
        // An index outside 0..size-1 falls back to the lookup by id, which gives null when that id
        // is empty or unknown.
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return getGroup(defaultGroupId);
    }

    /**
     * The first group that holds the channel.
     */
    public ChannelGroup findChannelGroup(String channelId) {
        for (ChannelGroup group : getGroups()) {
            // Returns the first match in list order, so a channel booked in several groups is
            // found in the earliest one.
            if (findIn(group, channelId) != null) {
                return group;
            }
        }
        return null;
    }

    // ---- finding channels

    /**
     * The channel with the id inside the given group; null when the group or channel is unknown.
     */
    public ChannelInfo2 getChannel(String channelId, String groupId) {
        ChannelGroup group = getGroup(groupId);
        return group == null ? null : findIn(group, channelId);
    }

    /** The channel with the id in whichever group holds it. */
    public ChannelInfo2 getChannel(String channelId) {
        return getChannelById(channelId);
    }

    public ChannelInfo2 getChannelInGroup(String channelId, String groupId) {
        return getChannel(channelId, groupId);
    }

    /** The channel with this from-id in the group; null when the group doesn't hold it. */
    public ChannelInfo2 findChannelByFromId(String fromId, String groupId) {
        ChannelGroup group = getGroup(groupId);
        if (group == null || group.channels == null || TextUtils.isEmpty(fromId)) {
            return null;
        }
        for (ChannelInfo2 channel : group.channels) {
            if (channel != null && TextUtils.equals(channel.fromId, fromId)) {
                return channel;
            }
        }
        return null;
    }

    public ChannelInfo2 findChannelInGroup(String channelId, String groupId) {
        return getChannel(channelId, groupId);
    }

    /**
     * Like getChannel, but looks through every group when the given one doesn't hold it.
     */
    public ChannelInfo2 findChannel(String channelId, String groupId) {
        // First tries the named group, then the first group that holds the channel, so an outdated
        // or unknown groupId still finds the channel.
        ChannelInfo2 channel = getChannel(channelId, groupId);
        if (channel != null) {
            return channel;
        }
        ChannelGroup group = findChannelGroup(channelId);
        return group == null ? null : findIn(group, channelId);
    }

    /**
     * The channel with the id in whichever group holds it.
     */
    public ChannelInfo2 getChannelById(String channelId) {
        ChannelGroup group = findChannelGroup(channelId);
        return group == null ? null : findIn(group, channelId);
    }

    public ChannelInfo2 findChannelByName(String name, String groupId) {
        ChannelGroup group = getGroup(groupId);
        if (group == null || group.channels == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (ChannelInfo2 channel : group.channels) {
            if (channel != null && TextUtils.equals(channel.name, name)) {
                return channel;
            }
        }
        return null;
    }

    public ChannelInfo2 findBookedChannelByName(String name, String groupId) {
        return findChannelByName(name, groupId);
    }

    public ChannelInfo2 getChannelByName(String name, String groupId) {
        return findChannelByName(name, groupId);
    }

    /**
     * The group holds the channel (same id, or same from-id).
     */
    public boolean containsChannel(ChannelInfo2 channel, String groupId) {
        ChannelGroup group = getGroup(groupId);
        if (channel == null || group == null || group.channels == null) {
            return false;
        }
        for (ChannelInfo2 c : group.channels) {
            // && binds tighter than ||, so a match is either the same non-empty channelId or the
            // same non-empty fromId. Two channels whose ids are both empty never match.
            if (c != null && (TextUtils.equals(c.channelId, channel.channelId)
                    && !TextUtils.isEmpty(c.channelId)
                    || !TextUtils.isEmpty(c.fromId) && TextUtils.equals(c.fromId, channel.fromId))) {
                return true;
            }
        }
        return false;
    }

    public boolean containsBookableChannel(ChannelInfo2 channel, String groupId) {
        return containsChannel(channel, groupId);
    }

    public boolean containsSubscribableChannel(ChannelInfo2 channel, String groupId) {
        return containsChannel(channel, groupId);
    }

    public boolean isChannelBooked(ChannelInfo2 channel, String groupId) {
        return containsChannel(channel, groupId);
    }

    public boolean isBooked(ChannelInfo2 channel, String groupId) {
        return containsChannel(channel, groupId);
    }

    /**
     * A booked channel can be removed unless it is pinned.
     */
    public boolean canRemoveChannel(ChannelInfo2 channel, String groupId) {
        // containsChannel is false for a null channel, so channel.pinned is only read when the
        // channel is not null.
        return containsChannel(channel, groupId) && !channel.pinned;
    }

    /**
     * Every booked channel of every group.
     */
    public ArrayList<ChannelInfo2> getChannelList() {
        // Builds a new list on every call, holding the same channel objects; groups with null
        // channels add nothing.
        ArrayList<ChannelInfo2> all = new ArrayList<ChannelInfo2>();
        for (ChannelGroup group : getGroups()) {
            if (group.channels != null) {
                all.addAll(group.channels);
            }
        }
        return all;
    }

    // ---- documents seen in this run

    public synchronized void markSeenDoc(String docId) {
        if (seenDocs == null) {
            seenDocs = new HashMap<String, Long>();
        }
        // Marking a doc again overwrites its time with the latest one.
        seenDocs.put(docId, System.currentTimeMillis());
    }

    /**
     * When the document was marked seen; null when it wasn't.
     */
    public synchronized Long hasVisited(String docId) {
        return seenDocs == null ? null : seenDocs.get(docId);
    }

    // ---- helpers

    private static boolean matches(ChannelGroup group, String groupId, String fromId) {
        // For example, matches(g, null, "f1") compares only fromId; with both ids empty, nothing
        // matches.
        return !TextUtils.isEmpty(groupId) && TextUtils.equals(group.groupId, groupId)
                || !TextUtils.isEmpty(fromId) && TextUtils.equals(group.fromId, fromId);
    }

    private static ChannelInfo2 findIn(ChannelGroup group, String channelId) {
        if (group.channels == null || TextUtils.isEmpty(channelId)) {
            return null;
        }
        for (ChannelInfo2 channel : group.channels) {
            if (channel != null && TextUtils.equals(channel.channelId, channelId)) {
                return channel;
            }
        }
        return null;
    }

    /** The groups of a JSON array; empty when the text is empty or broken. */
    public static CopyOnWriteArrayList<ChannelGroup> parseGroups(String json) {
        // Entries for which ChannelGroup.fromJson returns null are skipped. On a JSONException the
        // list keeps what was collected before it, which is nothing when the text is not an array.
        CopyOnWriteArrayList<ChannelGroup> list = new CopyOnWriteArrayList<ChannelGroup>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    ChannelGroup group = ChannelGroup.fromJson(array.optJSONObject(i));
                    if (group != null) {
                        list.add(group);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e("DataManager", "broken user channels: " + e.getMessage());
            }
        }
        return list;
    }

    /** Writes the group list back to content, the part that is saved. */
    private void updateContent() {
        // Each group is written with toJson(true). A group whose toJson throws is left out of
        // content, so it is gone after the next parse.
        JSONArray array = new JSONArray();
        for (ChannelGroup group : getGroups()) {
            try {
                array.put(group.toJson(true));
            } catch (JSONException e) {
                LogUtils.e("DataManager", "group not saved: " + e.getMessage());
            }
        }
        content = array.toString();
    }
}
