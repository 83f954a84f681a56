package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, all empty here.
 * Loads never fill, so only onAdFailedToLoad is ever called (with 3, no fill).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
