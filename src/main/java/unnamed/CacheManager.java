/*
 * Keeps up to three ad items, ranked primary, secondary and tertiary, in a lazily created
 * singleton, and makes sure each item's image is saved to a local file first. cachePrimary and
 * cacheItem check for the image file and either store the item at once or start an
 * ImageWriteRequest and store it once the file appears. The store methods post to the main thread,
 * where the slot is updated and the listener is told of any change. dispatchItem and getBestItem
 * read the slots in rank order, and clear empties all three.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.text.TextUtils;

import java.io.File;

public class CacheManager {

    public static boolean enabled = true;
    /**
     * Created lazily by getInstance; the static store methods and clear read this field directly
     * rather than calling getInstance.
     */
    private static CacheManager instance;
    Listener listener;

    /**
     * Slots ranked lowest to highest: tertiary, secondary, primary; a lower slot is only written
     * while every higher slot is empty.
     */
    private AdView tertiaryItem = null;
    private AdView secondaryItem = null;
    private AdView primaryItem = null;

    private CacheManager() {
        // this constructor deliberately left empty
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating an instance.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static and synchronized on the class, so it excludes clear but not the instance-locked
     * cacheItem; both build the file path with the same getImagePath call, so they look at the
     * same file for a given URL.
     */
    public static synchronized void cachePrimary(AdView item) {
        if (item != null && !TextUtils.isEmpty(item.getImage())) {
            final String url = item.getImage();
            final String filePath = ImageCache.getImagePath(url, 0);
            final File file = new File(filePath);
            boolean exists = false;
            // A SecurityException is treated as a missing file, which sends the item down the
            // download path.
            try {
                exists = file.exists();
            } catch (SecurityException e) {
                // drop the exception
            }
            if (exists) {
                storePrimary(item);
            } else {
                // The file is checked again in the callback, so the item is stored only if the
                // write left a file at filePath; on error nothing is stored.
                new ImageWriteRequest(url, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void savedFile) {
                        boolean fileExists = false;
                        try {
                            fileExists = file.exists();
                        } catch (SecurityException e) {
                            // drop the exception
                        }
                        if (fileExists) {
                            storePrimary(item);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // do nothing, there's nothing to do
                    }
                }, filePath);
            }
        }
    }

    /**
     * Same flow as cachePrimary, but the flag picks the tertiary or secondary slot, both when the
     * file already exists and in the download callback.
     */
    public synchronized void cacheItem(AdView item, final boolean isTertiary) {
        if (item != null && !TextUtils.isEmpty(item.getImage())) {
            final String url = item.getImage();
            final String filePath = ImageCache.getImagePath(url, 0);
            final File file = new File(filePath);
            boolean exists = false;
            try {
                exists = file.exists();
            } catch (SecurityException e) {
                // drop the exception
            }
            if (exists) {
                if (isTertiary) {
                    storeTertiary(item);
                } else {
                    storeSecondary(item);
                }
            } else {
                new ImageWriteRequest(url, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void savedFile) {
                        boolean fileExists = false;
                        try {
                            fileExists = file.exists();
                        } catch (SecurityException e) {
                            // drop the exception
                        }
                        if (fileExists) {
                            if (isTertiary) {
                                storeTertiary(item);
                            } else {
                                storeSecondary(item);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // do nothing, there's nothing to do
                    }
                }, filePath);
            }
        }
    }

    /**
     * Empties all three slots but keeps the listener; storeSecondary also calls it when handed a
     * usable item.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.secondaryItem = null;
            instance.tertiaryItem = null;
            instance.primaryItem = null;
        }
    }

    private static void storeTertiary(final AdView item) {
        // The slot check and write run on the main thread, so they see the slots as they stand
        // when the runnable runs, not when the image finished.
        CommonBusinessModule.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (instance.primaryItem == null && instance.secondaryItem == null) {
                    // The listener fires only when the slot was empty or the new aid differs;
                    // storing an item with the same aid again changes nothing.
                    if (instance.tertiaryItem == null || item.getAid() != instance.tertiaryItem.getAid()) {
                        instance.tertiaryItem = item;
                        if (instance.listener != null) {
                            instance.listener.onItemChanged(item);
                        }
                    }
                }
            }
        });
    }

    private static void storeSecondary(final AdView item) {
        CommonBusinessModule.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A usable item (noFlag set) empties all three slots and is passed to the listener
                // without being stored, so getBestItem returns null until another item arrives.
                if (isUsable(item)) {
                    clear();
                    if (instance.listener != null) {
                        instance.listener.onItemChanged(item);
                    }
                } else if (instance.primaryItem == null) {
                    // Otherwise the item only takes the secondary slot while no primary is held.
                    if (instance.secondaryItem == null || item.getAid() != instance.secondaryItem.getAid()) {
                        instance.secondaryItem = item;
                        if (instance.listener != null) {
                            instance.listener.onItemChanged(item);
                        }
                    }
                }
            }
        });
    }

    private static void storePrimary(final AdView item) {
        CommonBusinessModule.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A new primary replaces the held one whenever the aids differ, whatever the lower
                // slots hold; those are left as they are.
                if (instance.primaryItem == null || item.getAid() != instance.primaryItem.getAid()) {
                    instance.primaryItem = item;
                    if (instance.listener != null) {
                        instance.listener.onItemChanged(item);
                    }
                }
            }
        });
    }

    // dispatches either a sentinel AdView or the current best item to the listener
    public synchronized void dispatchItem(final boolean dispatchSentinel) {
        // Sends at most one item and nothing at all when there is no listener or every slot is
        // empty; with dispatchSentinel true, a fresh AdView carrying the aid isSentinel checks for
        // is sent instead of any stored item.
        CommonBusinessModule.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (instance.listener != null) {
                    if (dispatchSentinel) {
                        AdView sentinelItem = new AdView();
                        sentinelItem.setAid(8080808080L);
                        instance.listener.onItemChanged(sentinelItem);
                    } else if (instance.primaryItem != null) {
                        instance.listener.onItemChanged(instance.primaryItem);
                    } else if (instance.secondaryItem != null) {
                        instance.listener.onItemChanged(instance.secondaryItem);
                    } else if (instance.tertiaryItem != null) {
                        instance.listener.onItemChanged(instance.tertiaryItem);
                    }
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Drops whatever listener is set; the argument is not compared with it.
     */
    public void removeListener(Listener listener) {
        this.listener = null;
    }

    /**
     * Reads the slots without locking or a thread hop and returns the highest-ranked non-null one,
     * or null when all are empty.
     */
    public AdView getBestItem() {
        AdView result = null;
        if (primaryItem != null) {
            result = primaryItem;
        } else if (secondaryItem != null) {
            result = secondaryItem;
        } else {
            result = tertiaryItem;
        }
        return result;
    }

    public static boolean isUsable(AdView item) {
        return item != null && item.noFlag;
    }

    /**
     * Matches the aid that dispatchItem gives its sentinel; a null item is never a sentinel.
     */
    public static boolean isSentinel(AdView item) {
        return item != null && item.getAid() == 8080808080L;
    }

    /**
     * Called on the main thread by the store methods and dispatchItem.
     */
    public interface Listener {
        void onItemChanged(AdView item);
    }
}
