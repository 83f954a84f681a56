/*
 * Robolectric tests that drive the fast- and slow-motion speed screens from start to end. Each
 * test opens a screen on a generated clip passed in the "path" extra, taps a speed button and
 * waits on the main looper until the VideoView switches to a new preview file. It then measures
 * durations with AppHost.probe or AppHost.seconds. Saving goes through the done button to the
 * share screen, whose "path" extra names the saved file, and that file is then looked up in the
 * matching tab of the creations screen. FolderNames.currentFolder is static state that the save
 * tests set first and then check the saved file's folder against. Other tests feed ffmpeg progress
 * lines by hand, check that destroyed screens stop updating, and check that a clip without sound
 * gives toasts but no preview or share.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_FastMotionVideoActivity;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_SlowMotionVideoActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_MyCreationActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import storage.FolderNames;
import videolist.FastMotionVideosFragment;
import videolist.SlowMotionVideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MotionVideoTest {
    /**
     * Folder named after the app_name string under external storage; preview and saved files are
     * expected in its subfolders.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        root = new File(Environment.getExternalStorageDirectory(), AppHost.app().getString(R.string.app_name));
    }

    @Test
    public void fastMotionPreviewsAtFourTimesSavesAQuarterAndListsInFastMotionTab() throws Exception {
        FolderNames.currentFolder = FolderNames.fastMotionFolder;
        // Fast 4x of a 4 s clip should give 4 / 4 = 1.0 s, in both the preview and the saved file.
        File saved = speedUp(i_FastMotionVideoActivity.class, new int[]{R.id.two_mul, R.id.four_mul, R.id.six_mul, R.id.eight_mul},
                R.id.four_mul, R.id.fst_mo_act_video_done, 4, 1.0);
        assertEquals(new File(root, FolderNames.fastMotionFolder), saved.getParentFile());
        // Index 3 of the creations pager is expected to hold the fast-motion list.
        assertListed(3, FastMotionVideosFragment.class, saved);
    }

    @Test
    public void slowMotionPreviewsAtFourTimesSavesFourfoldAndListsInSlowMotionTab() throws Exception {
        FolderNames.currentFolder = FolderNames.slowMotionFolder;
        // Slow 4x of a 2 s clip should give 2 × 4 = 8.0 s.
        File saved = speedUp(i_SlowMotionVideoActivity.class, new int[]{R.id.slow_two_mul, R.id.slow_four_mul, R.id.slow_six_mul, R.id.slow_eight_mul},
                R.id.slow_four_mul, R.id.slow_act_video_done, 2, 8.0);
        assertEquals(new File(root, FolderNames.slowMotionFolder), saved.getParentFile());
        // Index 4 of the creations pager is expected to hold the slow-motion list.
        assertListed(4, SlowMotionVideosFragment.class, saved);
    }

    @Test
    public void sixAndEightTimesScalePictureAndSoundAlike() throws Exception {
        // Fast: 8 s at 6x is 8 / 6 ≈ 1.33 s and at 8x is 1 s; slow: 2 s at 6x is 12 s and at 8x is
        // 16 s.
        assertSpeeds(i_FastMotionVideoActivity.class, R.id.six_mul, R.id.eight_mul, 8, 8 / 6.0, 1);
        assertSpeeds(i_SlowMotionVideoActivity.class, R.id.slow_six_mul, R.id.slow_eight_mul, 2, 12, 16);
    }

    /**
     * Previews the six and eight buttons in turn on one screen and checks that the video stream
     * v:0 and the audio stream a:0 each last the expected length within 0.1 s, so a speed change
     * applied to only the picture or only the sound fails.
     */
    private static void assertSpeeds(Class<? extends Activity> screen, int six, int eight, int sourceSeconds, double sixLength, double eightLength) throws Exception {
        Activity activity = open(screen, sourceSeconds);
        int[] buttons = {six, eight};
        double[] lengths = {sixLength, eightLength};
        for (int i = 0; i < 2; i++) {
            File preview = preview(activity, buttons[i]);
            for (String stream : new String[]{"v:0", "a:0"}) {
                // Asks for the duration of one stream only, so the picture and the sound are
                // measured separately.
                String seconds = AppHost.probe(preview, "-select_streams", stream, "-show_entries", "stream=duration");
                assertEquals(stream + " of button " + i, lengths[i], Double.parseDouble(seconds), 0.1);
            }
        }
    }

    @Test
    public void progressDialogShowsOnStartFollowsTimeLinesAndHidesAtTheEnd() throws Exception {
        i_FastMotionVideoActivity fast = open(i_FastMotionVideoActivity.class, 4);
        fast.findViewById(R.id.two_mul).performClick();
        Dialog progress = null;
        // Runs main-looper tasks one at a time and stops at the first dialog, so the progress
        // dialog is caught while it is still showing rather than after the command has finished;
        // the loop also ends if the looper goes idle first.
        while (progress == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress = ShadowDialog.getLatestDialog();
        }
        assertTrue(progress.isShowing());
        TextView percent = progress.findViewById(R.id.Progress);
        assertEquals("0 %", percent.getText().toString());
        // A preview path on the VideoView marks the end of the command, after which the dialog
        // must be hidden and the percent text keeps its last value.
        AppHost.idleUntil(() -> shadowOf(fast.videoView).getVideoPath() != null);
        assertFalse(progress.isShowing());
        // 2x of 4 s ends at time=00:00:02.02, 4.04 s of the input, over totalProgress = 4 s + 3 s padding
        assertEquals("57 %", percent.getText().toString());
    }

    /** Holds the handler of the screen's ffmpeg command instead of running it. */
    @Implements(FFmpeg.class)
    public static class HeldFFmpeg {
        /**
         * Static so the test can reach the handler after the screen's click; each execute call
         * overwrites it with the latest handler.
         */
        static FFmpegExecuteResponseHandler handler;

        @Implementation
        protected void execute(String[] cmd, FFmpegExecuteResponseHandler handler) {
            HeldFFmpeg.handler = handler;
        }
    }

    @Test
    @Config(shadows = HeldFFmpeg.class)
    public void progressSkipsTimesThatAreNotAvailableOrNegative() throws Exception {
        // Both screens are opened on a 4 s clip before either is clicked; the handler is read
        // right after each click, so it belongs to the screen just clicked.
        Activity[] screens = {open(i_FastMotionVideoActivity.class, 4), open(i_SlowMotionVideoActivity.class, 4)};
        int[] buttons = {R.id.two_mul, R.id.slow_two_mul};
        // Fast 2x of 4 s ends at 2.02 s of output and slow 2x at 8.08 s; both are 4.04 s of input,
        // so each screen should show the same 57 %.
        String[] ends = {"time=00:00:02.02", "time=00:00:08.08"};
        for (int i = 0; i < 2; i++) {
            screens[i].findViewById(buttons[i]).performClick();
            HeldFFmpeg.handler.onStart();
            TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.Progress);
            // Lines with time=N/A or a negative time must leave the text at its starting value.
            HeldFFmpeg.handler.onProgress("frame=    0 fps=0.0 q=0.0 size=       0kB time=N/A bitrate=N/A speed=N/A");
            HeldFFmpeg.handler.onProgress("size=       0kB time=-00:00:00.02 bitrate=N/A speed=N/A");
            assertEquals("0 %", percent.getText().toString());
            HeldFFmpeg.handler.onProgress("size=     256kB " + ends[i] + " bitrate=1024.0kbits/s speed=20x");
            assertEquals("57 %", percent.getText().toString());
        }
    }

    @Test
    public void leavingASpeedScreenStopsItsTimeUpdates() throws Exception {
        // One 2 s clip serves both screens.
        Intent intent = new Intent().putExtra("path", AppHost.video("DCIM/motion2.mp4", 2).getPath());
        Class<?>[] screens = {i_FastMotionVideoActivity.class, i_SlowMotionVideoActivity.class};
        int[] times = {R.id.fst_mo_act_current_time, R.id.slow_act_current_time};
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
            TextView time = screen.get().findViewById(times[i]);
            screen.pause().stop().destroy();
            // Clears the label after destroy and advances the clock 1 s; an update that was still
            // scheduled would write into it again, so an empty text shows that the updates
            // stopped.
            time.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(screens[i].getSimpleName(), "", time.getText().toString());
        }
    }

    @Test
    public void aVideoWithoutSoundIsNeitherPreviewedNorSharedAsIfMade() throws Exception {
        File silent = new File(Environment.getExternalStorageDirectory(), "DCIM/silent.mp4");
        silent.getParentFile().mkdirs();
        // the speed filters take [0:a], so ffmpeg fails on a video that has no sound
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25", "-c:v", "mpeg4", silent.getPath())
                .inheritIO().start().waitFor();
        Class<?>[] screens = {i_FastMotionVideoActivity.class, i_SlowMotionVideoActivity.class};
        int[][] buttons = {{R.id.two_mul, R.id.fst_mo_act_video_done}, {R.id.slow_two_mul, R.id.slow_act_video_done}};
        for (int i = 0; i < 2; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), new Intent().putExtra("path", silent.getPath())).setup().get();
            VideoView video = (VideoView) screen.getClass().getField("videoView").get(screen);
            String before = shadowOf(video).getVideoPath();
            // Clicks the speed button and then the done button, each time waiting until the toast
            // count rises past the count taken before that click.
            for (int button : buttons[i]) {
                int toasts = ShadowToast.shownToastCount();
                screen.findViewById(button).performClick();
                AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            }
            // The VideoView keeps the path it had before the clicks, and no share screen is
            // started.
            assertEquals(before, shadowOf(video).getVideoPath());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /**
     * Previews at the chosen speed and checks the preview's folder and length. It checks that only
     * the chosen button has the round highlight background, then saves with done and returns the
     * file named in the share screen's path extra. Lengths are allowed 0.15 s of slack, and the
     * preview must be deleted once the video is saved.
     */
    private File speedUp(Class<? extends Activity> screen, int[] speeds, int chosen, int done, int sourceSeconds, double expected) throws Exception {
        Activity activity = open(screen, sourceSeconds);
        File preview = preview(activity, chosen);
        assertEquals(new File(root, FolderNames.previewFolder), preview.getParentFile());
        assertEquals(expected, AppHost.seconds(preview), 0.15);
        for (int speed : speeds) {
            int want = speed == chosen ? R.drawable.round_shape_btn : R.drawable.bg1;
            assertEquals(want, shadowOf(activity.findViewById(speed).getBackground()).getCreatedFromResId());
        }
        activity.findViewById(done).performClick();
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity share = AppHost.next(activity);
        assertTrue(share instanceof I_ShareVideoActivity);
        File saved = new File(share.getIntent().getStringExtra("path"));
        assertEquals(expected, AppHost.seconds(saved), 0.15);
        assertFalse(preview.exists());
        return saved;
    }

    /** Opens screen on a clip of sourceSeconds, as the trimmer hands it on. */
    private static <T extends Activity> T open(Class<T> screen, int sourceSeconds) throws Exception {
        // The clip's file name carries its length, so screens opened on clips of the same length
        // share one file name.
        File source = AppHost.video("DCIM/motion" + sourceSeconds + ".mp4", sourceSeconds);
        return Robolectric.buildActivity(screen, new Intent().putExtra("path", source.getPath())).setup().get();
    }

    /** Taps a speed button and returns the new preview that the screen plays once ffmpeg is done. */
    private static File preview(Activity activity, int button) throws Exception {
        // Reads the screen's public videoView field by reflection, since the screen class varies;
        // the path before the click lets the wait tell a new preview from the old one.
        VideoView video = (VideoView) activity.getClass().getField("videoView").get(activity);
        String before = shadowOf(video).getVideoPath();
        activity.findViewById(button).performClick();
        AppHost.idleUntil(() -> shadowOf(video).getVideoPath() != null && !shadowOf(video).getVideoPath().equals(before));
        return new File(shadowOf(video).getVideoPath());
    }

    /**
     * Opens the creations screen, turns its pager to tab, idles 100 ms so that page's fragment is
     * built, then expects its list to show exactly one row named after saved.
     */
    private static void assertListed(int tab, Class<? extends Fragment> page, File saved) {
        I_MyCreationActivity creation = Robolectric.buildActivity(I_MyCreationActivity.class).setup().get();
        ((ViewPager) creation.findViewById(R.id.viewPager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Picks the fragment by class, since the fragment manager can also hold neighbouring pages
        // of the pager.
        Fragment fragment = creation.getSupportFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_mycreation);
        assertEquals(1, list.getChildCount());
        assertEquals(saved.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
    }
}
