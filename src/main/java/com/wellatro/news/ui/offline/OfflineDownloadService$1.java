package com.wellatro.news.ui.offline;

/**
 * A ProgressCallback that ignores every event and never asks for total progress.
 */
class OfflineDownloadService$1 implements OfflineDownloadService.ProgressCallback {

    OfflineDownloadService$1(final OfflineDownloadService offlinedownloadservice) {
        this.service = offlinedownloadservice;

    }

    public void onOperationProgress(final String channelId, final String progressItemId, final int progress) {
    }

    public void onError(final int n, final String errorString) {
    }

    public void onCompleted() {
    }

    public boolean needTotalProgress() {
        return false;
    }

    /**
     * The service is kept here but not used by any method in this class.
     */
    final OfflineDownloadService service;
}
