/*
 * Checks the app's time and size formatters at the inputs where their output changes, then checks
 * that two video adapters render sizes and durations in their cells. The first test calls static
 * formatters directly; i_BaseActivity.formatDuration also sets a private static totalProgress,
 * read by reflection after each case, so the order of cases matters and a failed lookup leaves the
 * last value in place. The second test creates real files of given lengths, since the grid adapter
 * reads a file's size from disk.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import app.videolist.VideoGalleryAdapter;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_BaseActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.VideoGridAdapter;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.VideoItem;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_AddAudioInVideo;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_SelectAudioActivity;
import utils.TextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Test
    public void timeAndSizeFormattersSwitchAtTheStatedBoundaries() throws Exception {
        // Input is milliseconds as a string, truncated to whole seconds: 999 gives 00:00 and 59999
        // gives 00:59. Minutes do not roll into hours, so 3725000 ms (3725 s) reads 62:05.
        assertEquals("00:00", TextUtil.formatTime("999"));
        assertEquals("00:59", TextUtil.formatTime("59999"));
        assertEquals("01:00", TextUtil.formatTime("60000"));
        assertEquals("62:05", TextUtil.formatTime("3725000"));
        assertEquals("02:05", i_AddAudioInVideo.formatTime(125000, true));
        assertEquals("62:05", i_AddAudioInVideo.formatTime(3725000, false));
        assertEquals("00:59", i_AddAudioInVideo.formatDuration(59999));
        assertEquals("01:00", i_AddAudioInVideo.formatDuration(60000));

        // The field is private and static, so setAccessible is needed and getLong takes null for
        // the instance.
        Field totalProgress = i_BaseActivity.class.getDeclaredField("totalProgress");
        totalProgress.setAccessible(true);
        // Each row holds a duration in ms, the expected text and the expected totalProgress. The
        // text truncates while the progress rounds up and adds 2: 83450 ms reads 01:23 and gives
        // 84 + 2 = 86. 90061000 ms is 25 h 1 min 1 s, reads 01:01:01 and gives 3663, so a full day
        // wraps out of both.
        String[][] cases = {{"83450", "01:23", "86"}, {"3599999", "59:59", "3602"}, {"3600000", "01:00:00", "3602"},
                {"3725000", "01:02:05", "3727"}, {"90061000", "01:01:01", "3663"}};
        for (String[] c : cases) {
            File file = new File("/media/" + c[0] + ".mp4");
            // The files do not exist; the shadow retriever answers from metadata registered under
            // the path string.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, c[0]);
            assertEquals(c[1], i_BaseActivity.formatDuration(file));
            assertEquals(Long.parseLong(c[2]), totalProgress.getLong(null));
        }
        // No metadata is registered for this path, so no duration is found, the result is null and
        // totalProgress keeps the previous case's 3663.
        assertNull(i_BaseActivity.formatDuration(new File("/media/unknown.mp4")));
        assertEquals(3663L, totalProgress.getLong(null));

        // Each row holds the byte count, the text with true (powers of 1000, kB and MB) and the
        // text with false (powers of 1024, KiB and MiB). 1000 bytes is 1.0 kB but still 1000 B in
        // base 1024. 1500000 / 1048576 ≈ 1.43 gives 1.4 MiB.
        String[][] sizes = {{"999", "999 B", "999 B"}, {"1000", "1.0 kB", "1000 B"}, {"1023", "1.0 kB", "1023 B"},
                {"1024", "1.0 kB", "1.0 KiB"}, {"2048", "2.0 kB", "2.0 KiB"}, {"1500000", "1.5 MB", "1.4 MiB"}, {"0", "0 B", "0 B"}};
        for (String[] s : sizes) {
            assertEquals(s[1], i_SelectAudioActivity.formatFileSize(Long.parseLong(s[0]), true));
            assertEquals(s[2], i_SelectAudioActivity.formatFileSize(Long.parseLong(s[0]), false));
        }
    }

    @Test
    public void videoCellsShowKilobytesUpTo1024AndMinutesWithoutHours() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // -1 means no file is created, and the cell then reads 0KB. 1048576 bytes is 1024 KB and
        // still shows in KB. 1049600 is 1025 KB and switches to MB, as does 2097151, one byte
        // short of 2 MiB, which truncates to 1MB.
        long[] bytes = {1048576, 1049600, 2097151, -1};
        String[] sizeTexts = {"1024KB", "1MB", "1MB", "0KB"};
        // Both a null duration and the unparseable "n/a" show 00:00 in the cell.
        String[] durations = {"125000", "3725000", null, "n/a"};
        String[] timeTexts = {"02:05", "62:05", "00:00", "00:00"};
        ArrayList<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            VideoItem item = new VideoItem();
            item.setPath(new File(Environment.getExternalStorageDirectory(), "v" + i + ".mp4").getPath());
            item.setDuration(durations[i]);
            if (bytes[i] >= 0) {
                // setLength gives the file exactly that size without writing any content.
                try (RandomAccessFile file = new RandomAccessFile(item.getPath(), "rw")) {
                    file.setLength(bytes[i]);
                }
            }
            items.add(item);
        }
        VideoGridAdapter grid = new VideoGridAdapter(activity, items);
        for (int i = 0; i < bytes.length; i++) {
            View cell = grid.getView(i, null, null);
            assertEquals(sizeTexts[i], ((TextView) cell.findViewById(R.id.text_videosize)).getText().toString());
            assertEquals(timeTexts[i], ((TextView) cell.findViewById(R.id.txt_videotime)).getText().toString());
        }

        // model.VideoItem is a different class from the imported VideoItem, hence the qualified
        // name; its third argument is a duration in ms.
        VideoGalleryAdapter gallery = new VideoGalleryAdapter(Arrays.asList(new model.VideoItem("/a.mp4", "a", 59999),
                new model.VideoItem("/b.mp4", "b", 3725000)), activity);
        String[] galleryTexts = {"00:59", "62:05"};
        for (int i = 0; i < 2; i++) {
            // createViewHolder and bindViewHolder are the public adapter entry points that run its
            // create and bind hooks; the FrameLayout only serves as the parent for inflation.
            RecyclerView.ViewHolder holder = gallery.createViewHolder(new FrameLayout(activity), 1);
            gallery.bindViewHolder((VideoGalleryAdapter.VideoViewHolder) holder, i);
            // The gallery cell puts the duration in its size view: 59999 ms gives 00:59 and
            // 3725000 ms gives 62:05.
            assertEquals(galleryTexts[i], ((TextView) holder.itemView.findViewById(R.id.text_videosize)).getText().toString());
        }
    }
}
