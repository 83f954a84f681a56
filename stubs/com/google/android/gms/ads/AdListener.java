package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, all empty here.
 * Loads never fill, so only onAdFailedToLoad is ever called (with 3, no fill).
 */
public abstract class AdListener {
    public void D() {
    }

    public void R() {
    }

    public void V() {
    }

    public void W() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
