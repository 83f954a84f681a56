package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' app-open ad: load(...) never fills (the callback gets
 * onAppOpenAdFailedToLoad(LoadAdError) with code 3 on the main thread), so no instance is ever
 * made and show(...) is never reached.
 */
public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAppOpenAdFailedToLoad(new LoadAdError(3, "No fill"));
            }
        });
    }

    public abstract void show(Activity activity, FullScreenContentCallback callback);

    /** Load callback: onAppOpenAdLoaded(ad) when loaded, onAppOpenAdFailedToLoad(error) when not. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
