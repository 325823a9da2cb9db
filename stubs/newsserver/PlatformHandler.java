// Part of the news server stand-in: push pulls and pings, the debug log upload, the push test tool
// and the web app's update archives.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlatformHandler implements NewsServer.Area {
    private static final Map<NewsServer, PlatformHandler> HANDLERS = Collections.synchronizedMap(new WeakHashMap<>());
    private NewsServer server;
    /** The log uploads received (DebugReportService's reports): each upload's body as sent. */
    public final List<String> logUploads = Collections.synchronizedList(new ArrayList<>());
    /** The pushes TestPushActivity's tool was asked to send: the tool's path and its parameters. */
    public final List<Map<String, String>> toolPushes = Collections.synchronizedList(new ArrayList<>());

    /** This area of a server, for tests to read what it received. */
    public static PlatformHandler of(NewsServer server) {
        return HANDLERS.get(server);
    }

    @Override
    public void register(NewsServer server) {
        this.server = server;
        HANDLERS.put(server, this);
        // HipuService's alarm pull (ClientPullPoolRequest): the newest documents as push candidates
        server.api("push/get-client-pull-pool", this::pullPool);
        // the push list (PushNewsApi: first_docid, last_docid, count)
        server.api("push/get-push", this::pushList);
        // a "ping" push's answer (PingRequest)
        server.api("push/ping-for-android", req -> NewsServer.ok());
        // LogUploader's multipart upload of the device log
        server.api("debug/upload-sys-log", this::logUpload);
        // TestPushActivity's internal tool: asks for a push to be sent to a token
        server.route("/tools/", this::toolPush);
        // the web app's archives: /webapp/www-VERSION.zip (config.json + index.html)
        server.route("/webapp/", this::webApp);
        // plug-in and other downloads (DownloadTestActivity's fixed url, /plugins/...): 64 KB of data, with Range
        server.route("/android_plugin/", this::download);
        server.route("/plugins/", this::download);
    }

    /** The bytes every download answers with: 64 KB of a repeating pattern. */
    public static byte[] downloadData() {
        byte[] data = new byte[64 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        return data;
    }

    private Object download(Req req) throws IOException {
        byte[] data = downloadData();
        String range = req.exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            byte[] rest = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), data.length);
            req.exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            NewsServer.send(req.exchange, 206, "application/octet-stream", rest);
        } else {
            NewsServer.send(req.exchange, 200, "application/octet-stream", data);
        }
        return null;
    }

    private Object pullPool(Req req) {
        JsonArray result = new JsonArray();
        List<JsonObject> docs = server.store.docsOf(null);
        for (int i = 0; i < docs.size() && i < 3; i++) {
            JsonObject doc = docs.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("docid", doc.get("docid").getAsString());
            item.addProperty("title", doc.get("title").getAsString());
            item.addProperty("date", doc.has("date") ? doc.get("date").getAsString() : "");
            result.add(item);
        }
        JsonObject json = NewsServer.ok();
        json.add("result", result);
        return json;
    }

    private Object pushList(Req req) {
        // the pushed documents, newest first; a page starts after last_docid (nothing follows a document never pushed)
        List<String> pushed = new ArrayList<>();
        List<JsonElement> pushes = new ArrayList<>();
        server.store.pushes.forEach(pushes::add);
        pushes.sort((a, b) -> time(b).compareTo(time(a)));
        pushes.forEach(p -> pushed.add(p.getAsJsonObject().get("docid").getAsString()));
        String last = req.param("last_docid");
        int from = last == null ? 0 : pushed.contains(last) ? pushed.indexOf(last) + 1 : pushed.size();
        int to = Math.min(pushed.size(), from + Math.max(0, req.intParam("count", 10)));
        JsonArray result = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject doc = server.store.findDoc(pushed.get(i)).deepCopy();
            doc.remove("content");
            result.add(doc);
        }
        JsonObject json = NewsServer.ok();
        json.addProperty("total", pushed.size());
        json.addProperty("more", to < pushed.size());
        json.add("result", result);
        return json;
    }

    private static String time(JsonElement push) {
        return push.getAsJsonObject().get("push_time").getAsString();
    }

    private Object toolPush(Req req) {
        Map<String, String> push = new HashMap<>(req.params);
        push.put("tool", req.exchange.getRequestURI().getPath());
        toolPushes.add(push);
        return NewsServer.ok();
    }

    private Object logUpload(Req req) {
        logUploads.add(req.body);
        return NewsServer.ok();
    }

    private Object webApp(Req req) throws IOException {
        String path = req.exchange.getRequestURI().getPath();
        String name = path.substring("/webapp/".length());
        if (!name.startsWith("www-") || !name.endsWith(".zip")) {
            NewsServer.send(req.exchange, 404, "text/plain", NewsServer.bytes("no such archive"));
            return null;
        }
        int version = Integer.parseInt(name.substring(4, name.length() - 4));
        NewsServer.send(req.exchange, 200, "application/zip", webAppArchive(version));
        return null;
    }

    /**
     * A web app archive of the given version: config.json routing article pages to index.html. The
     * entries carry a fixed time, so one version is always the same bytes (the md5 the app checks).
     */
    public static byte[] webAppArchive(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(entry("config.json"));
        zip.write(("{\"version\":" + version + ",\"route\":{\"https?://m\\\\.news\\\\.example/article/(.*)\":\"index.html?id=$1\"},"
                + "\"security\":{\"trusted\":[\"news.example\",\"m.news.example\"]}}").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.putNextEntry(entry("index.html"));
        zip.write(("<html><body>web app " + version + "</body></html>").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1767225600000L);
        return entry;
    }

    /** Lower-case hex md5, as the app's "md5" of an archive. */
    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
