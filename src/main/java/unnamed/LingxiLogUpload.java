/*
 * Sends ad event reports to ads/upload-lingxi-log; when aborted with caching on, queues the built
 * URL as a pending operation under that path.
 */
package unnamed;

/**
 * 灵犀上报
 */
public class LingxiLogUpload extends AdEventReport {
    public LingxiLogUpload(RequestCallback callback) {
        super("ads/upload-lingxi-log", callback);
        apiName = "upload-lingxi-log";
    }

    @Override
    protected void onAbort() {
        if (cacheEnabled) {
            DocStore.addPendingOperationReplacing("ads/upload-lingxi-log", request.buildUrl(), null, false);
        }
    }
}
