// Stand-in for the app's news server (the .example hosts in the code): a plain Java program on
// com.sun.net.httpserver that serves the paths, parameters and JSON forms the request classes use.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Start: {@code java newsserver.NewsServer 8080}, then run the app with
 * {@code -Dnews.server=127.0.0.1:8080}. Tests call {@link #start(int)} with port 0.
 * <p>
 * Each area of endpoints is one handler file; to add an area, write a class implementing
 * {@link Area} and add it to {@link #areas()}.
 */
public class NewsServer {

    /** One area of endpoints: registers its routes on the server. */
    public interface Area {
        void register(NewsServer server);
    }

    /** One endpoint: answers a request with a JSON object (or writes the exchange itself). */
    public interface Route {
        Object handle(Req req) throws IOException;
    }

    /** The areas, each in a file of its own; each server gets its own, so no state passes between servers. */
    static List<Area> areas() {
        return Arrays.asList(
            new AccountHandler(),
            new ConfigHandler(),
            new ChannelHandler(),
            new NewsHandler(),
            new ImageHandler(),
            new AdHandler(),
            new PlatformHandler(),
            new UserCenterHandler(),
            new ReportHandler(),
            new InteractHandler(),
            new MediaHandler(),
            new ArticleHandler(),
            new DiscoverHandler(),
            new QuoteHandler(),
            new PaidAudioHandler(),
            new NovelHandler(),
            new ListsHandler(),
            new InterestHandler(),
            new AppGroupHandler(),
            new WeMediaHandler());
    }

    /** Base path of the app's API URLs (BaseRequest's base URL ends in /Website/). */
    public static final String API = "/Website/";

    final Store store;
    final HttpServer http;
    private Front front;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private boolean stopped = false;

    private NewsServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        NewsServer server = start(port);
        System.out.println("news server on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Starts on loopback; port 0 picks a free port. */
    public static NewsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        NewsServer server = new NewsServer(http, Store.load());
        for (Area area : areas()) {
            area.register(server);
        }
        http.createContext("/", server::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        server.front = new Front(port, http.getAddress().getPort());
        server.store.baseUrl = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    public int getPort() {
        return front.getPort();
    }

    /** host:port, as the app's news.server setting takes it. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        front.close();
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    /** Registers an endpoint under its full path. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers an endpoint under the API base path. */
    public void api(String path, Route route) {
        route(API + path, route);
    }

    void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                // Prefix routes end in "/" (e.g. the image folder).
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                        route = e.getValue();
                    }
                }
            }
            if (route == null) {
                send(ex, 404, "application/json", bytes("{\"status\":\"failed\",\"code\":404,\"reason\":\"no such path\"}"));
                return;
            }
            Object out = route.handle(new Req(ex));
            if (out != null) {
                String json = out instanceof JsonObject ? out.toString() : gson.toJson(out);
                send(ex, 200, "application/json; charset=utf-8", bytes(json.replace("{server}", store.baseUrl)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes("server error"));
        } finally {
            ex.close();
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A success answer as the app reads it: status "success" and code 0. */
    public static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("status", "success");
        json.addProperty("code", 0);
        return json;
    }

    /** A success answer with the items cstart..cend of a list, as the app pages its feeds. */
    static JsonObject page(Req req, JsonArray all) {
        int start = Math.max(0, req.intParam("cstart", 0));
        int end = Math.min(all.size(), req.intParam("cend", all.size()));
        JsonArray result = new JsonArray();
        for (int i = start; i < end; i++) {
            result.add(all.get(i));
        }
        JsonObject json = ok();
        json.add("result", result);
        json.addProperty("fresh_count", result.size());
        json.addProperty("total_count", all.size());
        return json;
    }

    /** A failure answer: the app passes code and reason on to its screens. */
    public static JsonObject fail(int code, String reason) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "failed");
        json.addProperty("code", code);
        json.addProperty("reason", reason);
        return json;
    }

    /**
     * Reads a file of this package (the data file): from the class path, else from stubs/newsserver
     * under the working directory (the project root), where the build leaves it.
     */
    static InputStreamReader resource(String name) throws IOException {
        InputStream in = NewsServer.class.getResourceAsStream(name);
        if (in == null) {
            in = new java.io.FileInputStream("stubs/newsserver/" + name);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
