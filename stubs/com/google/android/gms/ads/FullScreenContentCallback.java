package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen content callback. Never called, since no ad is
 * ever shown.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
