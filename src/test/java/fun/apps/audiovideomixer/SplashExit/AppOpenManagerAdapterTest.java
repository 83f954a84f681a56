/*
 * Checks how the app-open ad manager is reached from lifecycle events. Launching the splash screen
 * must lead to exactly one loadAd call. The generated lifecycle adapter must forward only
 * ON_START, only when the call is not an onAny call, and at most once per logger. Counters live in
 * one-element arrays so that the anonymous subclasses can change them, and each test ends with no
 * ad available.
 */
package fun.apps.audiovideomixer.SplashExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;
import androidx.lifecycle.ProcessLifecycleOwner;

import fun.apps.audiovideomixer.AppHost;
import fun.apps.audiovideomixer.SplashExit.activities.I_SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generated lifecycle adapter that brings the process start to AppOpenManager.onStart. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerAdapterTest {

    @Test
    public void theSplashComingToTheFrontAsksForAnAppOpenAd() throws Exception {
        AppHost.start();
        int[] loads = {0};
        AppOpenManager manager = new AppOpenManager(AppHost.app()) {
            @Override
            public void loadAd() {
                loads[0]++;
                super.loadAd();
            }
        };
        Robolectric.buildActivity(I_SplashScreen.class).setup();
        // Exactly one load request is expected by the time the splash has been set up.
        assertEquals(1, loads[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isAdAvailable());
    }

    @Test
    public void onlyOnStartReachesTheManagerOncePerEvent() throws Exception {
        AppHost.start();
        int[] starts = {0};
        AppOpenManager manager = new AppOpenManager(AppHost.app()) {
            @Override
            public void onStart() {
                starts[0]++;
                super.onStart();
            }
        };
        // The baseline is taken after construction, so any onStart caused by building the manager
        // is not counted against the adapter.
        int base = starts[0];
        AppOpenManager_LifecycleAdapter adapter = new AppOpenManager_LifecycleAdapter(manager);
        LifecycleOwner owner = ProcessLifecycleOwner.get();

        // The adapter calls onStart only for ON_START with onAny false, and a null logger means no
        // approval is asked for.
        adapter.callMethods(owner, Lifecycle.Event.ON_START, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + 1, starts[0]);
        // The stand-in answers no fill, so the requested app-open ad never arrives.
        assertFalse(manager.isAdAvailable());

        // An onAny call, ON_STOP and ON_RESUME all leave the count unchanged.
        adapter.callMethods(owner, Lifecycle.Event.ON_START, true, null);
        adapter.callMethods(owner, Lifecycle.Event.ON_STOP, false, null);
        adapter.callMethods(owner, Lifecycle.Event.ON_RESUME, false, null);
        assertEquals(base + 1, starts[0]);

        // With a logger, each call needs its approval, and a logger approves a given method only
        // once. The second ON_START on the same logger is therefore dropped, while a fresh logger
        // lets the next one through.
        MethodCallsLogger logger = new MethodCallsLogger();
        adapter.callMethods(owner, Lifecycle.Event.ON_START, false, logger);
        adapter.callMethods(owner, Lifecycle.Event.ON_START, false, logger);
        assertEquals(base + 2, starts[0]);
        adapter.callMethods(owner, Lifecycle.Event.ON_START, false, new MethodCallsLogger());
        assertEquals(base + 3, starts[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isAdAvailable());
    }
}
