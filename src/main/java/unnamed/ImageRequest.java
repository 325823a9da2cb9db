/*
 * Changes only the cache key of Volley's bitmap request. Several URLs for the same image share one
 * entry in the queue's cache.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * A bitmap request kept in the image cache under the image's file name (see
 * ImageCache.buildFileName) rather than under its URL.
 */
public class ImageRequest extends com.android.volley.toolbox.ImageRequest {
    private final String cacheKey;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config decodeConfig, Response.ErrorListener errorListener, String cacheKey) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        // Volley asks getCacheKey both when looking up and when storing, so the key passed here
        // must be the same one ImageCache computes for that image.
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
