/*
 * Deletes recursively: a null or empty path is ignored. Otherwise every child is deleted before
 * its folder, because a folder must be empty to be deleted.
 */
package unnamed;

import java.io.File;

/**
 * Deletes a file, or a folder with everything in it.
 */
public class PathCleaner {

    public static void clean(String path) {
        if (path != null && path.length() > 0) {
            clean(new File(path));
        }
    }

    private static void clean(File file) {
        // listFiles gives null for a plain file, so a file goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clean(child);
            }
        }
        file.delete();
    }
}
