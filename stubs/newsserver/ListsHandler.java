// Part of the news server stand-in: the we-media feed (channel u25582, the app's WeMediaFeedFragment),
// the channel categories (CategoryChannelListActivity), each user's channels per group (kept as the
// channel edits change them) and the keyword news lists.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The we-media feed's news list: the data file's documents of we-media accounts (wm001, wm002, wm003),
 * each carrying its account (wemedia_info), as the feed's WeMediaNewsItem (WeMediaGalleryItem) reads them, and its
 * account's channel as its own. NewsHandler's channel lists hand the feed channel's requests here,
 * and each account's channel its own documents; contents/content finds them as any other.
 */
public class ListsHandler implements NewsServer.Area {
    static final String WEMEDIA_CHANNEL = "u25582";

    /** Category id, name, then the stand-in channels in it. */
    private static final String[][] CATEGORIES = {
            {"cat_news", "News", "c_tech", "c_sport"},
            {"cat_life", "Life", "c_food", "c_travel"},
    };

    /** Each user's channels of the groups they changed (store -> user id -> group id -> channels). */
    private static final Map<Store, Map<Long, Map<String, JsonArray>>> KEPT = new WeakHashMap<>();

    private NewsServer server;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // ChannelCategoriesRequest: every category, and the channels of the selected one (the first
        // when none is asked for)
        server.api("config/channel-categories", this::categories);
    }

    /**
     * The user's channel groups as the user info and the guest login send them ("user_channels",
     * DataManager's JSON array of groups): the home group g90 with the stand-in's channels, then
     * the other bottom-tab groups (FeedHandler); each group the user's channel edits changed
     * holds the user's channels as kept.
     */
    static synchronized JsonArray userChannels(Store store, Store.User user) {
        JsonArray channels = new JsonArray();
        JsonObject city = user == null ? null : user.city;
        for (int i = 0; i < store.channels.size(); i++) {
            JsonObject channel = store.channels.get(i).getAsJsonObject().deepCopy();
            // the local channel the user switched to another city holds that city
            if (city != null && city.has("current_city") && channel.get("id").getAsString().equals(city.get("channel_id").getAsString())) {
                channel.add("name", city.get("current_city"));
                channel.add("fromid", city.get("current_fromid"));
            }
            channels.add(channel);
        }
        JsonObject home = new JsonObject();
        home.addProperty("type", "group");
        home.addProperty("group_id", "g90");
        home.addProperty("fromId", "g90");
        // the name the code gives its home group: its own tabs are then the popular news (-999, whose
        // list shows the home's promotion) and the hot news (-998), as ChannelManager.getGroupChannels has it
        home.addProperty("name", "新闻资讯");
        home.add("channels", channels);
        JsonArray groups = new JsonArray();
        groups.add(home);
        FeedHandler.addGroups(groups);
        groups.addAll(store.groups.deepCopy());
        AppGroupHandler.apply(store, groups);
        Map<String, JsonArray> kept = user == null ? null : kept(store).get(user.id);
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            if (kept != null && kept.containsKey(g.get("group_id").getAsString())) {
                g.add("channels", kept.get(g.get("group_id").getAsString()).deepCopy());
            }
        }
        return groups;
    }

    private static Map<Long, Map<String, JsonArray>> kept(Store store) {
        return KEPT.computeIfAbsent(store, s -> new HashMap<>());
    }

    /** The user's channels of the group (by group id or from id; g90 when none is named), kept from now on; null for no such group. */
    private static JsonArray groupChannels(Store store, Store.User user, String groupId) {
        String id = groupId == null || groupId.isEmpty() ? "g90" : groupId;
        for (JsonElement e : userChannels(store, user)) {
            JsonObject g = e.getAsJsonObject();
            if (id.equals(g.get("group_id").getAsString()) || g.has("fromId") && id.equals(g.get("fromId").getAsString())) {
                Map<String, JsonArray> mine = kept(store).computeIfAbsent(user.id, k -> new HashMap<>());
                return mine.computeIfAbsent(g.get("group_id").getAsString(), k -> g.getAsJsonArray("channels"));
            }
        }
        return null;
    }

    /** Forgets the channels kept for the user's group: a group update sends the whole of it. */
    static synchronized void forget(Store store, Store.User user, String groupId) {
        Map<String, JsonArray> mine = kept(store).get(user.id);
        if (mine != null) {
            mine.remove(groupId);
        }
    }

    /** Adds the channel at the end of the user's group unless it is there; false for no such group. */
    static synchronized boolean follow(Store store, Store.User user, String groupId, JsonObject channel) {
        JsonArray channels = groupChannels(store, user, groupId);
        if (channels != null && indexOf(channels, channel.get("channel_id").getAsString()) < 0) {
            channels.add(channel.deepCopy());
        }
        return channels != null;
    }

    /** Takes the channel out of the user's group; whether it was there. */
    static synchronized boolean unfollow(Store store, Store.User user, String groupId, String channelId) {
        JsonArray channels = groupChannels(store, user, groupId);
        int at = channels == null ? -1 : indexOf(channels, channelId);
        if (at >= 0) {
            channels.remove(at);
        }
        return at >= 0;
    }

    /**
     * The user's group holds the channels of the ids in that order (ids of no channel are left
     * out); answers them, or null for no such group.
     */
    static synchronized JsonArray order(Store store, Store.User user, String groupId, List<String> ids) {
        JsonArray channels = groupChannels(store, user, groupId);
        if (channels == null) {
            return null;
        }
        JsonArray ordered = new JsonArray();
        for (String id : ids) {
            int at = indexOf(channels, id);
            JsonObject c = at >= 0 ? channels.get(at).getAsJsonObject() : channel(store, id);
            if (c != null && indexOf(ordered, id) < 0) {
                ordered.add(c);
            }
        }
        while (channels.size() > 0) {
            channels.remove(0);
        }
        channels.addAll(ordered);
        return ordered.deepCopy();
    }

    /** Position of the channel in the list, or -1. */
    private static int indexOf(JsonArray channels, String channelId) {
        for (int i = 0; i < channels.size(); i++) {
            JsonObject c = channels.get(i).getAsJsonObject();
            if (c.has("channel_id") && c.get("channel_id").getAsString().equals(channelId)) {
                return i;
            }
        }
        return -1;
    }

    /** A channel by id: the data file's, the Clips channel, one a card lists, a stock's, a media account's; null for none. */
    static JsonObject channel(Store store, String id) {
        if (FeedHandler.CLIPS_CHANNEL.equals(id)) {
            return FeedHandler.clipsChannel();
        }
        for (JsonElement e : store.channels) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel_id").getAsString().equals(id)) {
                return c.deepCopy();
            }
        }
        // the channels of the cards that list channels (the Technology feed's card to follow: Local, Ads)
        for (JsonObject d : store.docsOf(null)) {
            for (JsonElement e : d.has("channels") ? d.getAsJsonArray("channels") : new JsonArray()) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (id.equals(c.has("id") ? c.get("id").getAsString() : c.get("channel_id").getAsString())) {
                    c.addProperty("channel_id", id);
                    return c;
                }
            }
        }
        JsonObject stock = QuoteHandler.stockChannel(id);
        return stock != null ? stock : WeMediaHandler.account(id);
    }

    /** A keyword channel of that word, as creating a channel by name makes it. */
    static JsonObject keywordChannel(String word) {
        JsonObject c = new JsonObject();
        c.addProperty("channel_id", "w_" + word);
        c.addProperty("id", "w_" + word);
        c.addProperty("name", word);
        c.addProperty("type", "keyword");
        return c;
    }

    /** A keyword's news (news-list-for-keyword, or a keyword channel's own list), else false. */
    static boolean isKeywordList(Req req) {
        String channelId = req.param("channel_id");
        return req.exchange.getRequestURI().getPath().endsWith("news-list-for-keyword")
                || channelId != null && channelId.startsWith("w_");
    }

    /** The documents whose title or summary holds the word ("display", else the keyword channel's name). */
    static Object keywordFeed(Store store, Req req) {
        String word = req.param("display");
        if (word == null || word.isEmpty()) {
            word = req.param("channel_id") == null ? "" : req.param("channel_id").replaceFirst("^w_", "");
        }
        try {
            // the app encodes the word once itself, and once more as a parameter
            word = URLDecoder.decode(word, "UTF-8").toLowerCase();
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            word = word.toLowerCase();
        }
        JsonArray found = new JsonArray();
        for (JsonObject d : store.docsOf(null)) {
            String text = (d.get("title").getAsString() + " " + (d.has("summary") ? d.get("summary").getAsString() : "")).toLowerCase();
            if (!word.isEmpty() && text.contains(word)) {
                JsonObject item = d.deepCopy();
                item.remove("content");
                found.add(item);
            }
        }
        JsonObject json = NewsServer.page(req, found);
        json.addProperty("channel_name", word);
        return json;
    }

    private Object categories(Req req) {
        String selected = req.param("selected");
        String[] chosen = CATEGORIES[0];
        JsonArray categories = new JsonArray();
        for (String[] c : CATEGORIES) {
            JsonObject category = new JsonObject();
            category.addProperty("id", c[0]);
            category.addProperty("name", c[1]);
            category.addProperty("image", "{server}/image/" + c[0] + ".png");
            categories.add(category);
            if (c[0].equals(selected)) {
                chosen = c;
            }
        }
        JsonArray channels = new JsonArray();
        for (int i = 2; i < chosen.length; i++) {
            for (int k = 0; k < server.store.channels.size(); k++) {
                JsonObject channel = server.store.channels.get(k).getAsJsonObject();
                if (chosen[i].equals(channel.get("channel_id").getAsString())) {
                    channels.add(channel.deepCopy());
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("selected", chosen[0]);
        json.add("categories", categories);
        json.add("channels", channels);
        return json;
    }

    /**
     * A group's own first tab ("推荐") asks for the group id as its channel: the group's feed, here
     * every document, as for the hot list.
     */
    static boolean isGroupFeed(String channelId) {
        return channelId != null && channelId.matches("g[0-9]+");
    }

    static Object weMediaFeed(Store store, Req req) {
        JsonObject json = NewsServer.page(req, weMediaDocs(store, null));
        return json;
    }

    /** The we-media feed's documents: every account's (null), else those of the account of that channel id. */
    static JsonArray weMediaDocs(Store store, String mediaId) {
        JsonArray all = new JsonArray();
        for (JsonObject d : store.docsOf(mediaId)) {
            if (d.has("wemedia_info")) {
                JsonObject item = d.deepCopy();
                item.remove("content");
                all.add(item);
            }
        }
        return all;
    }
}
