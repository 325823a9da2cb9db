// Stand-in for the yixia video SDK's TinyEncode (com.yixia.utils.TinyEncode): native code that signs requests to
// the yixia stream API (Sign) and decodes its encoded responses (a). That API is not reachable here and no
// decoder is written: Sign gives an empty signature, a gives null (the caller then keeps the raw text).
package com.yixia.utils;

public class TinyEncode {

    public static String Sign(String version, String uniqueId, String timestamp, String path) {
        return "";
    }

    public static String a(byte[] data) {
        return null;
    }
}
