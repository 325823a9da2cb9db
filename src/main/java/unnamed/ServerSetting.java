/*
 * Rewrites a server URL so it points at the server named in the news.server system property,
 * keeping the path and query. URLs on other hosts, malformed URLs and the unset case pass through
 * unchanged.
 */
package unnamed;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The one setting for the app's own server: the system property news.server (host:port or a
 * URL). When set, it replaces the scheme, host and port of the app's server URLs (hosts under
 * .example in the code, the fixed IP addresses of its test and DNS servers, and the outside quote
 * service's host, which the stand-in serves too); the path and query stay. Unset, a URL is
 * returned as it is. It is read each time a URL is built, so it may be set at any time before the
 * first request.
 */
public class ServerSetting {

    public static String serverUrl(String url) {
        String server = System.getProperty("news.server");
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        if (!server.contains("://")) {
            server = "http://" + server;
        }
        try {
            URL u = new URL(url);
            // Only three kinds of host are rewritten: hosts ending in .example, hosts made only of
            // digits and dots, and one named host.
            if (!u.getHost().endsWith(".example") && !u.getHost().matches("[0-9.]+")
                    && !u.getHost().equals("sjhq.itougu.jrj.com.cn")) {
                return url;
            }
            URL s = new URL(server);
            return new URL(s.getProtocol(), s.getHost(), s.getPort(), u.getFile()).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
