// Part of the news server stand-in: the channel editor's requests (discover part): batch booking and
// unbooking of channels (BatchModifyChannelsApi) and saving a group's channel order (GroupOrderRequest).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DiscoverHandler implements NewsServer.Area {
    private NewsServer server;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("channel/batch-modify", this::batchModify);
        server.api("group/group-set-order", this::setOrder);
    }

    private JsonObject body(Req req) {
        return req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
    }

    private JsonObject channel(String id) {
        for (JsonElement e : server.store.channels) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel_id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Body {"created_channels":[{"channel_id"|"name","group_id"}], "deleted_channels":[{"channel_id"}]}:
     * answers the created channels (a name becomes a keyword channel) and the deleted ids.
     */
    private Object batchModify(Req req) {
        JsonObject body = body(req);
        JsonArray created = new JsonArray();
        if (body.has("created_channels")) {
            for (JsonElement e : body.getAsJsonArray("created_channels")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject c = a.has("channel_id") ? channel(a.get("channel_id").getAsString()) : null;
                if (c == null && a.has("name")) {
                    String name = a.get("name").getAsString();
                    c = new JsonObject();
                    c.addProperty("channel_id", "w_" + name);
                    c.addProperty("name", name);
                    c.addProperty("type", "keyword");
                }
                if (c != null) {
                    created.add(c.deepCopy());
                }
            }
        }
        JsonArray deleted = new JsonArray();
        if (body.has("deleted_channels")) {
            for (JsonElement e : body.getAsJsonArray("deleted_channels")) {
                JsonObject d = new JsonObject();
                d.addProperty("channel_id", e.getAsJsonObject().get("channel_id").getAsString());
                deleted.add(d);
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("created_channels", created);
        json.add("deleted_channels", deleted);
        return json;
    }

    /** Body {"group_id", "order":[channel ids]}: answers the group's channels in that order. */
    private Object setOrder(Req req) {
        JsonObject body = body(req);
        JsonArray channels = new JsonArray();
        if (body.has("order")) {
            for (JsonElement e : body.getAsJsonArray("order")) {
                JsonObject c = channel(e.getAsString());
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("channel_id", e.getAsString());
                    c.addProperty("name", e.getAsString());
                } else {
                    c = c.deepCopy();
                }
                channels.add(c);
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("channels", channels);
        return json;
    }
}
