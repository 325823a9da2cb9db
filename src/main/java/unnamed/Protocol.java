/*
 * Maps the three supported protocols to the URL prefixes that ServerAddress puts in front of
 * rewritten URLs, and parses scheme strings back into them.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

public enum Protocol {
    HTTP_1_1("http://"),
    HTTP_2("http2://"),
    HTTP_S("https://");

    private final String prefix;

    private Protocol(String prefix) {
        this.prefix = prefix;
    }

    public static Protocol fromScheme(String scheme) throws IOException {
        Protocol protocol;
        if (TextUtils.isEmpty(scheme)) {
            throw new IOException("Unexpected protocol: " + scheme);
        }
        if (scheme.startsWith("http2")) protocol = HTTP_2;
        else if (scheme.startsWith("https")) protocol = HTTP_S;
        else if (scheme.startsWith("http")) protocol = HTTP_1_1;
        else {
            throw new IOException("Unexpected protocol: " + scheme);
        }
        return protocol;
    }

    @Override
    public String toString() {
        // Returns the prefix including ://, which fromScheme accepts again, so copy can round-trip
        // a protocol.
        return this.prefix;
    }
}
