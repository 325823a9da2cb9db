/*
 * Runs with the finished splash ad request. On a successful result it first hands the splash ads
 * to the controller, then passes the pull-to-refresh, blossom and floating ads each to their
 * manager, but only for the kinds AdConfigManager has enabled. A missing request or a failed
 * result stores nothing.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Stores, in the background, what the splash ad request brought beside the splash itself: the
 * splash ads for the next starts, the pull-to-refresh, blossom and floating ads.
 */
public class SplashAdTask extends AsyncTask<SplashAdRequest, Void, Void> {
    private final SplashAdController controller;

    public SplashAdTask(SplashAdController controller) {
        this.controller = controller;
    }

    @Override
    protected Void doInBackground(SplashAdRequest... requests) {
        // Only the first request is used; any others are ignored.
        SplashAdRequest request = requests.length > 0 ? requests[0] : null;
        if (request == null || !request.getApiResult().isSuccess()) {
            return null;
        }
        controller.updateSplashState(request.getSplashAds());
        if (AdConfigManager.getInstance().isPtrAdEnabled()) {
            AdPtrManager.updatePtrAds(request.getPtrAds());
        }
        if (AdConfigManager.getInstance().isBlossomAdEnabled()) {
            BlossomAdManager.preloadImages(request.getBlossomAds());
        }
        if (AdConfigManager.getInstance().isFloatingAdEnabled()) {
            AdRenderer.refreshFloatingAds(request.getFloatingAds());
        }
        return null;
    }
}
