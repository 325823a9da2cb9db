/*
 * Holds the host, port, protocol, expiry and fallback flag used on both sides of a DnsCache entry.
 * fromUrl turns a URL into an address for lookup, and isSameAddress compares two addresses by
 * protocol, host and port. rewriteUrl rebuilds a URL on this address while keeping the original
 * path and query.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerAddress {
    public String host;
    public int port;
    /**
     * Milliseconds since the epoch; the cache treats zero or less as never expiring.
     */
    public long expireTime;
    public Protocol protocol;
    /**
     * The cache appends fallback sources without replacing earlier entries for the same address.
     */
    public boolean fallback;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ServerAddress(String host, int port, long expire, Protocol protocol, boolean fb) {
        this.host = host;
        this.port = port;
        this.expireTime = expire;
        this.protocol = protocol;
        this.fallback = fb;
    }

    private ServerAddress() {}

    public ServerAddress copy() {
        ServerAddress address = new ServerAddress();
        address.host = String.copyValueOf(this.host.toCharArray());
        address.port = this.port;
        address.expireTime = this.expireTime;
        try {
            // The protocol is re-parsed from its own prefix, which gives back the same constant;
            // HTTP_1_1 is used only if that throws.
            address.protocol = Protocol.fromScheme(this.protocol.toString());
        } catch(IOException e) {
            e.printStackTrace();
            address.protocol = Protocol.HTTP_1_1;
        }
        address.fallback = this.fallback;

        return address;
    }

    public boolean isSameAddress(ServerAddress other) {
        if (other == null) return false;
        if (other == this) return true;
        // expireTime and fallback are ignored, so an expired or fallback address still matches.
        return TextUtils.equals(other.protocol.toString(), this.protocol.toString())
                && TextUtils.equals(other.host, this.host)
                && other.port == this.port;
    }

    public static ServerAddress fromUrl(URL url) {
        if (url == null) return null;
        String scheme = url.getProtocol();
        int port = url.getPort();
        // A URL without an explicit port takes its scheme's default, such as 443 for https, or 80
        // if none is known.
        if (port == -1) port = url.getDefaultPort();
        port = port == -1 ? 80 : port;
        String host = url.getHost();
        try {
            Protocol p = Protocol.fromScheme(scheme);

            return new ServerAddress(host, port, -1, p, false);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public URL rewriteUrl(URL url) {
        if (url == null) return null;
        String rewritten = protocol.toString() + host + ":" + String.valueOf(port);
        rewritten += url.getPath();
        String queryToAdd = url.getQuery();
        if (!TextUtils.isEmpty(queryToAdd)) {
            rewritten += "?" + queryToAdd;
        }
        try {
            return new URL(rewritten);
        } catch (MalformedURLException e) {
            // If the rebuilt text is not a valid URL, the original is returned.
            return url;
        }
    }
}
