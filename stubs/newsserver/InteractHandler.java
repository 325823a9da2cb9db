// Part of the news server stand-in: likes (favourites) with their tags, thumbs up/down and dislikes of documents, kept per user.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class InteractHandler implements NewsServer.Area {
    /** Each server's dislikes of documents, by the signed-in user's id, in the order they came. */
    private static final Map<NewsServer, Map<Long, List<Dislike>>> DISLIKES = Collections.synchronizedMap(new WeakHashMap<>());
    private NewsServer server;
    /** Likes per user id, by document id, in the order they were liked. */
    private final Map<Long, Map<String, Like>> likes = new HashMap<>();
    /** Each user's tags: name to tag uid. */
    private final Map<Long, Map<String, String>> userTags = new HashMap<>();
    private int nextTag = 1;

    /** One liked document (or web page, then with its url and title): the like's uid, when it was made and the tag names put on it. */
    static class Like {
        String uid;
        String docId;
        String url;
        String title;
        String time;
        final Set<String> tags = new LinkedHashSet<>();
    }

    /** One dislike of a document as sent: its docid, its channel_id and the reasons ticked (detail; none for a plain dislike). */
    public static class Dislike {
        public String docId;
        public String channelId;
        public final List<String> reasons = new ArrayList<>();
    }

    /** The dislikes each user of a server sent. */
    public static Map<Long, List<Dislike>> dislikes(NewsServer server) {
        return DISLIKES.computeIfAbsent(server, s -> Collections.synchronizedMap(new HashMap<>()));
    }

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("interact/like-news", this::like);
        server.api("interact/get-like", this::likedList);
        server.api("interact/update-like", this::updateTags);
        server.api("interact/like-url", this::likeUrl);
        server.api("interact/thumbsup-news", req -> count(req, "up"));
        server.api("interact/thumbsdown-news", req -> count(req, "down"));
        server.api("interact/dislike-news", this::dislike);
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

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A ";"-joined list (the names come URL-encoded once more by the app). */
    private static Set<String> list(String value) {
        Set<String> set = new LinkedHashSet<>();
        if (value != null) {
            for (String s : value.split(";")) {
                if (!s.isEmpty()) {
                    set.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
        }
        return set;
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
        Like like;
        synchronized (this) {
            Map<String, Like> mine = likes.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
            like = mine.get(docId);
            if (like == null) {
                like = new Like();
                like.uid = "l" + user.id + "_" + docId;
                like.docId = docId;
                like.time = now();
                mine.put(docId, like);
                doc.addProperty("like", doc.get("like").getAsInt() + 1);
            }
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("like", doc.get("like").getAsInt());
        json.addProperty("uid", like.uid);
        return json;
    }

    /** A web page shared into the app from elsewhere, kept as a favourite under its url. */
    private Object likeUrl(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String url = req.param("url");
        if (url == null || url.isEmpty()) {
            return NewsServer.fail(2, "no url");
        }
        synchronized (this) {
            Map<String, Like> mine = likes.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
            String key = "url:" + url;
            if (!mine.containsKey(key)) {
                Like like = new Like();
                like.uid = "u" + user.id + "_" + Integer.toHexString(url.hashCode());
                like.docId = key;
                like.url = url;
                like.title = req.param("title");
                like.time = now();
                mine.put(key, like);
            }
        }
        return NewsServer.ok();
    }

    /**
     * With only_uids the user's likes as uid and time, with the user's tags ("usertags"); with
     * a body {"uids": "a;b"} those likes as whole items; else every like as a whole item.
     */
    private synchronized Object likedList(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        Set<String> wanted = null;
        if (req.body.startsWith("{")) {
            JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
            wanted = body.has("uids") ? list(body.get("uids").getAsString()) : null;
        }
        boolean onlyUids = "true".equals(req.param("only_uids"));
        JsonArray result = new JsonArray();
        Map<String, Like> mine = likes.getOrDefault(user.id, new LinkedHashMap<>());
        for (Like like : mine.values()) {
            if (wanted != null && !wanted.contains(like.uid)) {
                continue;
            }
            JsonObject item;
            if (onlyUids) {
                item = new JsonObject();
            } else if (like.url != null) {
                item = new JsonObject();
                item.addProperty("ctype", "news");
                item.addProperty("title", like.title == null ? like.url : like.title);
                item.addProperty("url", like.url);
                JsonArray tags = new JsonArray();
                like.tags.forEach(tags::add);
                item.add("tags", tags);
                item.addProperty("userid", user.id);
            } else {
                item = server.store.findDoc(like.docId).deepCopy();
                item.remove("content");
                JsonArray tags = new JsonArray();
                like.tags.forEach(tags::add);
                item.add("tags", tags);
                item.addProperty("userid", user.id);
            }
            item.addProperty("uid", like.uid);
            item.addProperty("docid", like.docId);
            item.addProperty("createTime", like.time);
            item.addProperty("updateTime", like.time);
            result.add(item);
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        json.add("usertags", tagsOf(user.id, null));
        return json;
    }

    private JsonArray tagsOf(long userId, Set<String> fresh) {
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, String> e : userTags.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tagname", e.getKey());
            tag.addProperty("uid", e.getValue());
            if (fresh != null) {
                tag.addProperty("isnew", fresh.contains(e.getKey()) ? "true" : "false");
            }
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Puts the tags named in addtags on the likes in uids (a name the user has not used yet makes
     * a new tag, answered with isnew "true") and takes those in rmtags off them.
     */
    private synchronized Object updateTags(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        Set<String> uids = list(req.param("uids"));
        Set<String> add = list(req.param("addtags"));
        Set<String> remove = list(req.param("rmtags"));
        Map<String, String> tags = userTags.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        Set<String> fresh = new HashSet<>();
        for (String name : add) {
            if (!tags.containsKey(name)) {
                tags.put(name, "t" + (nextTag++));
                fresh.add(name);
            }
        }
        for (Like like : likes.getOrDefault(user.id, new LinkedHashMap<>()).values()) {
            if (uids.contains(like.uid)) {
                like.tags.addAll(add);
                like.tags.removeAll(remove);
                like.time = now();
            }
        }
        JsonObject json = NewsServer.ok();
        JsonArray result = new JsonArray();
        JsonObject owner = new JsonObject();
        owner.addProperty("userid", user.id);
        result.add(owner);
        json.add("result", result);
        json.add("usertags", tagsOf(user.id, fresh));
        return json;
    }

    /**
     * Removes the likes named in uids (the favourites list's delete); a dislike of a document is
     * kept for the user with its channel and the reasons in detail (a JSON array of their texts).
     */
    private synchronized Object dislike(Req req) {
        Store.User user = server.store.bySession(req.session());
        Set<String> uids = list(req.param("uids"));
        if (user != null && !uids.isEmpty()) {
            likes.getOrDefault(user.id, new LinkedHashMap<>()).values().removeIf(like -> uids.contains(like.uid));
        }
        if (user != null && req.param("docid") != null) {
            Dislike dislike = new Dislike();
            dislike.docId = req.param("docid");
            dislike.channelId = req.param("channel_id");
            if (req.param("detail") != null) {
                JsonParser.parseString(req.param("detail")).getAsJsonArray().forEach(r -> dislike.reasons.add(r.getAsString()));
            }
            dislikes(server).computeIfAbsent(user.id, k -> new ArrayList<>()).add(dislike);
        }
        return NewsServer.ok();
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
