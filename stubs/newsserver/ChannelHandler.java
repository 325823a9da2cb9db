// Part of the news server stand-in: channel lists.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChannelHandler implements NewsServer.Area {
    private NewsServer server;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // ChannelListRequest's three list types
        server.api("channel/recommend-channel", this::recommended);
        server.api("channel/most-popular-channel", this::channels);
        server.api("home/channel-for-weibo", this::channels);
        // a channel group: GroupPreloadRequest reads the group and its preset_channels,
        // GroupChannelsRequest the channels by category
        server.api("group/get-channels", this::groupChannels);
        // following and unfollowing (CreateChannelApi, DeleteChannelApi), finding channels
        server.api("channel/create", this::follow);
        server.api("channel/delete", this::unfollow);
        server.api("channel/search-channel", this::search);
    }

    /**
     * Body {"created_channels":[{"channel_id"} or {"name"} for a keyword channel, with "group_id"]}:
     * each goes to the end of the user's group (g90 when none is named).
     */
    private Object follow(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonArray created = new JsonArray();
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        JsonArray asked = body.has("created_channels") ? body.getAsJsonArray("created_channels") : new JsonArray();
        for (JsonElement e : asked) {
            JsonObject a = e.getAsJsonObject();
            JsonObject c = a.has("channel_id") ? ListsHandler.channel(server.store, a.get("channel_id").getAsString()) : null;
            if (c == null && a.has("name")) {
                c = ListsHandler.keywordChannel(a.get("name").getAsString());
            }
            if (c != null && ListsHandler.follow(server.store, user, a.has("group_id") ? a.get("group_id").getAsString() : null, c)) {
                created.add(c);
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("created_channels", created);
        return json;
    }

    /** Body {"deleted_channels":[ids], "group_id"}; answers the ids it removed from the user's group. */
    private Object unfollow(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonArray deleted = new JsonArray();
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        String groupId = body.has("group_id") ? body.get("group_id").getAsString() : null;
        if (body.has("deleted_channels")) {
            for (JsonElement e : body.getAsJsonArray("deleted_channels")) {
                if (ListsHandler.unfollow(server.store, user, groupId, e.getAsString())) {
                    deleted.add(e.getAsString());
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("deleted_channels", deleted);
        return json;
    }

    /** Channels (the data file's, its groups' and Clips) whose name contains the word (any case); a stock_keyword searches the stocks. */
    private Object search(Req req) {
        if (req.param("stock_keyword") != null) {
            JsonObject json = NewsServer.ok();
            json.add("channels", QuoteHandler.stockChannels(req.param("stock_keyword")));
            return json;
        }
        String word = req.param("word") == null ? "" : req.param("word").toLowerCase();
        JsonArray found = new JsonArray();
        JsonArray channels = server.store.channels.deepCopy();
        channels.add(FeedHandler.clipsChannel());
        // and the channels of the data file's other groups (the stock channel)
        channels.addAll(server.store.groupChannels());
        for (JsonElement e : channels) {
            if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(word) && !found.contains(e)) {
                found.add(e.deepCopy());
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("channels", found);
        return json;
    }

    private Object groupChannels(Req req) {
        String groupId = req.param("group_id");
        JsonObject json = NewsServer.ok();
        json.addProperty("type", "group");
        json.addProperty("id", groupId == null ? "g_home" : groupId);
        json.addProperty("name", "Home");
        json.addProperty("bgcolor", "ffffff");
        json.addProperty("share_id", "");
        json.add("preset_channels", server.store.channels.deepCopy());
        JsonObject category = new JsonObject();
        category.addProperty("category", "All");
        category.addProperty("name", "All");
        category.add("channels", server.store.channels.deepCopy());
        com.google.gson.JsonArray categories = new com.google.gson.JsonArray();
        categories.add(category);
        json.addProperty("dim", 1);
        json.add("channels", categories);
        return json;
    }

    /** The data file's channels and the Clips channel (the channel editor offers those the user lacks). */
    private Object recommended(Req req) {
        JsonObject json = NewsServer.ok();
        JsonArray channels = server.store.channels.deepCopy();
        channels.add(FeedHandler.clipsChannel());
        json.add("channels", channels);
        return json;
    }

    private Object channels(Req req) {
        JsonObject json = NewsServer.ok();
        json.add("channels", server.store.channels.deepCopy());
        return json;
    }
}
