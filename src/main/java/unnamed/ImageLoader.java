package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Main-thread image loader. Concurrent gets for one cache key share one network request, and
 * results are delivered in batches after delayMs (100 ms).
 */
public class ImageLoader {
    /**
     * shared loader config
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LoaderConfig instance = null;
    private Runnable deliveryTask;
    private int delayMs = 100;

    /**
     * init must run before the constructor or getContext.
     */
    private static void checkInitialized() {
        if (instance == null) {
            throw new IllegalStateException("Initization error. Must call init() first");
        }
    }

    public static void init(Context context) {
        PermissionRequester.checkNotNull(context, "Context cannot be null!");

        // Only the application context is kept, to avoid holding an activity.
        Context appContext = context.getApplicationContext();
        if (null == instance || instance.getContext() != appContext) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new LoaderConfig(appContext);
                } else if (instance.getContext() != appContext) {
                    // Another application (a new test's) starts over on its own directories
                    // and image database.
                    instance = new LoaderConfig(appContext);
                    ImageCacheDb.closeDatabases();
                    unnamed.ImageCache.imageDir = null;
                    unnamed.ImageCache.gifDir = null;
                    unnamed.ImageCache.dbDir = null;
                }
            }
        }
    }

    public static LoaderConfig getConfig() {
        PermissionRequester.checkNotNull(instance, "Should call init() first!");
        return instance;
    }

    public static Context getContext() {
        checkInitialized();
        return instance.getContext();
    }

    /**
     * The app's loader, made on first use: the image download queue and a memory cache of recent
     * bitmaps.
     */
    private static ImageLoader sharedLoader;

    public static ImageLoader getInstance() {
        checkInitialized();
        synchronized (ImageLoader.class) {
            if (sharedLoader == null) {
                sharedLoader = new ImageLoader(ImageDownloadManager.getInstance().getRequestQueue(), new MemoryCache());
            }
        }
        return sharedLoader;
    }

    public LoaderConfig setDownloadListener(ImageDownloadListener listener) {
        return getConfig().setDownloadListener(listener);
    }

    /**
     * Downloads an image into the image cache without showing it.
     */
    public void load(String requestUrl, ImageFormat imageFormat, int type, String fileName, boolean translate) {
        try {
            requestQueue.add(makeRequest(requestUrl, buildCacheKey(requestUrl, type), imageFormat, type, fileName, translate));
        } catch (UnsupportedEncodingException e) {
            // the url is used as it is; nothing to encode
        }
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        checkInitialized();
        this.requestQueue = queue;
        this.cache = imageCache;
    }

    /**
     * The bitmap cache implementation
     */
    private final ImageCache cache;

    /**
     * HashMap of Cache keys -> RequestHolder used to track in-flight requests so
     * that we can coalesce multiple requests to the same URL into a single network request.
     */
    private final HashMap<String, RequestHolder> inFlight = new HashMap<>();

    /**
     * The request queue to use to service the image loader requests
     */
    private final RequestQueue requestQueue;

    /**
     * HashMap of the currently pending responses (waiting to go to the UI thread)
     */
    private final HashMap<String, RequestHolder> deliveries = new HashMap<>();

    /**
     * The handler on the main thread to fire callbacks on
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Gets a listener for image requests that perform a cache check first. If the bitmap
     * is not found in the cache, the requested url will create a new network request.
     *
     * @param requestUrl the url of your image
     * @param listener   the response listener with items implementing the ImageListener
     * @param imageFormat policies for how lo localfy, resize and reformat images
     * @param overrideWidth  the width in pixels to be used on the image
     * @throws UnsupportedEncodingException if the request url cannot be encoded
     * @return a usable image container object
     */
    public ImageContainer get(String requestUrl, ImageListener listener, ImageFormat imageFormat, int overrideWidth, String fileName, boolean translate) throws UnsupportedEncodingException {
        // inFlight and deliveries are plain HashMaps. Confining access to the main thread is what
        // keeps them consistent.
        checkMainThread();

        // Assume that this is always on the UI thread.
        final String cacheKey = buildCacheKey(requestUrl, overrideWidth);
        Bitmap bitmap = cache.getBitmap(cacheKey); // means hit memory cache

        if (bitmap != null) {
            // Skip the in-flight stuff completely. Create a received container
            // that is "complete" and return. This will have the appearance of having
            // already been returned in the listener before the get() call even returns.
            ImageContainer container = new ImageContainer(bitmap, requestUrl, null, null);
            // On a memory hit the listener is called synchronously with the bitmap, and no request
            // is made.
            listener.onImageReady(container, true);
            return container;
        } else {
            ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, listener);

            if (ImageCacheDb.isCachedInMemory(cacheKey)) { // image is cached
                container.fromNetwork = false;
            } else {
                container.fromNetwork = true;
            }
            // On a miss the listener is first called immediately with an empty container, so the
            // caller can show a placeholder.
            listener.onImageReady(container, true);

            RequestHolder requestHolder = inFlight.get(cacheKey);
            // A second get for the same key joins the pending request instead of issuing a new
            // one.
            if (requestHolder != null) {
                // request in-flight, only for request to network
                requestHolder.addContainer(container);
            } else {
// create request
                Request<Bitmap> request = makeRequest(requestUrl, cacheKey, imageFormat, overrideWidth, fileName, translate);
                requestQueue.add(request);
                inFlight.put(cacheKey, new RequestHolder(request, container));
            }

            return container;
        }
    }


    protected Request<Bitmap> makeRequest(
            String requestUrl, final String cacheKey, ImageFormat imageFormat, int overrideWidth, String fileName, boolean translate)
            throws UnsupportedEncodingException {
        String newUrl = ImageDownloadManager.buildRequestUrl(
                requestUrl, imageFormat, overrideWidth, fileName, translate);
        // Decoded as RGB_565 with no size limit (0, 0). There is no alpha channel, at half the
        // memory of ARGB_8888.
        return new ImageRequest(
                newUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        onBitmapLoaded(cacheKey, response);
                    }
                },
                0,
                0,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadError(cacheKey, error);
                    }
                },
                cacheKey);
    }

    protected void onBitmapLoaded(String cacheKey, Bitmap response) {
        cache.putBitmap(cacheKey, response);
        // Both the memory cache and the DB marker are updated before delivery, so later gets hit
        // the cache.
        ImageCacheDb.markCached(cacheKey);

        // deliver
        final RequestHolder requestHolder = inFlight.remove(cacheKey);
        if (requestHolder != null) {
            requestHolder.bitmap = response;
            scheduleDelivery(cacheKey, requestHolder);
        }
    }

    /**
     * Handles failed responses from {@link ImageRequest}.
     *
     * @param cacheKey
     * @param error
     */
    protected void onLoadError(String cacheKey, VolleyError error) {
        final RequestHolder requestHolder = inFlight.remove(cacheKey);

        if (requestHolder != null) {
            // Set the error for this request holder.
            requestHolder.setError(error);

            scheduleDelivery(cacheKey, requestHolder);
        }
    }

    /**
     * Scheduled runnable that will deliver all pending responses as a batch
     */
    private void scheduleDelivery(final String cacheKey, RequestHolder requestHolder) {
        // A result for a key already waiting delivery replaces the earlier holder.
        deliveries.put(cacheKey, requestHolder);

        // Only one task is posted per batch. Results arriving within delayMs ride along with it.
        if (deliveryTask == null) {
            deliveryTask = new Runnable() {
                @Override
                public void run() {
                    for (RequestHolder holder : deliveries.values()) {
                        // Call success/_error on all clients.
                        for (ImageContainer container : holder.containers) {
                            // Containers from memory hits have no listener and get no callback.
                            if (container.listener == null) {
                                continue;
                            }

                            if (holder.getError() == null) {
                                container.bitmap = holder.bitmap;
                                container.listener.onImageReady(container, false);
                            } else {
                                container.listener.onErrorResponse(holder.getError());
                            }
                        }
                    }

                    // Resetting the task lets the next result schedule a new batch.
                    deliveries.clear();
                    deliveryTask = null;
                }
            };

            handler.postDelayed(deliveryTask, delayMs);
        }
    }


    /**
     * Checks if the caller is off the ui thread.
     *
     * @throws IllegalStateException If this class was called from a worker thread
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * Builds the cache key for the url and width.
     *
     * @param url
     * @param width
     * @return
     */
    private String buildCacheKey(String url, int width) {
        return unnamed.ImageCache.buildFileName(url, width);
    }

    /**
     * Volley Request 处理
     */
    class RequestHolder {
        private Bitmap bitmap;
        /**
         * The request being tracked
         */
        private final Request<?> request;

        /**
         * The result of the request being tracked by this item
         */
        private VolleyError error;

        /**
         * List of all of the active ImageContainers that are interested in the request
         */
        private final LinkedList<ImageContainer> containers = new LinkedList<>();

        /**
         * Constructs a new RequestHolder instance with a specified
         *
         * @param request   Request being tracked
         * @param container ImageContainer of the initial container interested in the request
         */
        public RequestHolder(Request<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        /**
         * Sets the error of this request holder
         *
         * @param error
         */
        public void setError(VolleyError error) {
            this.error = error;
        }

        /**
         * Returns the _error of this request holder
         *
         * @return
         */
        public VolleyError getError() {
            return error;
        }

        /**
         * Adds another ImageContainer to the list of those interested in the results of the request
         */
        public void addContainer(ImageContainer container) {
            containers.add(container);
        }

        /**
         * Detatches an ImageContainer from the request
         * 如果没有剩下的容器，返回 true
         *
         * @param container The container to detatch
         * @return True if the request was canceled
         */
        public boolean removeContainer(ImageContainer container) {
            // Removing the last container cancels the underlying request.
            containers.remove(container);
            if (containers.size() == 0) {
                // If there are no more containers, cancel the request
                request.cancel();
                return true;
            }
            return false;
        }
    }


    /**
     * A container object that contains all the properties of an image request, including
     * the Bitmap, container url of the request, and the listener to inform
     * of state changes.
     */
    public class ImageContainer {
        /**
         * Whether the image has to be fetched from the network.
         */
        private boolean fromNetwork = true;

        /**
         * The bitmap that was returned for the request
         */
        private Bitmap bitmap;

        /**
         * The most relevant or most recent listener for this container
         */
        private final ImageListener listener;

        /**
         * The requested URL
         */
        private final String requestUrl;

        /**
         * The cache key that was associated with the request
         */
        private final String cacheKey;

        /**
         * Constructs a BaseImageContainer object.
         *
         * @param bitmap      The final bitmap (if it exists).
         * @param requestUrl  The requested URL for this container.
         * @param cacheKey    The cache key that identifies the request.
         * @param listener    The listener to call back on.
         */
        public ImageContainer(Bitmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
            // Always starts true; get may change it.
            this.fromNetwork = true;
        }

        /**
         * Releases interest in the in-flight request (and cancels it if no one else is listening).
         */
        public void cancelRequest() {
            // Containers from memory hits have no request to release.
            if (listener == null) {
                return;
            }

            RequestHolder request = inFlight.get(cacheKey);
            if (request != null) {
                boolean canceled = request.removeContainer(this);
                if (canceled) {
                    inFlight.remove(cacheKey);
                }
            } else {
                // check to see if it is already being delivered
                request = deliveries.get(cacheKey);
                if (request != null) {
                    request.removeContainer(this);
                    if (request.containers.size() == 0) {
                        deliveries.remove(cacheKey);
                    }
                }
            }
        }

        /**
         * Returns the bitmap associated with the request URL if it has been loaded, null otherwise.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Returns the requested URL for this container.
         */
        public String getRequestUrl() {
            return requestUrl;
        }

        public boolean isFromNetwork() {
            return this.fromNetwork;
        }
    }


    /**
     * Simple cache adapter interface, checked before a network request is made.
     */
    public interface ImageCache {
        /**
         * memory cache
         */

        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    /**
     * Recent bitmaps in memory, up to an eighth of the heap.
     */
    static class MemoryCache implements ImageCache {
        private final LruCache<String, Bitmap> bitmaps =
                new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };

        @Override
        public Bitmap getBitmap(String key) {
            return bitmaps.get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            bitmaps.put(key, bitmap);
        }
    }

    /**
     * Listener passed into ImageLoader.get
     */
    public interface ImageListener extends Response.ErrorListener {
        /**
         * @param response container
         * @param isImmediate true when called from within get(), false on later delivery
         */
        void onImageReady(ImageContainer response, boolean isImmediate);
    }

}
