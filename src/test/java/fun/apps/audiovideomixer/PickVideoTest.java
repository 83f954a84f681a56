/*
 * Robolectric tests for how the main screen leads to picking a video. They check which list screen
 * each tool button starts and what static state it sets, and how the list screen loads videos
 * after a delay and hands the tapped one to the trimmer. They also check what happens when the
 * list is left while it loads, and how a picked file that is not a video is rejected.
 * CommandState.state and FolderNames.currentFolder are static fields shared across screens, so
 * tests set them before clicking and read them afterwards.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_VideoListActivity;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_VideoTrimmerActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoListActivity;
import helpers.CommandState;
import storage.FolderNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickVideoTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Clicks a view on main and pops the intent it started, or null if none; popping keeps later
     * calls from seeing the same intent again.
     */
    private static Intent click(Activity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainToolsOpenTheirPickersWithTheirState() {
        Activity main = Robolectric.buildActivity(i_acc_MainActivity.class).setup().get();
        // Starts both static fields from known values, so each assertion below reflects the click
        // just before it.
        CommandState.state = 0;
        FolderNames.currentFolder = FolderNames.previewFolder;

        assertEquals(i_acc_VideoListActivity.class.getName(), click(main, R.id.iv_video_to_music).getComponent().getClassName());
        assertEquals(2, CommandState.state);
        assertEquals(i_acc_VideoListActivity.class.getName(), click(main, R.id.iv_trim_video).getComponent().getClassName());
        assertEquals(1, CommandState.state);
        assertEquals(i_acc_VideoListActivity.class.getName(), click(main, R.id.fast_motion_video).getComponent().getClassName());
        assertEquals(4, CommandState.state);
        assertEquals(FolderNames.fastMotionFolder, FolderNames.currentFolder);
        assertEquals(i_acc_VideoListActivity.class.getName(), click(main, R.id.slow_motion_video).getComponent().getClassName());
        assertEquals(5, CommandState.state);
        assertEquals(FolderNames.slowMotionFolder, FolderNames.currentFolder);
        // This button opens a different list screen and adds FLAG_ACTIVITY_CLEAR_TOP to its
        // intent.
        Intent gaana = click(main, R.id.videome_ganabadle);
        assertEquals(i_VideoListActivity.class.getName(), gaana.getComponent().getClassName());
        assertNotEquals(0, gaana.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void videoListOpensTheTappedVideoInTheTrimmer() throws Exception {
        File video = AppHost.video("DCIM/clip.mp4", 3);
        // VIDEO_TOTAL_DURATION is in milliseconds, so a 3 s clip should give 3000 within 100.
        assertEquals(3000, trim(video, 1).getIntExtra("VIDEO_TOTAL_DURATION", 0), 100);
    }

    @Test
    public void videoListOpensAnUnderscoreNamedVideoAndNotOneNamedAlike() throws Exception {
        // A 1 s clip whose name differs from clip_1 only where the underscore is; the 3 s duration
        // shows that the right clip was opened.
        AppHost.video("DCIM/clipX1.mp4", 1);
        File video = AppHost.video("DCIM/clip_1.mp4", 3);
        assertEquals(3000, trim(video, 2).getIntExtra("VIDEO_TOTAL_DURATION", 0), 100);
    }

    /** Opens the trim tool's list of count videos, taps video's row and returns the trimmer's intent. */
    private static Intent trim(File video, int count) throws Exception {
        Activity main = Robolectric.buildActivity(i_acc_MainActivity.class).setup().get();
        main.findViewById(R.id.iv_trim_video).performClick();
        Activity list = AppHost.next(main);
        RecyclerView videos = list.findViewById(R.id.recyclerView);
        // The list is expected to have no adapter for the first 2 s and to have one within 5 s
        // more, which checks both the waiting phase and the load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, videos.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(count, videos.getAdapter().getItemCount());

        // Finds the row whose shown name plus .mp4 equals the file name and clicks its rl_main
        // view, because rows show names without the extension.
        for (int i = 0; i < count; i++) {
            View row = videos.getChildAt(i);
            if (video.getName().equals(((TextView) row.findViewById(R.id.text_videoname)).getText() + ".mp4")) {
                row.findViewById(R.id.rl_main).performClick();
            }
        }
        // Waits for the list to start the trimmer, then checks the trimmer class and that
        // EXTRA_VIDEO_PATH is the absolute path of the tapped file.
        AppHost.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent trim = shadowOf(list).getNextStartedActivity();
        assertEquals(i_acc_VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));
        return trim;
    }

    @Test
    public void leavingTheVideoListWhileItWaitsClosesItsDialogAndLoadsNothing() throws Exception {
        AppHost.video("DCIM/clip.mp4", 3);
        ActivityController<i_acc_VideoListActivity> list = Robolectric.buildActivity(i_acc_VideoListActivity.class).setup();
        RecyclerView videos = list.get().findViewById(R.id.recyclerView);
        // The latest dialog after setup is taken as the list's wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        list.pause().stop().destroy();
        assertFalse(wait.isShowing());
        // 7 s goes past the 2 s plus 5 s that the load takes in trim, so an adapter set late would
        // show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(videos.getAdapter());
    }

    @Test
    public void aPickedFileThatIsNoVideoIsNotOpenedInTheTrimmer() throws Exception {
        File note = new File(Environment.getExternalStorageDirectory(), "Download/note.txt");
        note.getParentFile().mkdirs();
        Files.writeString(note.toPath(), "not a video");
        Activity main = Robolectric.buildActivity(i_acc_MainActivity.class).setup().get();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        // a picker opened for request 100 answers with a file that is no video
        main.startActivityForResult(pick, 100);
        // Pops the picker intent so the later null check only sees screens started by the result.
        shadowOf(main).getNextStartedActivity();
        // receiveResult matches pick to request 100 and delivers RESULT_OK, with the text file's
        // file uri as data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        // The screen must show this toast instead of opening the trimmer.
        assertEquals("Cannot retrieve selected video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
