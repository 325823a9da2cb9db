/*
 * Gives image URLs at a requested pixel size by delegating to ImageDownloadManager.buildRequestUrl
 * and adding a size parameter only to the image-server form.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Image urls at a requested size. A full http(s) url is used as it is; an image id gets the size
 * as size=WIDTHxHEIGHT on the image server's url. Both go through ImageDownloadManager, so the
 * host follows the app's server setting.
 */
public class ImageUrlBuilder {

    public static String buildScaledUrl(String url, int width, int height) {
        // Built with type 0 and no format, so an id turns into IMAGE_SERVER/ID?type=0 before the
        // size is added.
        String requestUrl = ImageDownloadManager.buildRequestUrl(url, null, 0, null, false);
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            // Empty input comes back unchanged, and full URLs are returned without a size.
            return requestUrl;
        }
        // For example, id "abc" at 200 by 100 ends in "abc?type=0&size=200x100".
        return Uri.parse(requestUrl).buildUpon()
                .appendQueryParameter("size", width + "x" + height)
                .build().toString();
    }
}
