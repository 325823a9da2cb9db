// Part of the news server stand-in: what the app reports (its action reports and the offline
// action log files). Kept per server so tests can read them back.
package newsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

public class ReportHandler implements NewsServer.Area {
    /** Path of the offline log upload (the app's log server URL, .../android/). */
    static final String LOG_PATH = "/android";

    private static final Map<NewsServer, Reports> REPORTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** What one server received. */
    public static class Reports {
        /** The parameters of each interact/report-action call, in order. */
        public final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<>());
        /** Each record (a serialized UserAction) of the uploaded log files. */
        public final List<byte[]> logRecords = Collections.synchronizedList(new ArrayList<>());
    }

    public static Reports of(NewsServer server) {
        return REPORTS.computeIfAbsent(server, s -> new Reports());
    }

    @Override
    public void register(NewsServer server) {
        Reports reports = of(server);
        server.api("interact/report-action", req -> {
            reports.actions.add(new HashMap<>(req.params));
            return NewsServer.ok();
        });
        // The log body is binary, so it is read here rather than through Req (which reads text).
        // The context takes every path that starts with /android (/android_plugin/... too): the
        // others go on to the server's routes.
        server.http.createContext(LOG_PATH, ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals(LOG_PATH) || path.startsWith(LOG_PATH + "/")) {
                receiveLog(ex, reports);
            } else {
                server.dispatch(ex);
            }
        });
    }

    /**
     * A log file is frames of: 4-byte big-endian length, the record, 1f 1f 1f 1f. The body comes
     * gzipped (Content-Encoding: gzip) or as it is.
     */
    private static void receiveLog(HttpExchange ex, Reports reports) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    || body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            int i = 0;
            while (i + 4 <= body.length) {
                int len = (body[i] & 0xff) << 24 | (body[i + 1] & 0xff) << 16 | (body[i + 2] & 0xff) << 8 | (body[i + 3] & 0xff);
                if (len < 0 || i + 4 + len > body.length) {
                    break;
                }
                byte[] rec = new byte[len];
                System.arraycopy(body, i + 4, rec, 0, len);
                reports.logRecords.add(rec);
                i += 4 + len + 4;
            }
            NewsServer.send(ex, 200, "application/json", NewsServer.bytes(NewsServer.ok().toString()));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
