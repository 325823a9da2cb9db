// Part of the news server stand-in: the interest question of the first-launch splash (ui/interestsplash).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash's interest question with its answer options (InterestSplashManager reads
 * data.question.text and data.question.options), and the answer log the screens send back, kept
 * as sent ("data": {"userid", "log": {"interest_question", "interest_answer", ...}}).
 */
public class InterestHandler implements NewsServer.Area {

    private static final String[] OPTIONS = {"Technology", "Sports", "Food", "Travel", "Finance", "Culture"};
    private final List<JsonObject> logs = new ArrayList<>();

    @Override
    public void register(NewsServer server) {
        server.api("bucket/get-splash-interest", this::question);
        server.api("proxy/splash-interest-log", this::log);
    }

    private Object log(Req req) {
        String data = req.param("data");
        if (data == null || !data.startsWith("{")) {
            return NewsServer.fail(1, "data missing");
        }
        synchronized (logs) {
            logs.add(JsonParser.parseString(data).getAsJsonObject());
        }
        return NewsServer.ok();
    }

    private Object question(Req req) {
        JsonArray options = new JsonArray();
        for (String o : OPTIONS) {
            options.add(o);
        }
        JsonObject question = new JsonObject();
        question.addProperty("text", "What do you like to read about?");
        question.add("options", options);
        JsonObject data = new JsonObject();
        data.add("question", question);
        JsonObject json = NewsServer.ok();
        json.add("data", data);
        return json;
    }
}
