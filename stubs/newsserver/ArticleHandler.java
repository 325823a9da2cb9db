// Part of the news server stand-in: the article page's dislike reasons (each document's own) and shares
// (counted per channel or group shared), and the joke editor's upload token.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ArticleHandler implements NewsServer.Area {
    private NewsServer server;

    /** How often each channel ("channel:" + id) and group ("group:" + id) was shared. */
    private final Map<String, Integer> shares = new HashMap<>();

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // DislikeReasonRequest: docids=a[,b...] -> result {docid: [reason, ...]}
        server.api("contents/dislike-reason", this::dislikeReasons);
        // ShareApi: a channel or a channel group shared to an outside app; the answer's "result" is
        // what the share shows of it (title, summary, image)
        server.api("interact/share-channel", this::shareChannel);
        server.api("interact/share-group", this::shareGroup);
        // TokenRequest (joke editor): a signed-in user's upload token, base64url("TOKEN__EXPIRY")
        server.api("user/token", this::uploadToken);
    }

    private synchronized JsonObject shared(String key, String title, String summary, String image) {
        shares.merge(key, 1, Integer::sum);
        JsonObject result = new JsonObject();
        result.addProperty("title", title);
        result.addProperty("summary", summary);
        result.addProperty("image", image);
        result.addProperty("share_count", shares.get(key));
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }

    private Object shareChannel(Req req) {
        String id = req.param("channel_id");
        for (JsonElement e : server.store.channels) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel_id").getAsString().equals(id) || c.get("id").getAsString().equals(id)) {
                return shared("channel:" + c.get("channel_id").getAsString(), c.get("name").getAsString(),
                        c.get("summary").getAsString(), c.get("image").getAsString());
            }
        }
        return NewsServer.fail(2, "no such channel");
    }

    /** A group of the signed-in user's groups; its summary names its channels, its image is its first channel's. */
    private Object shareGroup(Req req) {
        String id = req.param("group_id");
        for (JsonElement e : ListsHandler.userChannels(server.store, server.store.bySession(req.session()))) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("group_id").getAsString().equals(id)) {
                StringBuilder names = new StringBuilder();
                String image = "";
                JsonArray channels = g.has("channels") ? g.getAsJsonArray("channels") : new JsonArray();
                for (JsonElement ch : channels) {
                    JsonObject c = ch.getAsJsonObject();
                    names.append(names.length() > 0 ? ", " : "").append(c.has("name") ? c.get("name").getAsString() : "");
                    if (image.isEmpty() && c.has("image")) {
                        image = c.get("image").getAsString();
                    }
                }
                return shared("group:" + id, g.get("name").getAsString(), names.toString(), image);
            }
        }
        return NewsServer.fail(2, "no such group");
    }

    private Object uploadToken(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        String token = "t" + user.id + "__" + expiry;
        JsonObject json = NewsServer.ok();
        json.addProperty("token", java.util.Base64.getUrlEncoder().encodeToString(token.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return json;
    }

    private Object dislikeReasons(Req req) {
        String docIds = req.param("docids");
        if (docIds == null || docIds.isEmpty()) {
            return NewsServer.fail(2, "no docids");
        }
        // each document's own reasons (data.json's "dislike_reasons"); one with none, or no such
        // document, is left out of the answer
        JsonObject result = new JsonObject();
        for (String docId : docIds.split(",")) {
            JsonObject doc = server.store.findDoc(docId);
            if (doc != null && doc.has("dislike_reasons")) {
                result.add(docId, doc.get("dislike_reasons").deepCopy());
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }
}
