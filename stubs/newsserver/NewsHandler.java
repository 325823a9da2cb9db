// Part of the news server stand-in: news lists, article content and comments.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class NewsHandler implements NewsServer.Area {
    private NewsServer server;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        // ChannelNewsApi's lists (channel_id, cstart, cend)
        server.api("channel/news-list-for-channel", this::newsList);
        server.api("channel/best-news", this::newsList);
        server.api("channel/news-list-for-hot-channel", this::newsList);
        server.api("channel/news-list-for-keyword", this::newsList);
        server.api("channel/news-list-for-source", this::newsList);
        server.api("channel/news-list-for-vertical", this::newsList);
        server.api("channel/news-list-for-best-channel", this::newsList);
        server.api("channel/news-list-for-topic", this::newsList);
        // the home-screen widget's list (WidgetNewsApi through AccountApi.request)
        server.api("channel/news-list-for-widget", this::newsList);
        // ChannelNewsListRequest's fixed URL
        server.route("/home/q/news_list_for_channel", this::newsList);
        // ContentDocumentRequest (docid=a,b,...)
        server.api("contents/content", this::content);
        server.api("contents/comments", this::comments);
        server.api("interact/add-comment", this::addComment);
        server.api("interact/del-comment", this::deleteComment);
        server.api("interact/like-comment", this::likeComment);
        server.api("contents/comment-replies", this::replies);
        // the article page each item's url points at
        server.route("/article/", this::article);
    }

    private Object deleteComment(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String id = req.param("comment_id") != null ? req.param("comment_id") : req.param("reply_id");
        if (!server.store.deleteComment(req.param("docid"), id, user)) {
            return NewsServer.fail(2, "no such comment of yours");
        }
        return NewsServer.ok();
    }

    private Object likeComment(Req req) {
        JsonObject c = server.store.findComment(req.param("comment_id"));
        if (c == null) {
            return NewsServer.fail(2, "no such comment");
        }
        synchronized (server.store) {
            c.addProperty("like", c.get("like").getAsInt() + 1);
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("like", c.get("like").getAsInt());
        return json;
    }

    /** A comment with its replies. */
    private Object replies(Req req) {
        JsonObject c = server.store.findComment(req.param("comment_id"));
        if (c == null) {
            return NewsServer.fail(2, "no such comment");
        }
        JsonObject comment = c.deepCopy();
        if (!comment.has("replies")) {
            comment.add("replies", new JsonArray());
        }
        JsonObject json = NewsServer.ok();
        json.add("comment", comment);
        json.addProperty("reply_n", comment.getAsJsonArray("replies").size());
        return json;
    }

    private Object article(Req req) throws java.io.IOException {
        String path = req.exchange.getRequestURI().getPath();
        String docId = path.substring("/article/".length()).replace(".html", "");
        JsonObject doc = server.store.findDoc(docId);
        if (doc == null) {
            NewsServer.send(req.exchange, 404, "text/html", NewsServer.bytes("<html><body>Not found</body></html>"));
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + doc.get("title").getAsString() + "</title></head><body><h1>"
                + doc.get("title").getAsString() + "</h1><img src=\"" + doc.get("image").getAsString() + "\">"
                + doc.get("content").getAsString() + "</body></html>";
        NewsServer.send(req.exchange, 200, "text/html; charset=utf-8", NewsServer.bytes(html.replace("{server}", server.store.baseUrl)));
        return null;
    }

    /** Items cstart..cend of the channel (all channels when none is named), without content but offline. */
    private Object newsList(Req req) throws java.io.IOException {
        String channelId = req.param("channel_id");
        if (FeedHandler.CLIPS_CHANNEL.equals(channelId)) {
            return FeedHandler.clips(req);
        }
        if (FeedHandler.LOCAL_CHANNEL.equals(channelId)) {
            return FeedHandler.local(server.store, req);
        }
        if (ListsHandler.isKeywordList(req)) {
            return ListsHandler.keywordFeed(server.store, req);
        }
        if (AdHandler.AD_CHANNEL.equals(channelId)) {
            return AdHandler.adFeed(req);
        }
        // the follow group's own first tab: the followed accounts' news
        if (ListsHandler.WEMEDIA_CHANNEL.equals(channelId) || FeedHandler.FOLLOW_GROUP.equals(channelId)) {
            return ListsHandler.weMediaFeed(server.store, req);
        }
        // a we-media account's channel: the account's own news
        JsonArray own = channelId == null ? new JsonArray() : ListsHandler.weMediaDocs(server.store, channelId);
        if (own.size() > 0) {
            return NewsServer.page(req, own);
        }
        if (DiscoverHandler.STOCK_CHANNEL.equals(channelId)) {
            return DiscoverHandler.stockChannel(server.store);
        }
        if (DiscoverHandler.MOVIE_CHANNEL.equals(channelId)) {
            return DiscoverHandler.movieChannel();
        }
        if ("hot".equals(channelId) || "best".equals(channelId) || ListsHandler.isGroupFeed(channelId)) {
            channelId = null;
        }
        List<JsonObject> docs = server.store.docsOf(channelId);
        int start = Math.max(0, req.intParam("cstart", 0));
        int end = Math.min(docs.size(), req.intParam("cend", docs.size()));
        JsonArray result = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject item = docs.get(i).deepCopy();
            // the offline download's list (offline=true) takes each document whole
            if (!"true".equals(req.param("offline"))) {
                item.remove("content");
            }
            result.add(item);
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        json.addProperty("fresh_count", result.size());
        json.addProperty("total_count", docs.size());
        if (channelId != null) {
            json.addProperty("channel_name", channelName(channelId));
        }
        return json;
    }

    private String channelName(String channelId) {
        for (int i = 0; i < server.store.channels.size(); i++) {
            JsonObject c = server.store.channels.get(i).getAsJsonObject();
            if (channelId.equals(c.get("channel_id").getAsString())) {
                return c.get("name").getAsString();
            }
        }
        return channelId;
    }

    private Object content(Req req) {
        String ids = req.param("docid");
        if (ids == null || ids.isEmpty()) {
            return NewsServer.fail(1, "docid missing");
        }
        JsonArray documents = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject doc = server.store.findDoc(id);
            if (doc == null) {
                doc = FeedHandler.findClip(id);
            }
            if (doc == null) {
                doc = inCard(id);
            }
            if (doc != null) {
                documents.add(withRelated(req, doc.deepCopy()));
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("documents", documents);
        return json;
    }

    /** A document that a stored card holds in its "documents" (a gallery list's pictures); null if none. */
    private JsonObject inCard(String docId) {
        for (JsonObject card : server.store.docsOf(null)) {
            for (JsonElement doc : card.has("documents") ? card.getAsJsonArray("documents") : new JsonArray()) {
                if (doc.getAsJsonObject().get("docid").getAsString().equals(docId)) {
                    return doc.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * As the article page asks: up to three other documents of its channel with a content ad (the
     * small-image template 126) after them, and the channel itself.
     */
    private JsonObject withRelated(Req req, JsonObject doc) {
        String channelId = doc.has("channel_id") ? doc.get("channel_id").getAsString() : null;
        if ("true".equals(req.param("related_docs"))) {
            JsonArray related = new JsonArray();
            for (JsonObject other : server.store.docsOf(channelId)) {
                if (related.size() < 3 && !other.get("docid").equals(doc.get("docid"))) {
                    JsonObject item = other.deepCopy();
                    item.remove("content");
                    related.add(item);
                }
            }
            JsonObject ad = AdHandler.feedAd(6126, 126, "Sponsored: travel deals", "{server}/image/ad_6126.png");
            ad.addProperty("ctype", "advertisement");
            related.add(ad);
            doc.add("related_docs", related);
        }
        if ("true".equals(req.param("bottom_channels"))) {
            JsonArray channels = new JsonArray();
            // the data file's channels, then its other groups' (the stock channel)
            JsonArray known = server.store.channels.deepCopy();
            known.addAll(server.store.groupChannels());
            for (int i = 0; i < known.size() && channels.size() == 0; i++) {
                JsonObject c = known.get(i).getAsJsonObject();
                if (c.get("channel_id").getAsString().equals(channelId)) {
                    channels.add(c);
                }
            }
            doc.add("bottom_channels", channels);
        }
        return doc;
    }

    private Object comments(Req req) {
        List<JsonObject> list = server.store.commentsOf(req.param("docid"));
        JsonArray comments = new JsonArray();
        for (JsonObject c : list) {
            comments.add(c);
        }
        JsonObject json = NewsServer.ok();
        json.add("comments", comments);
        json.add("hot_comments", new JsonArray());
        json.addProperty("total", list.size());
        return json;
    }

    /** Needs a signed-in session (a guest counts). */
    private Object addComment(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String docId = req.param("docid");
        if (server.store.findDoc(docId) == null) {
            return NewsServer.fail(2, "no such document");
        }
        JsonObject json = NewsServer.ok();
        String replyTo = req.param("reply");
        JsonObject comment = replyTo == null ? server.store.addComment(docId, user, req.param("comment"))
                : server.store.addReply(docId, user, req.param("comment"), replyTo);
        if (comment == null) {
            return NewsServer.fail(2, "no such comment");
        }
        json.add("comment", comment);
        return json;
    }
}
