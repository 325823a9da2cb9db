/*
 * Sends ad event reports to ads/upload-xiaomi-log; when aborted with caching on, queues the built
 * URL as a pending operation under that path.
 */
package unnamed;

/**
 * 小米广告上报
 */
public class XiaomiLogUpload extends AdEventReport {
    public XiaomiLogUpload(RequestCallback callback) {
        super("ads/upload-xiaomi-log", callback);
        apiName = "upload-xiaomi-log";
    }

    @Override
    protected void onAbort() {
        if (cacheEnabled) {
            DocStore.addPendingOperationReplacing("ads/upload-xiaomi-log", request.buildUrl(), null, false);
        }
    }
}
