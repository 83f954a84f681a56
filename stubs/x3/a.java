package x3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.l_2;

/**
 * Stand-in for Google Mobile Ads' app-open ad: a(...) loads, which never fills (the callback
 * gets b(LoadAdError) with code 3 on the main thread), so no instance is ever made and b(...)
 * (show) is never reached.
 */
public abstract class a {

    public static void a(Context context, String adUnitId, AdRequest request, int orientation,
                         final a_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.b(new LoadAdError(3, "No fill"));
            }
        });
    }

    public abstract void b(Activity activity, l_2 callback);

    /** Load callback: c(ad) when loaded, b(error) when not. */
    public abstract static class a_2 {
        public void c(a ad) {
        }

        public void b(LoadAdError error) {
        }
    }
}
