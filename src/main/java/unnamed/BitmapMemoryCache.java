/*
 * A lazily created singleton around an LruCache measured in bytes. Null names and bitmaps are
 * never stored, and a null name reads as a miss.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Small pictures kept in memory by file name (an eighth of the heap at most).
 */
public class BitmapMemoryCache {
    private static BitmapMemoryCache instance;

    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in bytes to match the capacity. A single bitmap larger than the
                    // capacity is evicted at once.
                    return value.getByteCount();
                }
            };

    /**
     * synchronized, so two threads cannot each create an instance.
     */
    public static synchronized BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    public Bitmap get(String name) {
        return name == null ? null : bitmaps.get(name);
    }

    public void put(String name, Bitmap bitmap) {
        if (name != null && bitmap != null) {
            bitmaps.put(name, bitmap);
        }
    }
}
