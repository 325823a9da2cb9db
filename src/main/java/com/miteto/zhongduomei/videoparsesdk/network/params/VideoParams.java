/*
 * Builds the form parameters for a video parse request from a video identifier and a quality.
 */
package com.miteto.zhongduomei.videoparsesdk.network.params;

import java.util.HashMap;
import java.util.Map;

public class VideoParams {
    private static final String tag = VideoParams.class.getSimpleName();

    /**
     * 构建视频解析请求参数
     *
     * @param videoId
     * @param videoQuality
     *
     * @return Map<String, String>
     */
    public static Map<String, String> buildParams(String videoId, String videoQuality) {
        new StringBuilder().append("getVideoParam  videoID = ").append(videoId).append("; quality = ").append(videoQuality);
        Map<String, String> params = new HashMap<>();
        // The url and quality keys are the ones ParseJsonRequest reads when signing, so renaming
        // either turns that part of the signed text into null.
        params.put("url", videoId);
        params.put("quality", videoQuality);
        return params;
    }
}
