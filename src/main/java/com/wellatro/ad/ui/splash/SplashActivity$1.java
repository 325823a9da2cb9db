package com.wellatro.ad.ui.splash;

import unnamed.SplashAdController;

/**
 * Listener that ends the splash by calling onSplashAdFinished on the owning activity once the ad
 * reports ready.
 */
class SplashActivity$1 implements SplashAdController.SplashReadyListener {
    final /* synthetic */ SplashActivity splashActivity;

    SplashActivity$1(SplashActivity splashActivity2) {
        this.splashActivity = splashActivity2;
    }

    @Override
    public void onReady() {
        this.splashActivity.onSplashAdFinished();
    }
}
