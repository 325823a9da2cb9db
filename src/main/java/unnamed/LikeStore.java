/*
 * Keeps the liked keys in a static in-memory set, mirrored to one comma-joined preference string.
 * Every change rewrites the whole string, and all public access is synchronized on the class.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashSet;

/**
 * The documents the signed-in user liked ("docId:displayType"), kept in PrefsStore. clear() drops
 * them when the account changes; load() reads them back.
 */
public class LikeStore {
    private static final String KEY = "liked_docs";
    private static final HashSet<String> liked = new HashSet<String>();

    public static synchronized void load() {
        liked.clear();
        String stored = PrefsStore.getString(KEY);
        if (!TextUtils.isEmpty(stored)) {
            // The set drops duplicates and empty pieces, so "a:1,,a:1" loads as one key.
            for (String item : stored.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    liked.add(item);
                }
            }
        }
    }

    public static synchronized void clear() {
        liked.clear();
        PrefsStore.remove(KEY);
    }

    public static synchronized void addLike(NewsData data) {
        liked.add(data.docId + ":" + data.displayType);
        save();
    }

    public static synchronized void removeLike(String docId, int displayType) {
        liked.remove(docId + ":" + displayType);
        save();
    }


    private static void save() {
        // The joined order follows HashSet iteration, not the order in which likes were added.
        PrefsStore.putString(KEY, TextUtils.join(",", liked));
    }
}
