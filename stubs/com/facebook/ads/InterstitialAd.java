package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Audience Network's InterstitialAd: loads never fill (the listener set at that time
 * gets onError with 1001, "No fill" on the main thread), isAdLoaded() stays false, show()
 * does nothing and destroy() drops the listener.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    /** Drops the listener, so a pending load calls nothing back. */
    public void destroy() {
        listener = null;
    }
}
