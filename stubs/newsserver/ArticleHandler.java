// Part of the news server stand-in: the article page's dislike reasons and shares, and the joke editor's upload token (P3).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ArticleHandler implements NewsServer.Area {
    private NewsServer server;

    /** The reasons the stand-in offers for disliking any document. */
    static final String[] DISLIKE_REASONS = {"Seen it already", "Poor quality", "Not interested"};

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // DislikeReasonRequest: docids=a[,b...] -> result {docid: [reason, ...]}
        server.api("contents/dislike-reason", this::dislikeReasons);
        // ShareApi: a channel or a channel group shared to an outside app
        server.api("interact/share-channel", req -> NewsServer.ok());
        server.api("interact/share-group", req -> NewsServer.ok());
        // TokenRequest (joke editor): a signed-in user's upload token, base64url("TOKEN__EXPIRY")
        server.api("user/token", this::uploadToken);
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
        JsonObject result = new JsonObject();
        for (String docId : docIds.split(",")) {
            JsonArray reasons = new JsonArray();
            for (String reason : DISLIKE_REASONS) {
                reasons.add(reason);
            }
            result.add(docId, reasons);
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }
}
