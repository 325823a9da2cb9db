/*
 * Static helpers with no shared state; each one checks its File for null before use.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * File helpers of the download engines.
 */
public class FileUtils {

    public static boolean isFileExists(File file) {
        // Directories count as missing, since isFile must hold too.
        return file != null && file.exists() && file.isFile();
    }

    /** downloaded as a percentage of total (0 to 100); 0 while the total is unknown. */
    public static float getPercentage(long downloaded, long total) {
        // Example: 512 of 2048 gives 25.0. A total of 0 or -1 gives 0 instead of an infinite or
        // NaN float.
        return total <= 0 ? 0f : downloaded * 100f / total;
    }

    public static boolean delete(File file) {
        // Returns false both when there was nothing to delete and when the deletion failed.
        return file != null && file.exists() && file.delete();
    }

    /** Downloads go to "download" under the app's files folder, made when missing. */
    public static File getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }
}
