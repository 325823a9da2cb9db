/*
 * Receives the local file, the url it came from and an integer percentage for one download.
 */
package unnamed;

import java.io.File;

/**
 * Percentage callback of a download url, as the downloader's registered listeners receive it.
 */
public interface DownloadCallback {
    void onProgress(File file, String url, int percentage);
}
