// Part of the news server stand-in: client version, configuration (experiments, the open-app
// answer), the push token binding and the location binding.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ConfigHandler implements NewsServer.Area {
    /** Each server's bound locations, by caller (the signed-in user's id, else the app id). */
    private static final Map<NewsServer, Map<String, JsonObject>> LOCATIONS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Each server's push token bindings, by the signed-in user's id: the parameters of each, in order. */
    private static final Map<NewsServer, Map<Long, List<Map<String, String>>>> BINDINGS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Each server's open-app reports (OpenAppLogRequest): the parameters of each, in order. */
    private static final Map<NewsServer, List<Map<String, String>>> OPEN_APP_REPORTS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Each server's experiments (data.json's "abtest"), as config/abtest answers them. */
    private static final Map<NewsServer, JsonObject> EXPERIMENTS = Collections.synchronizedMap(new WeakHashMap<>());
    private JsonArray places;
    /** data.json's "open_app": what the open-app answer carries besides its lists. */
    private JsonObject openApp;
    private JsonObject badges;

    /** The locations the app bound on a server, by caller; each holds the position sent and its place. */
    public static Map<String, JsonObject> locations(NewsServer server) {
        return LOCATIONS.computeIfAbsent(server, s -> Collections.synchronizedMap(new HashMap<>()));
    }

    /** The push token bindings each user of a server sent (new_token, old_token, enable, ...), in order. */
    public static Map<Long, List<Map<String, String>>> bindings(NewsServer server) {
        return BINDINGS.computeIfAbsent(server, s -> Collections.synchronizedMap(new HashMap<>()));
    }

    /** The open-app reports a server received, their parameters (the web app's version "hid", ...) in order. */
    public static List<Map<String, String>> openAppReports(NewsServer server) {
        return OPEN_APP_REPORTS.computeIfAbsent(server, s -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The experiments a server answers, from data.json; a change holds for the requests after it. */
    public static JsonObject experiments(NewsServer server) {
        return EXPERIMENTS.get(server);
    }

    @Override
    public void register(NewsServer server) {
        try {
            JsonObject data = JsonParser.parseReader(NewsServer.resource("data.json")).getAsJsonObject();
            places = data.getAsJsonArray("places");
            openApp = data.getAsJsonObject("open_app");
            EXPERIMENTS.put(server, data.getAsJsonObject("abtest"));
            badges = data.getAsJsonObject("badge_status_data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.api("config/client-version", this::clientVersion);
        // the start-up log and settings (OpenAppLogRequest): no plug-ins, no schemes, and data.json's "open_app"
        server.api("proxy/open-app-log", req -> {
            openAppReports(server).add(new HashMap<>(req.params));
            return openAppLog(req);
        });
        // push token binding (BindingTokenRequest, BindUmengTokenRequest, BindXiaomiTokenRequest), kept per user
        server.api("push/binding-token-for-android", req -> bindToken(req, bindings(server), server.getStore()));
        // the experiments (ExperimentConfigManager reads the answer's sections)
        server.api("config/abtest", req -> withCopyOf(NewsServer.ok(), experiments(server)));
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

    /** The answer with a copy of each member of the data's object. */
    private static JsonObject withCopyOf(JsonObject json, JsonObject data) {
        for (String key : data.keySet()) {
            json.add(key, data.get(key).deepCopy());
        }
        return json;
    }

    /** Adds the binding the signed-in user sent to the ones it sent before. */
    private static Object bindToken(Req req, Map<Long, List<Map<String, String>>> bound, Store store) {
        Store.User user = store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        bound.computeIfAbsent(user.id, id -> Collections.synchronizedList(new ArrayList<>())).add(new HashMap<>(req.params));
        return NewsServer.ok();
    }

    private static double distance(JsonObject place, double lat, double lng) {
        double dLat = place.get("latitude").getAsDouble() - lat;
        double dLng = place.get("longitude").getAsDouble() - lng;
        return dLat * dLat + dLng * dLng;
    }

    private Object openAppLog(Req req) throws IOException {
        JsonObject json = NewsServer.ok();
        json.add("plugins", new com.google.gson.JsonArray());
        json.add("scheme_white_list", new com.google.gson.JsonArray());
        withCopyOf(json, openApp);
        // the web app update offer names an archive of PlatformHandler's: its md5 is that archive's;
        // it stands only when that archive is newer than the web app the app runs ("hid")
        JsonObject hbpack = json.getAsJsonObject("hbpack");
        java.util.regex.Matcher version = java.util.regex.Pattern.compile("/webapp/www-(\\d+)\\.zip$").matcher(hbpack.get("name").getAsString());
        if (version.find()) {
            int offered = Integer.parseInt(version.group(1));
            if (offered > req.intParam("hid", 0)) {
                hbpack.addProperty("md5", PlatformHandler.md5(PlatformHandler.webAppArchive(offered)));
            } else {
                json.remove("hbpack");
            }
        }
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
