/*
 * Callbacks for one download, each carrying the url that identifies the task; start and progress
 * also report sizes.
 */
package unnamed;

import java.io.File;

public interface DownloadListener {
    void onStart(String url, long total, long downloaded, float progress);

    void onProgress(String url, long total, long downloaded, float progress);

    void onPause(String url);

    void onCancel(String url);

    void onComplete(String url, File file);

    void onFailure(String url, String erroMsg);
}
