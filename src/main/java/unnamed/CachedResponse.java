/*
 * Holds one cached web answer and builds the table key that identifies a request.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A web page's HTTP answer kept in DocStore's webview_cache table, keyed by a hash of the method
 * and URL.
 */
public class CachedResponse {
    public final String url;
    public final String data;
    public final long time;

    public CachedResponse(String url, String data, long time) {
        this.url = url;
        this.data = data;
        this.time = time;
    }

    /**
     * The key of a request: MD5 in hex of the method (0 GET, 1 POST) and the URL.
     */
    public static String buildKey(int method, String url) {
        try {
            // Hashes the text "method:url", so the same URL under GET and POST gives different
            // keys; for example, method 1 and URL u hash the text "1:u".
            byte[] digest = MessageDigest.getInstance("MD5").digest((method + ":" + url).getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the byte to 0..255, so each byte prints as exactly two lowercase
                // hex digits (-1 becomes ff) and the key is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key is the unhashed text itself, for example "1:u".
            return method + ":" + url;
        }
    }

    @Override
    public String toString() {
        return "CachedResponse{" + url + ", " + time + "}";
    }
}
