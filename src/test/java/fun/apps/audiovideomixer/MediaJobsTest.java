/*
 * Runs the editing screens end to end on media made with ffmpeg: trimming, audio extraction and
 * playback, replacing a video's sound, and the save screen's refusal, failure and progress
 * handling. Each job runs ffmpeg on a worker thread, and its end is detected through the screen it
 * starts, which afterFfmpeg waits for. Outputs are then checked with ffprobe and with raw PCM.
 * Several screens are steered through static fields (CommandState.state, the i_AddAudio selection)
 * that persist between calls, so each test sets them before the click that reads them.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_AudioTrackActivity;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_VideoTrimmerActivity;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_FastMotionVideoActivity;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_SlowMotionVideoActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_AddAudio;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_AddAudioInVideo;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_SaveActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_SelectAudioActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoListActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoSliceSeekBar;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareAudioActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import helpers.CommandState;
import storage.FolderNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Folder under external storage where the app writes its outputs; jobs save into it or into
     * named subfolders.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        root = new File(Environment.getExternalStorageDirectory(), "Audio Video Mixer");
    }

    /** Waits for the ffmpeg command's callbacks and returns the screen opened. */
    private static Intent afterFfmpeg(Activity activity) throws Exception {
        // peekNextStartedActivity leaves the intent queued while polling, so the following get
        // returns exactly the screen the job opened.
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void trimmerCutsTheRangeAndRoutesByState() throws Exception {
        File video = AppHost.video("DCIM/clip.mp4", 3);
        Intent open = new Intent(AppHost.app(), i_acc_VideoTrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", video.getPath()).putExtra("VIDEO_TOTAL_DURATION", 3000);
        Activity trimmer = Robolectric.buildActivity(i_acc_VideoTrimmerActivity.class, open).setup().get();
        i_VideoSliceSeekBar bar = trimmer.findViewById(R.id.trim_seek_bar);
        // A 500–2000 ms selection, so every cut below should last 1.5 s.
        bar.setLeftProgress(500);
        bar.setRightProgress(2000);
        // Expected screen for each CommandState.state from 1 to 5; index 0 is never used.
        Class<?>[] next = {null, I_ShareVideoActivity.class, i_acc_AudioTrackActivity.class, I_ShareVideoActivity.class,
                i_FastMotionVideoActivity.class, i_SlowMotionVideoActivity.class};
        for (int state = 1; state <= 5; state++) {
            // Read when Done is pressed; it picks both the output folder and the screen that opens
            // next.
            CommandState.state = state;
            trimmer.findViewById(R.id.tv_done).performClick();
            Intent intent = afterFfmpeg(trimmer);
            assertEquals(next[state].getName(), intent.getComponent().getClassName());
            // State 2 hands the cut over as the intent's data URI, and the other states use a
            // "path" extra.
            File cut = new File(state == 2 ? intent.getData().getPath() : intent.getStringExtra("path"));
            // States 1 and 3 save to Trimmed Videos; states 2, 4 and 5 save to the preview folder.
            assertEquals(new File(root, state == 1 || state == 3 ? "Trimmed Videos" : FolderNames.previewFolder), cut.getParentFile());
            assertTrue(cut.getName().endsWith(".mp4"));
            // Allows 0.1 s either way for frame and audio-packet boundaries around the 1.5 s cut.
            assertEquals(1.5, AppHost.seconds(cut), 0.1);
        }
    }

    /**
     * Types a name, clicks the format row with the given id unless it is 0 (keeping the dialog's
     * default), presses extract, and returns the share intent once ffmpeg finishes.
     */
    private static Intent extract(Activity track, String name, int format) throws Exception {
        track.findViewById(R.id.iv_extract_audio).performClick();
        // The dialog the extract click just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText(name);
        if (format != 0) {
            dialog.findViewById(format).performClick();
        }
        dialog.findViewById(R.id.dlg_txt_extract).performClick();
        Intent share = afterFfmpeg(track);
        assertEquals(I_ShareAudioActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    private static Activity track() throws Exception {
        // A 2 s clip opened by file URI as the intent data.
        Intent open = new Intent(AppHost.app(), i_acc_AudioTrackActivity.class).setData(Uri.fromFile(AppHost.video("DCIM/clip.mp4", 2)));
        return Robolectric.buildActivity(i_acc_AudioTrackActivity.class, open).setup().get();
    }

    @Test
    public void extractedAudioPlaysAndShares() throws Exception {
        Intent share = extract(track(), "clip", R.id.ext_mp3);
        // The output path is the Extracted Videos folder, the typed name and the chosen format's
        // extension.
        File audio = new File(root, "Extracted Videos/clip.mp3");
        assertEquals(audio.getPath(), share.getStringExtra("path"));
        // ffprobe checks the codec itself, not just the file extension.
        assertEquals("mp3", AppHost.probe(audio, "-show_entries", "stream=codec_name"));

        // The shadow MediaPlayer only knows durations registered for a data source, so the new
        // file must be registered before the share screen opens a player on it.
        AppHost.registerDuration(audio);
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the screen's own player can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity screen = Robolectric.buildActivity(I_ShareAudioActivity.class, share).setup().get();
        ImageView play = screen.findViewById(R.id.iv_play);
        play.performClick();
        assertTrue(players.get(0).isPlaying());
        // The button's icon is checked by the resource id it was made from: pause while playing,
        // play when stopped.
        assertEquals(R.drawable.ic_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(false, players.get(0).isPlaying());
        assertEquals(R.drawable.ic_btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.iv_more).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's file provider authority.
        assertEquals("content://fun.apps.audiovideomixer.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Extracted Videos/clip.mp3"));

        // With activity checks on, starting an intent that no installed activity handles throws,
        // as on a device without the target app; the screen catches this, shows a toast and starts
        // nothing.
        shadowOf(AppHost.app()).checkActivities(true);
        screen.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void extractNamesTheFileByTypedNameAndFormatRow() throws Exception {
        Activity track = track();
        // The aac row gives a .aac file that really holds an aac stream.
        assertEquals(new File(root, "Extracted Videos/song.aac").getPath(), extract(track, "song", R.id.ext_aac).getStringExtra("path"));
        assertEquals("aac", AppHost.probe(new File(root, "Extracted Videos/song.aac"), "-show_entries", "stream=codec_name"));
        // reopened, the dialog starts again on the mp3 row it shows checked
        File unnamed = new File(root, "Extracted Videos/.mp3");
        // An empty name is kept as it is, so the file is named only by its extension.
        assertEquals(unnamed.getPath(), extract(track, "", 0).getStringExtra("path"));
        // The whole 2 s clip is extracted, so more than 1.5 s is expected.
        assertTrue(AppHost.seconds(unnamed) > 1.5);
    }

    private static int zeroCrossingsPerSecond(File file) throws Exception {
        // Decodes 1 s from 0.5 s in as mono, signed 16-bit little-endian PCM on stdout.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(), "-ss", "0.5", "-t", "1", "-vn", "-ac", "1", "-f", "s16le", "-")
                .redirectInput(new File("/dev/null")).start();
        byte[] pcm = process.getInputStream().readAllBytes();
        process.waitFor();
        int crossings = 0;
        // In little-endian samples the high byte sits at the odd index and carries the sign, so
        // each sample's sign is compared with the previous one's, starting with samples 1 and 0. A
        // sine of f Hz crosses zero 2f times a second.
        for (int i = 3; i < pcm.length; i += 2) {
            if ((pcm[i] < 0) != (pcm[i - 2] < 0)) {
                crossings++;
            }
        }
        return crossings;
    }

    @Test
    public void replaceSoundMixesTheChosenSongIntoTheVideo() throws Exception {
        File video = AppHost.video("DCIM/clip.mp4", 4);
        File song = AppHost.song("Music/song.mp3", 4);
        Activity list = Robolectric.buildActivity(i_VideoListActivity.class).setup().get();
        // Advances the looper clock 7 s so posted and delayed loading of the video list completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        GridView grid = list.findViewById(R.id.grid_view);
        // Only the video is listed; the song is audio.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity edit = AppHost.next(list);
        assertEquals(video.getPath(), edit.getIntent().getStringExtra("song"));

        // The VideoView's prepared listener is called by hand with a player prepared on the same
        // file; its 4000 ms duration, registered by AppHost, sets the end label to 00:04.
        MediaPlayer videoPlayer = new MediaPlayer();
        videoPlayer.setDataSource(video.getPath());
        videoPlayer.prepare();
        shadowOf((VideoView) edit.findViewById(R.id.videoView1)).getOnPreparedListener().onPrepared(videoPlayer);
        TextView start = edit.findViewById(R.id.left_pointer);
        TextView end = edit.findViewById(R.id.right_pointer);
        assertEquals("00:04", end.getText().toString());
        i_VideoSliceSeekBar bar = edit.findViewById(R.id.seekBar1);
        // Each row holds an action and x as a fraction of the bar's width. Dragging to the middle
        // shows half of 4 s, 00:02, and moving back to 0 before releasing returns the start label
        // to 00:00.
        for (float[] touch : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 0.5f}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) touch[0], touch[1] * bar.getWidth(), bar.getHeight() / 2f, 0));
            if (touch[1] > 0) {
                assertEquals("00:02", start.getText().toString());
            }
        }
        assertEquals("00:00", start.getText().toString());
        // The setters update both labels too: 1000 and 3000 ms read 00:01 and 00:03.
        bar.setLeftProgress(1000);
        bar.setRightProgress(3000);
        assertEquals("00:01 00:03", start.getText() + " " + end.getText());

        edit.findViewById(R.id.lin_addmusic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picker is started for result with code 102; that same intent is fed back through
        // receiveResult below.
        assertEquals(102, pick.requestCode);
        Activity select = AppHost.next(edit);
        assertTrue(select instanceof i_SelectAudioActivity);
        ListView songs = select.findViewById(R.id.listview_music);
        AppHost.idleUntil(() -> songs.getAdapter() != null);
        assertEquals(1, songs.getAdapter().getCount());
        View row = songs.getAdapter().getView(0, null, songs);
        assertEquals("song.mp3", ((TextView) row.findViewById(R.id.txt_addaduio_name)).getText().toString());
        // Clicking a row stores the choice in static i_AddAudio fields, sets RESULT_OK and
        // finishes, which is why the result is delivered below with null data.
        row.performClick();
        assertEquals(song.getPath(), i_AddAudio.selectedPath);
        assertEquals("song.mp3", i_AddAudio.selectedName);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The edit screen reads the static selection, shows the name, and creates and prepares a
        // player on the song.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("song.mp3", ((TextView) edit.findViewById(R.id.audio_name)).getText().toString());
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());

        edit.findViewById(R.id.savevideo).performClick();
        Activity saving = AppHost.next(edit);
        assertTrue(saving instanceof i_SaveActivity);
        assertEquals(video.getPath(), saving.getIntent().getStringExtra("videopath"));
        assertEquals(song.getPath(), saving.getIntent().getStringExtra("audio"));
        // The save screen starts ffmpeg with the two paths it received and opens the share screen
        // when done.
        Intent share = afterFfmpeg(saving);
        assertEquals(I_ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        TextView percent = saving.findViewById(R.id.txtper);
        // Progress from ffmpeg is shown as "N %", while moving the seek bar writes "N%" without a
        // space.
        assertTrue(percent.getText().toString().matches("\\d+ %"));
        ((SeekBar) saving.findViewById(R.id.seek)).setProgress(40);
        assertEquals("40%", percent.getText().toString());
        File mix = new File(share.getStringExtra("path"));
        assertEquals(root, mix.getParentFile());
        assertTrue(mix.getName().matches("Mix_\\d+\\.mp4"));
        // One video stream followed by one audio stream.
        assertEquals("video\naudio", AppHost.probe(mix, "-show_entries", "stream=codec_type"));
        // the 1-3 s range of the video
        assertEquals(2.0, AppHost.seconds(mix), 0.2);
        // the song is an 880 Hz tone (1760 zero crossings a second), the video's own 440 Hz
        assertEquals(1760, zeroCrossingsPerSecond(mix), 60);
    }

    @Test
    public void songPickedAgainOrRemovedStopsItsPlayer() throws Exception {
        File song = AppHost.song("Music/song.mp3", 4);
        Intent open = new Intent(AppHost.app(), i_AddAudioInVideo.class).putExtra("song", AppHost.video("DCIM/clip.mp4", 4).getPath());
        Activity edit = Robolectric.buildActivity(i_AddAudioInVideo.class, open).setup().get();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (int add : new int[]{R.id.lin_addmusic, R.id.lin_otheraddmusic}) {
            edit.findViewById(add).performClick();
            // Sets the statics a real pick would set, without opening the picker.
            i_AddAudio.selectedCount = 1;
            i_AddAudio.selectedPath = song.getPath();
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            // Only after the first pick: playing the video starts that song's player.
            if (players.size() == 1) {
                edit.findViewById(R.id.btnPlayVideo).performClick();
                assertTrue(players.get(0).isPlaying());
            }
        }
        // Picking a second song released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // removed before it played, the second song doesn't start with the video
        edit.findViewById(R.id.lin_otherremovemusic).performClick();
        edit.findViewById(R.id.btnPlayVideo).performClick();
        // Removal released the second player, so pressing play leaves it in END instead of
        // starting it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void failedOrRefusedSaveSaysSoAndReturns() throws Exception {
        // The audio path names a file that does not exist, so a save that does run fails.
        Intent open = new Intent(AppHost.app(), i_SaveActivity.class).putExtra("videopath", AppHost.video("DCIM/clip.mp4", 2).getPath())
                .putExtra("endpos", 2).putExtra("duration", 2).putExtra("audio", new File(root, "gone.mp3").getPath());
        // another command still runs: the save is refused at once
        boolean[] done = {false};
        // -re makes this 1 s null-output command run in real time, keeping the FFmpeg instance
        // busy. The proxy handler answers every callback with a boolean (ignored for void methods)
        // and records only onFinish.
        FFmpeg.getInstance(AppHost.app()).execute(new String[]{"-re", "-f", "lavfi", "-i", "anullsrc", "-t", "1", "-f", "null", "-"},
                (FFmpegExecuteResponseHandler) Proxy.newProxyInstance(FFmpegExecuteResponseHandler.class.getClassLoader(), new Class<?>[]{FFmpegExecuteResponseHandler.class}, (proxy, method, args) -> done[0] |= method.getName().equals("onFinish")));
        Activity busy = Robolectric.buildActivity(i_SaveActivity.class, open).setup().get();
        // A save opened while another command runs finishes at once with a toast.
        assertTrue(busy.isFinishing());
        assertEquals("Could not save this video", ShadowToast.getTextOfLatestToast());
        // Waits for the blocking command to end, so the next save can start ffmpeg.
        AppHost.idleUntil(() -> done[0]);
        // the song is gone: ffmpeg fails
        Activity failing = Robolectric.buildActivity(i_SaveActivity.class, open).setup().get();
        // ffmpeg fails on the missing song and the screen finishes.
        AppHost.idleUntil(failing::isFinishing);
        // One more pass runs anything still posted after finishing, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in all, the refusal and the failure, and no share screen after the failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }

    @Test
    @Config(shadows = MotionVideoTest.HeldFFmpeg.class)
    public void saveProgressSkipsTimesThatAreNotAvailable() {
        Intent open = new Intent(AppHost.app(), i_SaveActivity.class).putExtra("endpos", 2).putExtra("duration", 2);
        Activity saving = Robolectric.buildActivity(i_SaveActivity.class, open).setup().get();
        // A line with time=N/A is skipped without changing the label.
        MotionVideoTest.HeldFFmpeg.handler.onProgress("size=       0kB time=N/A bitrate=N/A speed=N/A");
        MotionVideoTest.HeldFFmpeg.handler.onProgress("size=     256kB time=00:00:01.00 bitrate=1024.0kbits/s speed=20x");
        // 1.00 s of a 2 s duration gives 50 %.
        assertEquals("50 %", ((TextView) saving.findViewById(R.id.txtper)).getText().toString());
    }

    @Test
    public void songVideoListClosesWhenStorageIsRefused() {
        // With storage read denied, the result below reports it refused, as a user would.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(i_VideoListActivity.class).setup().get();
        // Request code 5 with a denial makes the screen finish rather than load the list.
        list.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(list.isFinishing());
    }
}
