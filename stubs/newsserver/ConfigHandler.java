// Part of the news server stand-in: client version, configuration and the location binding.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ConfigHandler implements NewsServer.Area {
    /** Each server's bound locations, by caller (the signed-in user's id, else the app id). */
    private static final Map<NewsServer, Map<String, JsonObject>> LOCATIONS = Collections.synchronizedMap(new WeakHashMap<>());
    private JsonArray places;
    private JsonObject badges;

    /** The locations the app bound on a server, by caller; each holds the position sent and its place. */
    public static Map<String, JsonObject> locations(NewsServer server) {
        return LOCATIONS.computeIfAbsent(server, s -> Collections.synchronizedMap(new HashMap<>()));
    }

    @Override
    public void register(NewsServer server) {
        try {
            JsonObject data = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject();
            places = data.getAsJsonArray("places");
            badges = data.getAsJsonObject("badge_status_data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.api("config/client-version", this::clientVersion);
        // the start-up log and settings (OpenAppLogRequest): no plug-ins, no schemes, defaults
        server.api("proxy/open-app-log", this::openAppLog);
        // push token binding (BindingTokenRequest, BindUmengTokenRequest, BindXiaomiTokenRequest)
        server.api("push/binding-token-for-android", req -> NewsServer.ok());
        // experiments and updated settings: nothing to change
        server.api("config/abtest", req -> NewsServer.ok());
        // the badges of the bottom tabs and the app store, and the home's promotion rule
        server.api("appx/updated-config", req -> updatedConfig());
        server.api("user/binding-location", req -> bindLocation(req, locations(server), server.getStore()));
    }

    /** The badge status of data.json: the groups' badges (apps), the app store's and the home's popup. */
    private Object updatedConfig() {
        JsonObject json = NewsServer.ok();
        json.add("badge_status_data", badges.deepCopy());
        return json;
    }

    /**
     * Binds the caller to the place nearest the position sent and answers with that place's geo
     * info (the app keeps it); the channels need a reload when the place changed.
     */
    private Object bindLocation(Req req, Map<String, JsonObject> bound, Store store) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(req.param("latitude"));
            lng = Double.parseDouble(req.param("longitude"));
        } catch (RuntimeException e) {
            return NewsServer.fail(1, "no location");
        }
        JsonObject place = null;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (place == null || distance(p, lat, lng) < distance(place, lat, lng)) {
                place = p;
            }
        }
        Store.User user = store.bySession(req.session());
        String caller = user != null ? String.valueOf(user.id) : req.param("appid");
        JsonObject location = new JsonObject();
        location.addProperty("latitude", lat);
        location.addProperty("longitude", lng);
        location.add("place", place);
        JsonObject before = bound.put(String.valueOf(caller), location);
        JsonObject json = NewsServer.ok();
        for (String key : place.keySet()) {
            json.add(key, place.get(key));
        }
        json.addProperty("need_reload_channels", before != null && before.get("place").equals(place) ? 0 : 1);
        return json;
    }

    private static double distance(JsonObject place, double lat, double lng) {
        double dLat = place.get("latitude").getAsDouble() - lat;
        double dLng = place.get("longitude").getAsDouble() - lng;
        return dLat * dLat + dLng * dLng;
    }

    private Object openAppLog(Req req) {
        JsonObject json = NewsServer.ok();
        json.add("plugins", new com.google.gson.JsonArray());
        json.add("scheme_white_list", new com.google.gson.JsonArray());
        return json;
    }

    /** The latest version is the one the app runs, so no update is offered. */
    private Object clientVersion(Req req) {
        JsonObject latest = new JsonObject();
        latest.addProperty("version", req.param("cv") == null ? "1.0.0" : req.param("cv"));
        latest.addProperty("version_code", 0);
        latest.addProperty("url", "{server}/download/app.apk");
        latest.addProperty("description", "You have the latest version.");
        latest.addProperty("force_upgrade", false);
        JsonObject result = new JsonObject();
        result.add("latest_version", latest);
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }
}
