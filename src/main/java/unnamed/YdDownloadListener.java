/*
 * Declares the callbacks one download reports through, keyed by URL: start and progress carry byte
 * counts and a percentage, pause and cancel carry only the URL, finish carries the file and error
 * carries a message.
 */
package unnamed;

import java.io.File;

/**
 * Adds per-URL lifecycle callbacks with byte counts to the base percentage callback; it has to be
 * implemented by both variants.
 */
public interface YdDownloadListener extends DownloadCallback{

    void onStart(String url, long currentLength, long totalLength, float percentage);

    void onProgress(String url, long currentLength, long totalLength, float percentage);

    void onPause(String url);

    void onCancel(String url);

    void onFinish(String url, File file);

    void onError(String url, String errorMessage);


}
