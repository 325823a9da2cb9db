// Part of the news server stand-in: paid audio albums (discover part). ResourceDetailRequest asks
// pay/resource?action=get_detail&cp_number=&rid= and reads the album under "info"; the albums are
// the data file's "paid_albums".
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class PaidAudioHandler implements NewsServer.Area {
    private JsonArray albums;

    @Override
    public void register(NewsServer server) {
        try {
            albums = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonArray("paid_albums");
        } catch (IOException e) {
            albums = new JsonArray();
        }
        server.api("pay/resource", this::resource);
    }

    /** The album with that rid and cp number; code 404 when there is none. */
    private Object resource(Req req) {
        if (!"get_detail".equals(req.param("action"))) {
            return NewsServer.fail(400, "unknown action");
        }
        for (JsonElement e : albums) {
            JsonObject album = e.getAsJsonObject();
            if (album.get("rid").getAsString().equals(req.param("rid"))
                    && album.get("cp_number").getAsString().equals(req.param("cp_number"))) {
                JsonObject json = NewsServer.ok();
                json.add("info", album.deepCopy());
                return json;
            }
        }
        return NewsServer.fail(404, "no such album");
    }
}
