/*
 * isMiaopaiVideo picks items by their source field, and parse hands an item's videoUrl to the
 * parse SDK, turning its asynchronous answer into one Callback call. The callback receives either
 * a non-empty stream URL or null, from the success and failure paths alike.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;
import com.miteto.zhongduomei.videoparsesdk.parseurl.bean.VideoThirdModle;
import com.miteto.zhongduomei.videoparsesdk.parseurl.bean.VideoThirdVModle;

/**
 * Videos from miaopai come as a page URL: the video-parse SDK turns it into a stream URL before
 * they can play. They cannot be shared.
 */
public class MiaopaiVideoParser {
    public static final String SOURCE = "miaopai";
    static final String QUALITY = "normal";

    /**
     * Told the stream URL of a parsed video, or null when parsing failed.
     */
    public interface Callback {
        void onStreamUrl(String streamUrl);
    }

    public static boolean isMiaopaiVideo(VideoItem item) {
        // Case-insensitive, so any capitalization of the source matches; a null item never does.
        return item != null && SOURCE.equalsIgnoreCase(item.videoSource);
    }

    /**
     * Parses the item's page URL; the first stream the service gives wins, else its plain url.
     */
    public static void parse(Context context, VideoItem item, final Callback callback) {
        // Asks for the QUALITY variant; item must not be null, and videoUrl is passed on as is.
        ParseUrl2.parse(context, item.videoUrl, QUALITY, new ParseUrl2.ParseCallback() {
            @Override
            public void onParsed(VideoThirdModle video) {
                String url = null;
                // A null model is treated like one with no streams.
                VideoThirdVModle[] streams = video == null ? null : video.getV();
                if (streams != null && streams.length > 0) {
                    url = streams[0].getU();
                }
                // Falls back to the model's url when there is no stream or the first stream's URL
                // is empty.
                if (TextUtils.isEmpty(url) && video != null) {
                    url = video.getUrl();
                }
                // Empty strings become null, so the callback sees only a usable URL or null.
                callback.onStreamUrl(TextUtils.isEmpty(url) ? null : url);
            }

            @Override
            public void onFailed(String msg) {
                // msg is dropped, so a failure looks the same to the caller as an empty parse.
                callback.onStreamUrl(null);
            }
        });
    }
}
