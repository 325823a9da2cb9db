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
    }

    private Object channels(Req req) {
        JsonObject json = NewsServer.ok();
        json.add("channels", server.store.channels.deepCopy());
        return json;
    }
}
