// Part of the news server stand-in: the channel editor's requests: batch booking and unbooking of
// channels (BatchModifyChannelsApi) and saving a group's channel order (GroupOrderRequest), both kept
// in the user's channels (ListsHandler); the category pages (the data file's "navigation"); the
// sections of the stock channel (from the data file's quotes, with the stock channel's news) and of
// the movie channel.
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
        server.api("channel/navigation-for-vertical", this::navigation);
        server.route("/stock/news", this::stockNews);
    }

    private JsonObject body(Req req) {
        return req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
    }

    /**
     * Body {"created_channels":[{"channel_id"|"name","group_id"}], "deleted_channels":[{"channel_id","group_id"}]}:
     * changes the user's group (a name becomes a keyword channel) and answers the created channels
     * and the deleted ids.
     */
    private Object batchModify(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = body(req);
        JsonArray created = new JsonArray();
        if (body.has("created_channels")) {
            for (JsonElement e : body.getAsJsonArray("created_channels")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject c = a.has("channel_id") ? ListsHandler.channel(server.store, a.get("channel_id").getAsString()) : null;
                if (c == null && a.has("name")) {
                    c = ListsHandler.keywordChannel(a.get("name").getAsString());
                }
                if (c != null && ListsHandler.follow(server.store, user, groupId(a), c)) {
                    created.add(c);
                }
            }
        }
        JsonArray deleted = new JsonArray();
        if (body.has("deleted_channels")) {
            for (JsonElement e : body.getAsJsonArray("deleted_channels")) {
                JsonObject a = e.getAsJsonObject();
                if (ListsHandler.unfollow(server.store, user, groupId(a), a.get("channel_id").getAsString())) {
                    JsonObject d = new JsonObject();
                    d.addProperty("channel_id", a.get("channel_id").getAsString());
                    deleted.add(d);
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("created_channels", created);
        json.add("deleted_channels", deleted);
        return json;
    }

    private static String groupId(JsonObject entry) {
        return entry.has("group_id") ? entry.get("group_id").getAsString() : null;
    }

    /** Body {"group_id", "order":[channel ids]}: the user's group holds those channels in that order; answers them. */
    private Object setOrder(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = body(req);
        java.util.List<String> ids = new java.util.ArrayList<>();
        if (body.has("order")) {
            for (JsonElement e : body.getAsJsonArray("order")) {
                ids.add(e.getAsString());
            }
        }
        JsonArray channels = ListsHandler.order(server.store, user, body.has("group_id") ? body.get("group_id").getAsString() : null, ids);
        if (channels == null) {
            return NewsServer.fail(5, "no such group");
        }
        JsonObject json = NewsServer.ok();
        json.add("channels", channels);
        return json;
    }

    /**
     * A category page (NavigationRequest: template, interest_id), from the data file's "navigation":
     * a first-level category's id answers its channels as "channel" columns; any other id (the
     * page a web page opens) answers the first-level categories as "navigation_level1" columns.
     */
    private Object navigation(Req req) throws java.io.IOException {
        JsonArray categories = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("navigation");
        JsonArray columns = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("interest_id").getAsString().equals(req.param("interest_id"))) {
                columns = new JsonArray();
                for (JsonElement id : category.getAsJsonArray("channels")) {
                    JsonObject c = ListsHandler.channel(server.store, id.getAsString());
                    JsonObject column = new JsonObject();
                    column.addProperty("template", "channel");
                    column.addProperty("name", c.get("name").getAsString());
                    column.addProperty("from_id", c.get("channel_id").getAsString());
                    column.addProperty("image", c.get("image").getAsString());
                    column.addProperty("summary", c.get("summary").getAsString());
                    columns.add(column);
                }
                break;
            }
            JsonObject column = new JsonObject();
            column.addProperty("template", "navigation_level1");
            column.add("interest_id", category.get("interest_id"));
            column.add("name", category.get("name"));
            column.add("image", category.get("image"));
            columns.add(column);
        }
        JsonObject document = new JsonObject();
        document.add("columns", columns);
        JsonArray documents = new JsonArray();
        documents.add(document);
        JsonObject json = NewsServer.ok();
        json.add("documents", documents);
        return json;
    }

    /** The stock page's channel (StockActivity, group g90) and a movie's page (NaviChannelActivity). */
    static final String STOCK_CHANNEL = "c_stock";
    static final String MOVIE_CHANNEL = "c_movie";

    /**
     * The stock channel: the index card of the first three quotes with the channel's news under it
     * (news_url; its first news is the card's more_url), then the optional-stock section.
     */
    static Object stockChannel(Store store) throws java.io.IOException {
        JsonArray quotes = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("quotes");
        JsonObject index = new JsonObject();
        index.addProperty("docid", "stock_index");
        index.addProperty("ctype", "stockindex");
        index.addProperty("title", "Markets");
        JsonArray items = new JsonArray();
        JsonArray channels = new JsonArray();
        for (JsonElement e : quotes) {
            JsonObject q = e.getAsJsonObject();
            String id = "s_" + q.get("market").getAsString() + q.get("code").getAsString();
            double price = q.get("price").getAsDouble();
            double preClose = q.get("pre_close").getAsDouble();
            if (items.size() < 3) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("name", q.get("name").getAsString());
                item.addProperty("code", String.format(java.util.Locale.US, "%.2f", price));
                item.addProperty("change", String.format(java.util.Locale.US, "%.2f", price - preClose));
                // the rate carries its sign, a rise's "+" too
                item.addProperty("rate", String.format(java.util.Locale.US, "%+.2f", (price - preClose) * 100 / preClose));
                item.addProperty("channel_id", id);
                items.add(item);
            }
            JsonObject channel = new JsonObject();
            channel.addProperty("channel_id", id);
            channel.addProperty("fromId", q.get("code").getAsString());
            channel.addProperty("name", q.get("name").getAsString());
            channel.addProperty("type", "kstock");
            channel.addProperty("market", q.get("market").getAsString());
            channel.addProperty("stock_type", "stock");
            channels.add(channel);
        }
        index.add("items", items);
        index.addProperty("display_type", 32);
        index.addProperty("news_url", "{server}/stock/news");
        java.util.List<JsonObject> own = store.docsOf(STOCK_CHANNEL);
        if (!own.isEmpty()) {
            index.add("more_url", own.get(0).get("url"));
        }
        JsonObject optional = new JsonObject();
        optional.addProperty("docid", "stock_optional");
        optional.addProperty("ctype", "optional_stock");
        optional.add("channels", channels);
        return page(STOCK_CHANNEL, "Stocks", index, optional);
    }

    /** The stock channel's news titles, as the stock page's index card asks for them (news_url). */
    private Object stockNews(Req req) {
        JsonArray news = new JsonArray();
        for (JsonObject doc : server.store.docsOf(STOCK_CHANNEL)) {
            JsonObject item = new JsonObject();
            item.add("title", doc.get("title"));
            news.add(item);
        }
        JsonObject json = NewsServer.ok();
        json.add("newsinfo", news);
        return json;
    }

    /** The movie channel: the movie's header and its tabs (three channel tabs). */
    static Object movieChannel() {
        JsonObject header = new JsonObject();
        header.addProperty("docid", "movie_header");
        header.addProperty("ctype", "movie_header");
        header.addProperty("name", "The Tea Road");
        header.addProperty("image", "{server}/image/movie.png");
        header.addProperty("duration", 118);
        header.addProperty("area", "China");
        header.addProperty("release_date", "2026-05-01");
        header.addProperty("description", "A caravan carries tea across the mountains.");
        header.addProperty("score", 8.1);
        JsonArray category = new JsonArray();
        category.add("Drama");
        category.add("History");
        header.add("category", category);
        JsonObject tabs = new JsonObject();
        tabs.addProperty("docid", "movie_tabs");
        tabs.addProperty("ctype", "interest_navigation");
        tabs.addProperty("module_name", "movie_navigation");
        JsonArray columns = new JsonArray();
        String[][] names = {{"Reviews", "c_tech"}, {"News", "c_sport"}, {"Trailers", "c_travel"}};
        for (String[] n : names) {
            JsonObject column = new JsonObject();
            column.addProperty("template", "channel");
            column.addProperty("name", n[0]);
            column.addProperty("from_id", n[1]);
            column.addProperty("image", "{server}/image/" + n[1] + ".png");
            columns.add(column);
        }
        tabs.add("columns", columns);
        return page(MOVIE_CHANNEL, "The Tea Road", header, tabs);
    }

    private static JsonObject page(String channelId, String name, JsonObject... docs) {
        JsonArray result = new JsonArray();
        for (JsonObject doc : docs) {
            doc.addProperty("channel_id", channelId);
            result.add(doc);
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        json.addProperty("fresh_count", result.size());
        json.addProperty("total_count", result.size());
        json.addProperty("channel_name", name);
        return json;
    }
}
