// Part of the news server stand-in: novels (discover part). NovelInfoApi asks novel/novel-info for
// one book (uuids, chapskip, chaplimit) and reads it under its uuid; BookshelfRequest posts
// {"opcode": "0" add | "1" delete | "2" query, "uuids": "a,b"} to novel/shelf, and each session has
// its own shelf. The books are the data file's "novels".
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelHandler implements NewsServer.Area {
    private JsonArray novels;
    /** Session -> uuids on the shelf, in the order they were added; "" for requests without one. */
    private final Map<String, List<String>> shelves = new HashMap<>();

    @Override
    public void register(NewsServer server) {
        try {
            novels = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("novels");
        } catch (IOException e) {
            novels = new JsonArray();
        }
        server.api("novel/shelf", this::shelf);
        server.api("novel/novel-info", this::info);
    }

    private JsonObject novel(String uuid) {
        for (JsonElement e : novels) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A book as the shelf lists it: uuid, name and cover. */
    private static JsonObject shelfEntry(JsonObject book) {
        JsonObject entry = new JsonObject();
        entry.add("uuid", book.get("uuid"));
        entry.add("bookname", book.get("bookname"));
        entry.add("cover", book.get("cover"));
        return entry;
    }

    /** The book under its uuid, with the chapters from chapskip (0), at most chaplimit (all). */
    private Object info(Req req) {
        String uuid = req.param("uuids");
        JsonObject book = novel(uuid);
        if (book == null) {
            return NewsServer.fail(404, "no such novel");
        }
        JsonObject info = book.deepCopy();
        JsonArray all = info.has("chapters") ? info.getAsJsonArray("chapters") : new JsonArray();
        int skip = req.intParam("chapskip", 0);
        int limit = req.intParam("chaplimit", all.size());
        JsonArray page = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + limit; i++) {
            page.add(all.get(i));
        }
        JsonObject chapters = new JsonObject();
        chapters.add("chapter", page);
        info.add("chapters", chapters);
        JsonObject json = NewsServer.ok();
        json.add(uuid, info);
        return json;
    }

    /** Add answers the books added, query the whole shelf (both as "result"), delete the count removed. */
    private synchronized Object shelf(Req req) {
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        String opcode = body.has("opcode") ? body.get("opcode").getAsString() : "";
        List<String> uuids = new ArrayList<>();
        if (body.has("uuids") && !body.get("uuids").getAsString().isEmpty()) {
            uuids.addAll(Arrays.asList(body.get("uuids").getAsString().split(",")));
        }
        String session = req.session() == null ? "" : req.session();
        List<String> shelf = shelves.computeIfAbsent(session, k -> new ArrayList<>());
        JsonObject json = NewsServer.ok();
        JsonArray result = new JsonArray();
        switch (opcode) {
            case "0":
                for (String uuid : uuids) {
                    JsonObject book = novel(uuid);
                    if (book != null && !shelf.contains(uuid)) {
                        shelf.add(uuid);
                        result.add(shelfEntry(book));
                    }
                }
                json.add("result", result);
                return json;
            case "1":
                int count = 0;
                for (String uuid : uuids) {
                    if (shelf.remove(uuid)) {
                        count++;
                    }
                }
                json.addProperty("count", count);
                return json;
            case "2":
                for (String uuid : shelf) {
                    result.add(shelfEntry(novel(uuid)));
                }
                json.add("result", result);
                return json;
            default:
                return NewsServer.fail(400, "unknown opcode");
        }
    }
}
