// Part of the news server stand-in: channel lists.
package newsserver;

import com.google.gson.JsonObject;

public class ChannelHandler implements NewsServer.Area {
    private NewsServer server;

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
