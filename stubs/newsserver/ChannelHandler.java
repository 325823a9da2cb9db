// Part of the news server stand-in: channel lists.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChannelHandler implements NewsServer.Area {
    private NewsServer server;
    /** Channel ids each user follows (by session user id). */
    private final Map<Long, Set<String>> followed = new HashMap<>();

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // ChannelListRequest's three list types
        server.api("channel/recommend-channel", this::channels);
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

    private JsonObject channel(String id) {
        for (JsonElement e : server.store.channels) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel_id").getAsString().equals(id)) {
                return c;
            }
        }
        JsonObject stock = QuoteHandler.stockChannel(id);
        return stock != null ? stock : WeMediaHandler.account(id);
    }

    /** Body {"created_channels":[{"channel_id"} or {"name"} for a keyword channel]}. */
    private Object follow(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonArray created = new JsonArray();
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        JsonArray asked = body.has("created_channels") ? body.getAsJsonArray("created_channels") : new JsonArray();
        synchronized (followed) {
            Set<String> mine = followed.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
            for (JsonElement e : asked) {
                JsonObject a = e.getAsJsonObject();
                JsonObject c = a.has("channel_id") ? channel(a.get("channel_id").getAsString()) : null;
                if (c == null && a.has("name")) {
                    String name = a.get("name").getAsString();
                    c = new JsonObject();
                    c.addProperty("channel_id", "w_" + name);
                    c.addProperty("id", "w_" + name);
                    c.addProperty("name", name);
                    c.addProperty("type", "keyword");
                }
                if (c != null) {
                    mine.add(c.get("channel_id").getAsString());
                    created.add(c.deepCopy());
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("created_channels", created);
        return json;
    }

    /** Body {"deleted_channels":[ids]}; answers the ids it removed. */
    private Object unfollow(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonArray deleted = new JsonArray();
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        if (body.has("deleted_channels")) {
            synchronized (followed) {
                Set<String> mine = followed.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
                for (JsonElement e : body.getAsJsonArray("deleted_channels")) {
                    if (mine.remove(e.getAsString())) {
                        deleted.add(e.getAsString());
                    }
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("deleted_channels", deleted);
        return json;
    }

    /** Channels whose name contains the word (any case); a stock_keyword searches the stocks. */
    private Object search(Req req) {
        if (req.param("stock_keyword") != null) {
            JsonObject json = NewsServer.ok();
            json.add("channels", QuoteHandler.stockChannels(req.param("stock_keyword")));
            return json;
        }
        String word = req.param("word") == null ? "" : req.param("word").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : server.store.channels) {
            if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(word)) {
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

    private Object channels(Req req) {
        JsonObject json = NewsServer.ok();
        json.add("channels", server.store.channels.deepCopy());
        return json;
    }
}
