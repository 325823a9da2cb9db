// Part of the news server stand-in: the media accounts tutorial (discover part). WemediaCategoryRequest
// asks wemedia/wemedia-category for the categories, then, with categoryids, for the accounts of
// those categories; following them goes through channel/create (ChannelHandler looks them up here).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class WeMediaHandler implements NewsServer.Area {

    /** id, name of each category. */
    private static final String[][] CATEGORIES = {
        {"wc_tech", "Technology"}, {"wc_food", "Food"}, {"wc_travel", "Travel"}
    };

    /** channel id, name, category id, category name, summary of each media account. */
    private static final String[][] ACCOUNTS = {
        {"m_gadgetlab", "Gadget Lab", "wc_tech", "Technology", "Phones and laptops tried out"},
        {"m_codenotes", "Code Notes", "wc_tech", "Technology", "Software, explained"},
        {"m_homecook", "Home Cook", "wc_food", "Food", "Dinner in thirty minutes"},
        {"m_roadbook", "Road Book", "wc_travel", "Travel", "Trips on a budget"}
    };

    @Override
    public void register(NewsServer server) {
        server.api("wemedia/wemedia-category", this::category);
    }

    private static JsonObject account(String[] a) {
        JsonObject c = new JsonObject();
        c.addProperty("channel_id", a[0]);
        c.addProperty("id", a[0]);
        c.addProperty("name", a[1]);
        c.addProperty("type", "media");
        c.addProperty("category", a[3]);
        c.addProperty("summary", a[4]);
        c.addProperty("package_id", "p_" + a[2]);
        c.addProperty("avatar", "{server}/image/ch_tech.png");
        return c;
    }

    /** The media account of that channel id (to follow it), else null. */
    static JsonObject account(String channelId) {
        for (String[] a : ACCOUNTS) {
            if (a[0].equals(channelId)) {
                return account(a);
            }
        }
        return null;
    }

    /** Without categoryids: the categories; with them (comma separated): their accounts. */
    private Object category(Req req) {
        JsonArray result = new JsonArray();
        String ids = req.param("categoryids");
        if (ids == null) {
            for (String[] c : CATEGORIES) {
                JsonObject category = new JsonObject();
                category.addProperty("id", c[0]);
                category.addProperty("name", c[1]);
                category.addProperty("image", "{server}/image/ch_tech.png");
                result.add(category);
            }
        } else {
            List<String> asked = Arrays.asList(ids.split(","));
            for (String[] a : ACCOUNTS) {
                if (asked.contains(a[2])) {
                    result.add(account(a));
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }
}
