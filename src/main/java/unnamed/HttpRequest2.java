/*
 * Builds a single HTTP GET in steps. The static get assembles the query and passes the URL through
 * ServerSetting.serverUrl, and the chained setters only record headers, gzip handling and timeouts
 * in fields. bytes() applies all of them to a fresh HttpURLConnection and reads the whole body
 * into memory. Nothing is sent until bytes() runs, so every setter must be called before it. Each
 * call to bytes() opens a new connection with the same settings.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One GET request built step by step (headers, gzip, timeouts) and read with bytes().
 */
public class HttpRequest2 {
    private final String url;
    /**
     * Later puts for the same header name replace earlier ones, so headers() can override
     * acceptGzipEncoding() and the reverse, depending on call order.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private boolean uncompress = false;
    /**
     * Zero is passed straight to HttpURLConnection, where it means no timeout, so an unset request
     * can wait indefinitely.
     */
    private int readTimeout = 0;
    private int connectTimeout = 0;
    private boolean trustAllCerts = false;
    private boolean trustAllHosts = false;

    private HttpRequest2(String url) {
        this.url = url;
    }

    /**
     * GET on the URL with the parameters appended as a query (values URL-encoded when encode is
     * set).
     */
    public static HttpRequest2 get(String url, Map<?, ?> params, boolean encode) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.indexOf('?') < 0 ? '?' : '&');
            boolean first = true;
            for (Map.Entry<?, ?> e : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // A null value becomes the text "null". The pairs follow the map's iteration
                // order.
                String value = String.valueOf(e.getValue());
                try {
                    // Only values are encoded; keys are appended exactly as their toString gives
                    // them.
                    sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
                } catch (java.io.UnsupportedEncodingException ex) {
                    sb.append(e.getKey()).append('=').append(value);
                }
            }
        }
        return new HttpRequest2(ServerSetting.serverUrl(sb.toString()));
    }

    public HttpRequest2 headers(Map<String, String> values) {
        if (values != null) {
            headers.putAll(values);
        }
        return this;
    }

    public HttpRequest2 acceptGzipEncoding() {
        // This only asks for gzip; the body is unpacked only if uncompress(true) is also set.
        headers.put("Accept-Encoding", "gzip");
        return this;
    }

    /** Whether a gzip body is unpacked when read. */
    public HttpRequest2 uncompress(boolean uncompress) {
        this.uncompress = uncompress;
        return this;
    }

    public HttpRequest2 readTimeout(int ms) {
        readTimeout = ms;
        return this;
    }

    public HttpRequest2 connectTimeout(int ms) {
        connectTimeout = ms;
        return this;
    }

    public HttpRequest2 trustAllCerts() {
        trustAllCerts = true;
        return this;
    }

    public HttpRequest2 trustAllHosts() {
        trustAllHosts = true;
        return this;
    }

    /**
     * Sends the request and returns the body; an empty array when it fails.
     */
    public byte[] bytes() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The timeouts and headers must be set before getInputStream connects, which is why
            // they come first.
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                if (trustAllCerts) {
                    SSLContext ssl = SSLContext.getInstance("TLS");
                    ssl.init(null, new TrustManager[]{new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String type) {
                        }

                        public void checkServerTrusted(X509Certificate[] chain, String type) {
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }}, null);
                    https.setSSLSocketFactory(ssl.getSocketFactory());
                }
                if (trustAllHosts) {
                    https.setHostnameVerifier((host, session) -> true);
                }
            }
            // For HTTP error statuses getInputStream throws, so a 404 ends in the catch below and
            // yields an empty array.
            InputStream in = conn.getInputStream();
            // The stream is wrapped only when unpacking was requested and the server actually
            // answered with gzip; otherwise the bytes are returned as sent.
            if (uncompress && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
