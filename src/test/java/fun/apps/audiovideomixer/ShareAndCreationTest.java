/*
 * Drives the share screen and the five-tab creation screen, checking playback toggles, the intents
 * each open or share action sends, and that a file is deleted only after a confirming answer. Each
 * test first places media files through AppHost helpers and only then builds the activity, so the
 * screens read files that already exist when they start. The private helpers wrap touch,
 * popup-menu and dialog steps, and they advance or drain the main looper so that queued callbacks
 * run before the next assertion.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_MyCreationActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import storage.FolderNames;
import videolist.FastMotionVideosFragment;
import videolist.SlowMotionVideosFragment;
import videolist.ExtractedAudiosFragment;
import videolist.MergedVideosFragment;
import videolist.TrimmedVideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShareAndCreationTest {
    /**
     * Runs before every test, so each test starts from whatever state AppHost.start sets up.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void shareScreenPlaysOnTapSendsToEachAppAndGoesHome() throws Exception {
        File video = AppHost.video("Audio Video Mixer/Fast Motion Videos/clip.mp4", 2);
        // The screen gets only this file's path through its intent, and the path label must echo
        // that path exactly.
        Activity share = open(video);
        assertEquals(video.getPath(), ((TextView) share.findViewById(R.id.tv_path)).getText().toString());

        VideoView player = share.findViewById(R.id.videoview);
        ImageView icon = share.findViewById(R.id.icon_video_play);
        // The first tap starts playback, hides the thumbnail and shows the pause icon; the second
        // tap pauses and brings back the play icon, so a tap toggles between the two states.
        tap(player);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertEquals(View.GONE, share.findViewById(R.id.thumb).getVisibility());
        assertEquals(R.drawable.ic_btn_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tap(player);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
        assertEquals(R.drawable.ic_btn_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The expected stream URI is built with the same provider authority, so the equality
        // checks below pass only if the screen shares this file through that provider.
        Uri uri = FileProvider.getUriForFile(share, "fun.apps.audiovideomixer.provider", video);
        // Buttons and packages are paired by index. A null package marks the More button, whose
        // intent is a chooser wrapping the send intent, so the loop unwraps it before the checks
        // common to all five.
        int[] buttons = {R.id.iv_facebook, R.id.iv_whatsapp, R.id.iv_twitter, R.id.iv_instagram, R.id.iv_more};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            if (packages[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals("video/*", sent.getType());
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // With activity checking on, starting an intent that no installed app can resolve fails,
        // and no WhatsApp package is installed, so the expected result is the toast and no started
        // activity.
        shadowOf(AppHost.app()).checkActivities(true);
        share.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Home must start the main activity with CLEAR_TOP and finish the share screen; Back,
        // checked on a fresh instance, only finishes.
        share.findViewById(R.id.ivHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(i_acc_MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());

        Activity again = open(video);
        again.findViewById(R.id.ivBack).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Builds the screen through create, start and resume, with the file path in the "path" extra
     * as its only input.
     */
    private static Activity open(File video) {
        return Robolectric.buildActivity(I_ShareVideoActivity.class, new Intent().putExtra("path", video.getPath())).setup().get();
    }

    /**
     * Down and up share one down time and one point, and the up follows 50 ms later, so the
     * gesture reads as a tap rather than a press.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // a single tap is confirmed only after the double-tap timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void eachTabListsItsFolderPlaysSharesAndDeletesOnlyWhenConfirmed() throws Exception {
        // There is one file per tab, in tab order: the merged video sits directly in the app
        // folder and the others sit in subfolders. Only the third file is audio, which is why the
        // loop treats index 2 differently.
        String app = "Audio Video Mixer/";
        File[] files = {AppHost.video(app + "Mix_1.mp4", 1), AppHost.video(app + "Trimmed Videos/trim.mp4", 1),
                AppHost.song(app + "Extracted Videos/tune.mp3", 1), AppHost.video(app + FolderNames.fastMotionFolder + "/fast.mp4", 1),
                AppHost.video(app + FolderNames.slowMotionFolder + "/slow.mp4", 1)};
        String[] titles = {"Video me gaana badle", "Trimmed Videos", "Extracted Audios", "Fast Motion", "Slow Motion"};
        Class<?>[] pages = {MergedVideosFragment.class, TrimmedVideosFragment.class, ExtractedAudiosFragment.class,
                FastMotionVideosFragment.class, SlowMotionVideosFragment.class};
        I_MyCreationActivity creation = Robolectric.buildActivity(I_MyCreationActivity.class).setup().get();
        TabLayout tabs = creation.findViewById(R.id.tablayout);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // After a tab is selected, 100 ms of looper time lets the pager settle. The inner loop
            // then keeps the view of the fragment that matches this tab's class; if none matches,
            // page stays null and the findViewById call below fails.
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View page = null;
            for (Fragment f : creation.getSupportFragmentManager().getFragments()) {
                page = pages[i].isInstance(f) ? f.getView() : page;
            }
            RecyclerView list = page.findViewById(R.id.rv_mycreation);
            // Exactly one row and a hidden empty-state image are expected, because only one file
            // was placed in this tab's folder.
            assertEquals(1, list.getChildCount());
            assertEquals(View.GONE, page.findViewById(R.id.no_image).getVisibility());
            View row = list.getChildAt(0);
            boolean audio = i == 2;
            assertEquals(files[i].getName(), ((TextView) row.findViewById(audio ? R.id.txt_audio_name : R.id.txt_video_name)).getText().toString());
            Uri uri = FileProvider.getUriForFile(creation, "fun.apps.audiovideomixer.provider", files[i]);

            // An audio row hands the file to another app through a VIEW intent with the provider
            // URI. A video row instead opens an in-app dialog that plays the file at once, and the
            // dialog is dismissed so it does not stay open over the later steps.
            row.findViewById(audio ? R.id.audio_list_main : R.id.video_list_main).performClick();
            if (audio) {
                Intent view = shadowOf(creation).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals("audio/*", view.getType());
                assertEquals(uri, view.getData());
            } else {
                Dialog player = ShadowDialog.getLatestDialog();
                VideoView zoom = player.findViewById(R.id.iv_creationzoom);
                assertEquals(files[i].getPath(), shadowOf(zoom).getVideoPath());
                assertEquals(ShadowVideoView.START, shadowOf(zoom).getCurrentVideoState());
                player.dismiss();
            }

            // Share and Delete come from the row's popup menu, and Share must wrap a SEND intent
            // carrying the same provider URI inside a chooser.
            View options = row.findViewById(R.id.ic_Options);
            pick(options, "Share");
            Intent chooser = shadowOf(creation).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

            // Cancelling leaves both the file and the row in place. Confirming deletes the file,
            // empties the adapter and shows the empty-state image again.
            pick(options, "Delete");
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(files[i].exists());
            assertEquals(1, list.getAdapter().getItemCount());
            pick(options, "Delete");
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(files[i].exists());
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, page.findViewById(R.id.no_image).getVisibility());
        }
    }

    @Test
    public void tabsListFilesWhoseLengthCannotBeReadWithNoTime() throws Exception {
        String[] names = {"Mix_2.mp4", "Trimmed Videos/cut.mp4", "Extracted Videos/cut.mp3",
                FolderNames.fastMotionFolder + "/cut.mp4", FolderNames.slowMotionFolder + "/cut.mp4"};
        for (int i = 0; i < 5; i++) {
            // 2 KB of zeros has no length to read, and a device's retriever refuses to open it (told
            // here for the last two lists, which only open the file).
            File file = new File(Environment.getExternalStorageDirectory(), "Audio Video Mixer/" + names[i]);
            // Names are written in the same tab order as the creation screen uses, so index 2 is
            // the audio tab here as well.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[2048]);
            // Only indexes 3 and 4, the fast and slow motion folders, get a queued exception. It
            // is keyed to the path data source, so it is raised when the retriever is handed that
            // path.
            if (i > 2) {
                ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(file.getPath()), new IllegalArgumentException());
            }
        }
        I_MyCreationActivity creation = Robolectric.buildActivity(I_MyCreationActivity.class).setup().get();
        TabLayout tabs = creation.findViewById(R.id.tablayout);
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The page is found by the tag a FragmentPagerAdapter gives its fragments, built from
            // the pager id and the item index.
            View page = creation.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i).getView();
            View row = ((RecyclerView) page.findViewById(R.id.rv_mycreation)).getChildAt(0);
            // A length that cannot be read must leave the duration label blank rather than show
            // any time.
            assertEquals("", ((TextView) row.findViewById(i == 2 ? R.id.txt_audio_duration : R.id.txt_video_duration)).getText().toString());
        }
    }

    /**
     * Checks the confirm message, presses the given button and drains the looper so the click and
     * the dismissal run. Whichever button was pressed, the dialog must be closed afterwards.
     */
    private static void answer(int button) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want delete this?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
    }

    /**
     * Opens the popup and clicks each entry whose title matches. The latest popup window's content
     * is read as a ListView of MenuItems, and if no title matches, nothing is clicked.
     */
    private static void pick(View options, String title) {
        options.performClick();
        ListView menu = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, i);
            }
        }
    }
}
