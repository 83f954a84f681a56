package fun.apps.audiovideomixer.SplashExit;

import b4.c_2;

import com.google.android.gms.ads.MobileAds;

import r0.b_2;

public class SplashApplication extends b_2 {
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new c_2() {
            @Override
            public void a(b4.b_2 initializationStatus) {

            }
        });
        // The constructor registers the instance for activity and process lifecycle events, so no
        // field is needed to keep it.
        AppOpenManager appOpenManager = new AppOpenManager(this);
    }
}
