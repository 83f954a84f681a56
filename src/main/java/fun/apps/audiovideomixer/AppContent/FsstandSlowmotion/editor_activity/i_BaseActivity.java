/*
 * Reads a video's duration and holds the shared progress overlay for the editor screens that
 * extend this activity. formatDuration turns the duration into "mm:ss" or "hh:mm:ss" text and, as
 * a side effect, stores the padded length in seconds in the static totalProgress. Subclasses read
 * that value later to turn ffmpeg's elapsed time into a percentage. onCreate must run before
 * showProgress or updateProgress, because it builds the dialog and its text view.
 */
package fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fun.apps.audiovideomixer.R;

import java.io.File;
import java.io.IOException;

public class i_BaseActivity extends AppCompatActivity {
    // Video length in seconds (slightly padded), used as the denominator for ffmpeg progress
    static long totalProgress;
    private Dialog progressDialog;

    private TextView progressText;

    /**
     * Returns null when any step throws, for example when the duration key is missing. In that
     * case totalProgress keeps whatever value it already had.
     */
    public static String formatDuration(File file) {
        String formatDuration;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            long durationMillis = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The metadata value is taken as milliseconds: 83450 ms gives totalSeconds=83, so 1
            // minute and 23 seconds, "01:23", and totalProgress=86.
            long totalSeconds = durationMillis / 1000;
            long minutes = (totalSeconds / 60) % 60;
            // Hours wrap at 24, so a video of a day or longer loses its whole days in both the
            // text and totalProgress.
            long hours = ((totalSeconds / 60) / 60) % 24;
            long seconds = totalSeconds % 60;
            if (hours == 0) {
                totalProgress = seconds + (minutes * 60) + 3;
                formatDuration = String.format("%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds));
            } else {
                // From one hour up the pad is 2 seconds instead of 3. For example, 3725 s gives
                // hours 1, minutes 2 and seconds 5, so the text is "01:02:05" and totalProgress is
                // 3727.
                totalProgress = hours * 3600 + (minutes * 60) + seconds + 2;
                formatDuration = String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
            }
            return formatDuration;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // The retriever is released on every path, including the successful return.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
            }
        }
    }

    /**
     * hide() keeps the dialog object, so it can be shown again on the next render without
     * rebuilding it.
     */
    public void showProgress(boolean b) {
        if (b)
            progressDialog.show();
        else if (!b) {
            progressDialog.hide();
        }
    }

    public void updateProgress(int progress) {
        progressText.setText(progress + " %");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_base);

        // The dialog is a transparent, untitled overlay that cannot be cancelled by back or by an
        // outside tap, so it stays up until showProgress(false).
        progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
         progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.i_custom_dialog);
        // The percentage label is looked up in the dialog's own layout, not the activity's.
        progressText = (TextView) progressDialog
                .findViewById(R.id.Progress);
    }

    /**
     * Deletes the previews in dir, then dir itself. A folder is deleted only once empty, so the
     * files go first; the input at inputPath stays, as the trimmer hands its cut over in this
     * folder.
     */
    protected static void deletePreviews(File dir, String inputPath) {
        if (dir.exists()) {
            for (File preview : dir.listFiles()) {
                if (!preview.getPath().equals(inputPath)) {
                    preview.delete();
                }
            }
            dir.delete();
        }
    }
}
