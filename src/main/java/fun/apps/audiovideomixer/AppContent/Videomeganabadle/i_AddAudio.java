/*
 * Application subclass that, after SplashApplication's own startup, initializes the Mobile Ads SDK
 * and installs MultiDex. It also holds static fields for a selected path, name and count, which
 * live for the whole process.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import fun.apps.audiovideomixer.SplashExit.SplashApplication;

public class i_AddAudio extends SplashApplication {
    /**
     * These statics are shared by every screen in the process and reset only when the process
     * restarts.
     */
    public static String selectedPath;
    public static String selectedName;
    public static int selectedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {


            }
        });
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
