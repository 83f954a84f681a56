/*
 * Initializes the Mobile Ads SDK when the process starts, then creates the app open ad manager so
 * it sees the very first foreground start.
 */
package fun.apps.audiovideomixer.SplashExit;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SplashApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // The instance is not stored; its own lifecycle registrations keep it alive.
        new AppOpenManager(this);
    }
}
