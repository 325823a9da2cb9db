// Part of the news server stand-in: the we-media feed (channel u25582, the app's NewsListFragment2)
// and the channel categories (CategoryChannelListActivity).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The we-media feed's news list: made-up articles of two we-media accounts, each carrying its
 * account (wemedia_info), as the feed's WeMediaNewsItem reads them. NewsHandler's channel lists
 * hand the feed channel's requests here; the documents stay out of the other channels' lists.
 */
public class ListsHandler implements NewsServer.Area {
    static final String WEMEDIA_CHANNEL = "u25582";

    /** Category id, name, then the stand-in channels in it. */
    private static final String[][] CATEGORIES = {
            {"cat_news", "News", "c_tech", "c_sport"},
            {"cat_life", "Life", "c_food", "c_travel"},
    };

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
     * the other bottom-tab groups (FeedHandler).
     */
    static JsonArray userChannels(Store store) {
        JsonArray channels = new JsonArray();
        for (int i = 0; i < store.channels.size(); i++) {
            channels.add(store.channels.get(i).getAsJsonObject().deepCopy());
        }
        JsonObject home = new JsonObject();
        home.addProperty("type", "group");
        home.addProperty("group_id", "g90");
        home.addProperty("fromId", "g90");
        home.addProperty("name", "Home");
        home.add("channels", channels);
        JsonArray groups = new JsonArray();
        groups.add(home);
        FeedHandler.addGroups(groups);
        AppGroupHandler.apply(store, groups);
        return groups;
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

    static Object weMediaFeed(Req req) {
        JsonArray all = new JsonArray();
        all.add(doc("wm001", "m_demo1", "Demo Kitchen", "Five-minute noodles, tested", 1));
        all.add(doc("wm002", "m_demo2", "Demo Garden", "Tomatoes on a balcony", 0));
        JsonObject json = NewsServer.page(req, all);
        return json;
    }

    private static JsonObject doc(String docId, String mediaId, String mediaName, String title, int displayStyle) {
        JsonObject media = new JsonObject();
        media.addProperty("channel_id", mediaId);
        media.addProperty("fromId", mediaId);
        media.addProperty("name", mediaName);
        media.addProperty("type", "media");
        media.addProperty("image", "{server}/image/" + mediaId + ".png");
        JsonObject doc = new JsonObject();
        doc.addProperty("docid", docId);
        doc.addProperty("ctype", "news");
        doc.addProperty("source_type", "wemedia");
        doc.addProperty("display_type", 0);
        doc.addProperty("display_style", displayStyle);
        doc.addProperty("display_flag", 1);
        doc.addProperty("title", title);
        doc.addProperty("source", mediaName);
        doc.addProperty("date", "2026-01-03 08:00:00");
        doc.addProperty("image", "{server}/image/" + docId + ".png");
        doc.addProperty("url", "{server}/article/" + docId + ".html");
        doc.addProperty("summary", "A made-up we-media story.");
        doc.add("wemedia_info", media);
        return doc;
    }
}
