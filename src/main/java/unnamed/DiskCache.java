/*
 * Stores and returns image bytes through ImageCacheDb as Volley's response cache, kept as one
 * lazily created instance. Entries read back never expire, and invalidate, clear and initialize do
 * nothing, so an image stays until remove deletes it.
 */
package unnamed;

import com.android.volley.Cache;

import android.text.TextUtils;

/**
 * A {@link unnamed.Cache} implementation backed by {@link unnamed.ImageCacheDb}.
 */
public class DiskCache implements Cache {
    private static final String TAG = DiskCache.class.getSimpleName();

    /**
     * singleton
     */
    private static volatile DiskCache instance;

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * threads race on the first call.
     */
    public static DiskCache getInstance() {
        if (null == instance) {
            synchronized (DiskCache.class) {
                if (null == instance) {
                    instance = new DiskCache();
                }
            }
        }

        return instance;
    }

    private DiskCache() {
        // keep singular
    }

    @Override
    public void initialize() {
        // no-op
    }

    public void remove(String key) {
        // delete directly
        if (ImageCacheDb.hasImage(key)) {
            ImageCacheDb.deleteImage(key);
        }
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
        // entries here never expire, so there is nothing to mark
    }

    @Override
    public void clear() {
        // no-op
    }

    @Override
    public Entry get(String key) {
        // Null, meaning a cache miss, is returned for a null or empty key or when the database has
        // no bytes for it.
        Entry entry = null;
        if (!TextUtils.isEmpty(key)) {
            byte[] data = ImageCacheDb.loadImage(key);
            if (null != data) {
                entry = new Entry();
                entry.data = data;
                // Both TTLs at Long.MAX_VALUE make Volley treat the entry as fresh, so no refresh
                // request is sent.
                entry.softTtl = Long.MAX_VALUE;
                entry.ttl = Long.MAX_VALUE;
            }
        }

        return entry;
    }

    @Override
    public void put(String key, Entry entry) {
        // Entries without data are skipped; only the body is stored, and get rebuilds the rest.
        if (!TextUtils.isEmpty(key) && entry.data != null) {
            ImageCacheDb.saveImage(key, entry.data);
        }
    }
}
