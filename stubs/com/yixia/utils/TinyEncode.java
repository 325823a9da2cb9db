// Stand-in for the yixia video SDK's TinyEncode (com.yixia.utils.TinyEncode): its Sign is native code that signs
// requests to the yixia stream API, which is not reachable here; the stand-in signs nothing (empty signature).
package com.yixia.utils;

public class TinyEncode {

    public static String Sign(String version, String uniqueId, String timestamp, String path) {
        return "";
    }
}
