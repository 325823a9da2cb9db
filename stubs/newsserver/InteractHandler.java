// Part of the news server stand-in: likes (favourites), thumbs up/down and dislikes of documents.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InteractHandler implements NewsServer.Area {
    private NewsServer server;
    /** Liked document ids per user id, in the order they were liked. */
    private final Map<Long, Set<String>> likes = new HashMap<>();

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("interact/like-news", this::like);
        server.api("interact/get-like", this::likedList);
        server.api("interact/thumbsup-news", req -> count(req, "up"));
        server.api("interact/thumbsdown-news", req -> count(req, "down"));
        server.api("interact/dislike-news", req -> NewsServer.ok());
    }

    /** The docid comes as a parameter (LikeNewsRequest) or in a JSON body (AccountApi.addFavorite). */
    private static String docId(Req req) {
        String docId = req.param("docid");
        if (docId == null && req.body.startsWith("{")) {
            JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
            docId = body.has("docid") ? body.get("docid").getAsString() : null;
        }
        return docId;
    }

    private Object like(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String docId = docId(req);
        JsonObject doc = server.store.findDoc(docId);
        if (doc == null) {
            return NewsServer.fail(2, "no such document");
        }
        synchronized (this) {
            if (likes.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(docId)) {
                doc.addProperty("like", doc.get("like").getAsInt() + 1);
            }
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("like", doc.get("like").getAsInt());
        json.addProperty("uid", "l" + user.id + "_" + docId);
        return json;
    }

    private synchronized Object likedList(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonArray result = new JsonArray();
        Set<String> liked = likes.get(user.id);
        if (liked != null) {
            for (String docId : liked) {
                JsonObject item = server.store.findDoc(docId).deepCopy();
                item.remove("content");
                result.add(item);
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }

    /** Thumbs up or down: one more, answered with the new count under the same name. */
    private Object count(Req req, String field) {
        JsonObject doc = server.store.findDoc(req.param("docid"));
        if (doc == null) {
            return NewsServer.fail(2, "no such document");
        }
        synchronized (this) {
            doc.addProperty(field, doc.get(field).getAsInt() + 1);
        }
        JsonObject json = NewsServer.ok();
        json.addProperty(field, doc.get(field).getAsInt());
        return json;
    }
}
