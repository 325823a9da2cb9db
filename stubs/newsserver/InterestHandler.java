// Part of the news server stand-in: the interest question of the first-launch splash (ui/interestsplash).
package newsserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The splash's interest question with its answer options, from data.json's "splash_interest"
 * (InterestSplashManager reads data.question.text and data.question.options), and the answer log
 * the screens send back, kept as sent ("data": {"userid", "log": {"interest_question",
 * "interest_answer", ...}}).
 */
public class InterestHandler implements NewsServer.Area {

    /** Each server's answer logs, so no state passes between servers. */
    private static final Map<NewsServer, List<JsonObject>> LOGS = Collections.synchronizedMap(new WeakHashMap<>());
    private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
    private JsonObject question;

    /** The answer logs a server was sent, as sent. */
    public static List<JsonObject> logs(NewsServer server) {
        return LOGS.get(server);
    }

    @Override
    public void register(NewsServer server) {
        try {
            question = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject().getAsJsonObject("splash_interest");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LOGS.put(server, logs);
        server.api("bucket/get-splash-interest", this::question);
        server.api("proxy/splash-interest-log", this::log);
    }

    private Object log(Req req) {
        String data = req.param("data");
        if (data == null || !data.startsWith("{")) {
            return NewsServer.fail(1, "data missing");
        }
        logs.add(JsonParser.parseString(data).getAsJsonObject());
        return NewsServer.ok();
    }

    private Object question(Req req) {
        JsonObject data = new JsonObject();
        data.add("question", question.deepCopy());
        JsonObject json = NewsServer.ok();
        json.add("data", data);
        return json;
    }
}
