/*
 * Holds one lazily created Volley RequestQueue backed by DiskCache and a HurlStack network,
 * started once in the constructor. Every image request is added to it, and buildRequestUrl turns
 * an image id or URL into the address those requests fetch.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

/**
 * The queue every image download goes through. Its cache is DiskCache, so a downloaded image is
 * kept in the image database under its file name and read from there the next time.
 */
public class ImageDownloadManager {
    /**
     * Number of network dispatcher threads the queue runs at the same time.
     */
    private static final int THREADS = 4;

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private static volatile ImageDownloadManager instance;

    /**
     * The image server of the code; ServerSetting.serverUrl points it, like every .example host, at
     * the server of the app's setting.
     */
    private static final String IMAGE_SERVER = "http://i1.imagehost.example/image/";

    private final RequestQueue requestQueue;

    public static ImageDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ImageDownloadManager.class) {
                if (instance == null) {
                    instance = new ImageDownloadManager();
                }
            }
        }
        return instance;
    }

    private ImageDownloadManager() {
        // The queue must be started before requests are added, or they would wait forever; doing
        // it here means every caller gets a running queue.
        requestQueue = new RequestQueue(DiskCache.getInstance(), new BasicNetwork(new HurlStack()), THREADS);
        requestQueue.start();
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * A full http(s) url (or any url when direct is set) is used as it is; an image id becomes
     * IMAGE_SERVER/ID?type=TYPE, with the size for the customized type 5. Either way the
     * host goes through the app's server setting.
     */
    public static String buildRequestUrl(String url, ImageFormat imageFormat, int type, String fileName,
                                         boolean direct) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null input comes back unchanged and is not passed to ServerSetting.
            return url;
        }
        // With direct set, even an id without a scheme is used as it is instead of being placed on
        // the image server.
        if (direct || url.startsWith("http://") || url.startsWith("https://")) {
            return ServerSetting.serverUrl(url);
        }
        // appendPath encodes the id as one path segment. For example, id "abc" with type 3 and PNG
        // gives IMAGE_SERVER + "abc?type=3&format=png" before the server mapping.
        Uri.Builder builder = Uri.parse(IMAGE_SERVER).buildUpon()
                .appendPath(url)
                .appendQueryParameter("type", String.valueOf(type));
        // Only type 5 carries a size, taken from YdNetworkImageView's current customized size.
        if (type == 5) {
            builder.appendQueryParameter("size", com.wellatro.news.image.YdNetworkImageView.getCustomizedImageSize());
        }
        if (imageFormat != null) {
            // The enum name is lower-cased, so ImageFormat.JPEG becomes format=jpeg.
            builder.appendQueryParameter("format", String.valueOf(imageFormat).toLowerCase());
        }
        return ServerSetting.serverUrl(builder.build().toString());
    }
}
