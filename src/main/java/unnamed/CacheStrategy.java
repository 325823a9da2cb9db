package unnamed;

import java.io.File;

/**
 * Decides which downloaded files are kept in the download folder.
 */
public interface CacheStrategy {
    /** Deletes what the strategy does not keep. */
    void trim(File dir);
}
