package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAdListener. Loads never fill, so only onError is called.
 */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
