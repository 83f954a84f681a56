/*
 * The test opens eight screens in turn, each with the same test video path in its "path" extra. It
 * lets each screen run its delayed work and dialogs, then requires the native ad card to be
 * hidden. A final check confirms that at least one dialog was shown during the run, so the dialog
 * waits were not trivially satisfied.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_VideoListActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_SelectAudioActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoListActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_FirstSplashActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_MyCreationActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_ThankyouActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    @Test
    public void everyAdCardEndsHiddenAndNoAdDialogOutlivesTheTimeouts() throws Exception {
        AppHost.start();
        File video = AppHost.video("DCIM/ads.mp4", 1);
        AppHost.song("Music/ads.mp3", 1);
        Class<?>[] screens = {I_FirstSplashActivity.class, i_acc_MainActivity.class, i_acc_VideoListActivity.class,
                i_VideoListActivity.class, i_SelectAudioActivity.class, I_ShareVideoActivity.class, I_ThankyouActivity.class,
                I_MyCreationActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extra, whether or not it reads "path".
            Intent intent = new Intent().putExtra("path", video.getPath());
            // setup() drives each activity through create, start and resume before the clock is
            // advanced.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // Moves the paused main looper forward by seven seconds and runs every task posted for
            // that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // the audio picker's list loads on a worker thread behind its own progress dialog
            AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            // The screen's simple name serves as the failure message, so a failure shows which
            // screen left its ad card visible.
            assertEquals(screen.getSimpleName(), View.GONE, activity.findViewById(R.id.cv_native_ad).getVisibility());
        }
        // The shown-dialog list builds up across the whole run, so this requires at least one
        // screen to have opened a dialog.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
    }
}
