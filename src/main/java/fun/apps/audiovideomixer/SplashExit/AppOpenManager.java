/*
 * Loads and shows one app open ad each time the whole app returns to the foreground. The
 * constructor registers the object twice. Per-activity callbacks keep currentActivity pointing at
 * the last started or resumed activity, and process lifecycle events call showAdIfAvailable on
 * ON_START. That method shows the cached ad on currentActivity when one is loaded and none is on
 * screen; otherwise it calls loadAd. Once an ad is dismissed or fails to show, it is dropped and
 * loadAd fetches the next one, so at most one ad is held at a time.
 */
package fun.apps.audiovideomixer.SplashExit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * The one cached ad, where null means nothing is ready to show. The load callback sets it, and
     * each dismissal or failed show clears it.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * The target of show(). Every activity start and resume sets it, and any activity's
     * destruction sets it to null, so it can be null while another activity is still alive.
     */
    private Activity currentActivity;
    /**
     * Static, so the guard holds across instances; set only when the show callback's
     * onAdShowedFullScreenContent runs and cleared again in onAdDismissedFullScreenContent.
     */
    private static boolean isShowingAd = false;
    private final Application application;

    /**
     * Both registrations keep this instance reachable, so callers need not hold a reference.
     * Building it twice would register two observers.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    // To load appOpen admob
    public void loadAd() {
        // Skips the request while an ad is cached, so repeated calls from onStart never replace a
        // ready ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = buildAdRequest();
        // Requests a portrait app open ad using the application context, so loading does not
        // depend on any activity being alive.
        AppOpenAd.load(application,"ca-app-pub-0000000000000000/0000000000", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    public boolean isAdAvailable() {
        return appOpenAd != null;
    }
    // To show admob appOpen
    public void showAdIfAvailable() {
        // For example, on the first foreground start nothing is loaded, so the else branch loads,
        // and the next ON_START shows the ad. While an ad is on screen, calls go to loadAd, which
        // returns early because appOpenAd is still set.
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The shown ad must be dropped before loadAd, because loadAd returns
                            // early while appOpenAd is non-null.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show drops the ad and requests a new one, as a dismissal does.
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            loadAd();
        }
    }

    /**
     * Runs on the process-wide ON_START, when the app as a whole comes to the foreground, not on
     * each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
