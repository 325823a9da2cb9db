// Part of the news server stand-in: paid audio albums (discover part). ResourceDetailRequest asks
// pay/resource?action=get_detail&cp_number=&rid= and reads the album under "info"; the albums are
// the data file's "paid_albums". The order service (pay/order, PayOrderRequest's actions) stands in
// for the billing server: create_order keeps an unpaid order of the signed-in user, pay_order hands
// back its payment parameters, query_order_status and query_user_order read the kept orders. Paying
// is the payment SDKs' part, and their stand-ins answer unpaid, so no order here is ever paid.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaidAudioHandler implements NewsServer.Area {
    private JsonArray albums;
    private NewsServer server;
    /** The orders made, oldest first: order_no, userid, rid, total_cost (cents), state ("1" unpaid). */
    private final List<JsonObject> orders = new ArrayList<>();

    @Override
    public void register(NewsServer server) {
        this.server = server;
        try {
            albums = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("paid_albums");
        } catch (IOException e) {
            albums = new JsonArray();
        }
        server.api("pay/resource", this::resource);
        server.api("pay/order", this::order);
    }

    private JsonObject album(String rid, String cpNumber) {
        for (JsonElement e : albums) {
            JsonObject album = e.getAsJsonObject();
            if (album.get("rid").getAsString().equals(rid) && album.get("cp_number").getAsString().equals(cpNumber)) {
                return album;
            }
        }
        return null;
    }

    /** The album with that rid and cp number; code 404 when there is none. */
    private Object resource(Req req) {
        if (!"get_detail".equals(req.param("action"))) {
            return NewsServer.fail(400, "unknown action");
        }
        JsonObject album = album(req.param("rid"), req.param("cp_number"));
        if (album == null) {
            return NewsServer.fail(404, "no such album");
        }
        JsonObject json = NewsServer.ok();
        json.add("info", album.deepCopy());
        return json;
    }

    /** The signed-in user's order actions; code 33 without a session. */
    private Object order(Req req) {
        Store.User u = server.store.bySession(req.session());
        if (u == null) {
            return NewsServer.fail(33, "not logged in");
        }
        String action = String.valueOf(req.param("action"));
        synchronized (orders) {
            if (action.equals("create_order")) {
                return create(u, req);
            }
            if (action.equals("query_user_order")) {
                JsonArray mine = new JsonArray();
                for (JsonObject o : orders) {
                    if (o.get("userid").getAsLong() == u.id) {
                        mine.add(record(o));
                    }
                }
                JsonObject json = NewsServer.ok();
                json.add("info", mine);
                return json;
            }
            JsonObject o = find(u, req.param("order_no"));
            if (o == null) {
                return NewsServer.fail(404, "no such order");
            }
            JsonObject json = NewsServer.ok();
            if (action.equals("query_order_status")) {
                json.add("info", summary(o));
            } else if (action.equals("pay_order")) {
                JsonObject info = summary(o);
                info.add("payment_info", paymentInfo(o, req.param("payment")));
                json.add("info", info);
            } else {
                return NewsServer.fail(400, "unknown action");
            }
            return json;
        }
    }

    /** detail: [{rid, count}] of albums of cp_number; one unpaid order for their whole price. */
    private Object create(Store.User u, Req req) {
        JsonArray detail;
        try {
            detail = JsonParser.parseString(String.valueOf(req.param("detail"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return NewsServer.fail(400, "detail missing");
        }
        if (detail.size() == 0) {
            return NewsServer.fail(400, "detail missing");
        }
        int cents = 0;
        String rid = null;
        for (JsonElement e : detail) {
            JsonObject item = e.getAsJsonObject();
            JsonObject album = album(item.get("rid").getAsString(), String.valueOf(req.param("cp_number")));
            if (album == null) {
                return NewsServer.fail(404, "no such album");
            }
            rid = album.get("rid").getAsString();
            cents += Math.round(album.get("price").getAsDouble() * 100) * item.get("count").getAsInt();
        }
        JsonObject o = new JsonObject();
        o.addProperty("order_no", "fm" + (orders.size() + 1));
        o.addProperty("userid", u.id);
        o.addProperty("rid", rid);
        o.addProperty("cp_number", req.param("cp_number"));
        o.addProperty("total_cost", cents);
        o.addProperty("state", "1");
        o.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
        orders.add(o);
        JsonObject json = NewsServer.ok();
        json.add("info", summary(o));
        return json;
    }

    private JsonObject find(Store.User u, String orderNo) {
        for (JsonObject o : orders) {
            if (o.get("order_no").getAsString().equals(orderNo) && o.get("userid").getAsLong() == u.id) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject summary(JsonObject o) {
        JsonObject s = new JsonObject();
        s.add("order_no", o.get("order_no"));
        s.add("state", o.get("state"));
        s.add("total_cost", o.get("total_cost"));
        return s;
    }

    /** What the payment SDK is handed: Alipay's order string (payment 2) or WeChat's prepay request. */
    private static JsonObject paymentInfo(JsonObject o, String payment) {
        JsonObject p = new JsonObject();
        String orderNo = o.get("order_no").getAsString();
        if ("2".equals(payment)) {
            p.addProperty("order_str", "out_trade_no=" + orderNo + "&total_fee=" + o.get("total_cost").getAsInt() / 100.0);
        } else {
            p.addProperty("prepayid", "wx" + orderNo);
            p.addProperty("package", "Sign=WXPay");
            p.addProperty("noncestr", orderNo);
            p.addProperty("timestamp", o.get("update_time").getAsInt());
        }
        return p;
    }

    /** An order as the purchase record reads it: its album under detail_info. */
    private JsonObject record(JsonObject o) {
        JsonObject album = album(o.get("rid").getAsString(), o.get("cp_number").getAsString());
        JsonObject r = summary(o);
        r.addProperty("docid", o.get("rid").getAsString());
        r.add("update_time", o.get("update_time"));
        r.addProperty("price", o.get("total_cost").getAsInt() / 100.0);
        JsonObject info = new JsonObject();
        info.add("img180_240", album.get("img640_640"));
        info.add("programName", album.get("programName"));
        info.add("programDetails", album.get("programDetails"));
        r.add("detail_info", info);
        return r;
    }
}
