/*
 * Sends ad event reports to ads/upload-appx-log; when aborted with caching on, queues the built
 * URL as a pending operation under that path.
 */
package unnamed;

/**
 * appx 广告上报
 */
public class AppxLogUpload extends AdEventReport {
    public AppxLogUpload(RequestCallback callback) {
        super("ads/upload-appx-log", callback);
        apiName = "upload-appx-log";
    }

    @Override
    protected void onAbort() {
        if (cacheEnabled) {
            DocStore.addPendingOperationReplacing("ads/upload-appx-log", request.buildUrl(), null, false);
        }
    }
}
