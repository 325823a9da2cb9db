// Part of the news server stand-in: the interest question of the first-launch splash (ui/interestsplash).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The splash's interest question with its answer options (InterestSplashManager reads
 * data.question.text and data.question.options), and the answer log the screens send back.
 */
public class InterestHandler implements NewsServer.Area {

    private static final String[] OPTIONS = {"Technology", "Sports", "Food", "Travel", "Finance", "Culture"};

    @Override
    public void register(NewsServer server) {
        server.api("bucket/get-splash-interest", this::question);
        server.api("proxy/splash-interest-log", req -> NewsServer.ok());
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
