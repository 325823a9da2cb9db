/*
 * Implements every listener callback as a no-op, so callers can override just the events they
 * need.
 */
package unnamed;

import java.io.File;

public class EmptyDownloadListener implements YdDownloadListener {
    @Override
    public void onStart(String url, long currentLength, long totalLength, float percentage) {

    }

    @Override
    public void onProgress(String url, long currentLength, long totalLength, float percentage) {

    }

    @Override
    public void onPause(String url) {

    }

    @Override
    public void onCancel(String url) {

    }

    @Override
    public void onFinish(String url, File file) {

    }

    @Override
    public void onError(String url, String errorMessage) {

    }

    /**
     * File-level progress overload, the one ListenerProxy forwards to.
     */
    @Override
    public void onProgress(File file, String url, int percentage) {

    }

}
