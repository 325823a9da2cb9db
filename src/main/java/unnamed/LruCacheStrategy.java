/*
 * trim sums the sizes of the folder's direct entries, sorts them oldest-modified first and deletes
 * in that order until the sum is at or below maxSize.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the download folder under a byte limit, deleting the least recently modified files first.
 */
public class LruCacheStrategy implements CacheStrategy {
    private final long maxSize;

    public LruCacheStrategy(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void trim(File dir) {
        // listFiles gives null when dir is not a directory or cannot be read; nothing is trimmed
        // then.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            long length = file.length();
            // A failed delete leaves total unchanged and the loop moves on to the next-oldest
            // file. With limit 100 and files of 60 (oldest), 50 and 30 bytes, deleting the 60
            // leaves 80 and stops.
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
