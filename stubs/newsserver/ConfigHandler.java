// Part of the news server stand-in: client version and configuration.
package newsserver;

import com.google.gson.JsonObject;

public class ConfigHandler implements NewsServer.Area {
    @Override
    public void register(NewsServer server) {
        server.api("config/client-version", this::clientVersion);
        // the start-up log and settings (OpenAppLogRequest): no plug-ins, no schemes, defaults
        server.api("proxy/open-app-log", this::openAppLog);
        // push token binding (BindingTokenRequest, BindUmengTokenRequest, BindXiaomiTokenRequest)
        server.api("push/binding-token-for-android", req -> NewsServer.ok());
        // experiments, updated settings and the location binding: nothing to change
        server.api("config/abtest", req -> NewsServer.ok());
        server.api("appx/updated-config", req -> NewsServer.ok());
        server.api("user/binding-location", req -> {
            JsonObject json = NewsServer.ok();
            json.addProperty("need_reload_channels", 0);
            return json;
        });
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
