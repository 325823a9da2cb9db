// Part of the news server stand-in: the stock quote service (discover part). QuoteTask posts a
// protobuf QuoteRequest to /hq/summary and reads a protobuf QuoteResult; StockInfoApi asks
// channel/stock-info for one stock as a channel, whose page is /hq/page. The stocks are the data
// file's "quotes".
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.QuoteModels;

public class QuoteHandler implements NewsServer.Area {
    private JsonArray quotes;

    @Override
    public void register(NewsServer server) {
        try {
            quotes = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("quotes");
        } catch (IOException e) {
            quotes = new JsonArray();
        }
        server.route("/hq/summary", this::summary);
        server.api("channel/stock-info", this::stockInfo);
        server.route("/hq/page", this::page);
    }

    /** Market codes as the app sends them (StockBinder.getMarketCode): sh 1, sz 2, hk 3, us 4. */
    static int marketCode(String market) {
        switch (market.toLowerCase()) {
            case "sh":
                return 1;
            case "sz":
                return 2;
            case "hk":
                return 3;
            case "us":
                return 4;
            default:
                return -1;
        }
    }

    private JsonObject find(String code, String market) {
        for (JsonElement e : quotes) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("code").getAsString().equalsIgnoreCase(code) && q.get("market").getAsString().equalsIgnoreCase(market)) {
                return q;
            }
        }
        return null;
    }

    /** stock_code, market (and stock_type): the stock as a "kstock" channel under "result". */
    private Object stockInfo(Req req) {
        JsonObject q = find(String.valueOf(req.param("stock_code")), String.valueOf(req.param("market")));
        if (q == null) {
            return NewsServer.fail(404, "no such stock");
        }
        JsonObject json = NewsServer.ok();
        json.add("result", channelOf(q, req.param("stock_type") == null ? "stock" : req.param("stock_type")));
        return json;
    }

    /** A stock as a "kstock" channel: id s_ + market + code, from id its code (what quotes ask by), its page /hq/page. */
    private static JsonObject channelOf(JsonObject q, String stockType) {
        String market = q.get("market").getAsString();
        String code = q.get("code").getAsString();
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_id", "s_" + market + code);
        channel.addProperty("fromId", code);
        channel.addProperty("name", q.get("name").getAsString());
        channel.addProperty("type", "kstock");
        channel.addProperty("market", market);
        channel.addProperty("stock_code", code);
        channel.addProperty("stock_type", stockType);
        channel.addProperty("url", "{server}/hq/page?market=" + market + "&code=" + code);
        return channel;
    }

    private static JsonArray dataQuotes() {
        try {
            return JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("quotes");
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    /**
     * The stock search (channel/search-channel with stock_keyword, ChannelHandler): the stocks
     * whose name or code holds the keyword (any case), as channels.
     */
    static JsonArray stockChannels(String keyword) {
        JsonArray found = new JsonArray();
        String word = keyword.trim().toLowerCase();
        for (JsonElement e : dataQuotes()) {
            JsonObject q = e.getAsJsonObject();
            if (!word.isEmpty() && (q.get("name").getAsString().toLowerCase().contains(word)
                    || q.get("code").getAsString().contains(word))) {
                found.add(channelOf(q, "stock"));
            }
        }
        return found;
    }

    /**
     * The stock channel of that id (s_ + market + code) or from id (its code, by which the stock
     * search follows it), for following it (channel/create); else null.
     */
    static JsonObject stockChannel(String channelId) {
        for (JsonElement e : dataQuotes()) {
            JsonObject q = e.getAsJsonObject();
            if (("s_" + q.get("market").getAsString() + q.get("code").getAsString()).equalsIgnoreCase(channelId)
                    || q.get("code").getAsString().equals(channelId)) {
                return channelOf(q, "stock");
            }
        }
        return null;
    }

    /** The stock's quote page: name, code and last price. */
    private Object page(Req req) throws IOException {
        JsonObject q = find(String.valueOf(req.param("code")), String.valueOf(req.param("market")));
        String html = q == null ? "<html><body>No such stock</body></html>"
                : "<html><body><h3>" + q.get("name").getAsString() + " (" + q.get("market").getAsString().toUpperCase()
                + q.get("code").getAsString() + ")</h3><p>" + q.get("price").getAsDouble() + "</p></body></html>";
        NewsServer.send(req.exchange, 200, "text/html; charset=utf-8", NewsServer.bytes(html));
        return null;
    }

    /** One entry per requested stock the data file knows (same code, ignoring case, and market). */
    private Object summary(Req req) throws IOException {
        QuoteModels.QuoteRequest request = QuoteModels.QuoteRequest.parseFrom(req.raw);
        List<QuoteModels.QuoteEntry> found = new ArrayList<>();
        for (QuoteModels.QuoteRequestItem item : request.items) {
            for (JsonElement e : quotes) {
                JsonObject q = e.getAsJsonObject();
                if (q.get("code").getAsString().equalsIgnoreCase(item.code)
                        && marketCode(q.get("market").getAsString()) == item.market) {
                    QuoteModels.QuoteEntry entry = new QuoteModels.QuoteEntry();
                    entry.code = q.get("code").getAsString();
                    entry.market = item.market;
                    entry.status = q.get("status").getAsInt();
                    entry.price = q.get("price").getAsDouble();
                    entry.preClose = q.get("pre_close").getAsDouble();
                    entry.totalShares = q.get("total_shares").getAsDouble();
                    found.add(entry);
                    break;
                }
            }
        }
        QuoteModels.QuoteResult result = new QuoteModels.QuoteResult();
        result.response = new QuoteModels.QuoteResponse();
        result.response.quotes = found.toArray(new QuoteModels.QuoteEntry[0]);
        NewsServer.send(req.exchange, 200, "application/octet-stream", MessageNano.toByteArray(result));
        return null;
    }
}
