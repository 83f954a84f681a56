/*
 * onCreate reads the path and length from the intent, loads the video and sets the slice bar to
 * cover the whole clip. The bar's listener keeps the time labels and the shown frame in step with
 * the thumbs. The play button plays from the left bound, and playbackUpdater polls the position
 * until the right bound or a pause. Done builds an FFmpeg command from the two bounds and writes a
 * new timestamped file. On success it opens the next screen, chosen by the state read when the cut
 * began.
 */
package fun.apps.audiovideomixer.AppContent.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_BaseActivity;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_FastMotionVideoActivity;
import fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity.i_SlowMotionVideoActivity;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoSliceSeekBar;
import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import helpers.CommandState;
import storage.FolderNames;
import utils.TextUtil;

/**
 * Plays the video in EXTRA_VIDEO_PATH (VIDEO_TOTAL_DURATION ms long) and cuts the range chosen
 * on the slice bar with FFmpeg. The cut goes on by CommandState.state: trims (1, 3) are saved
 * under "Trimmed Videos" and shared; for video to music (2), fast motion (4) and slow motion (5)
 * the cut is a preview handed to that tool.
 */
public class i_acc_VideoTrimmerActivity extends i_BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private i_VideoSliceSeekBar seekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView playIcon;
    private String videoPath;
    private final Handler handler = new Handler();

    /**
     * Moves the playback marker while the video plays and pauses it at the right slice bound.
     */
    private final Runnable playbackUpdater = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            seekBar.updatePlaybackProgress(position);
            // Repeats every 50 ms. Once playback stops or passes the right bound, for example
            // position 4020 with right at 4000, it pauses, hides the marker and restores the play
            // icon.
            if (videoView.isPlaying() && position < seekBar.getRightProgress()) {
                handler.postDelayed(this, 50);
            } else {
                videoView.pause();
                seekBar.resetPlaybackProgress();
                playIcon.setImageResource(R.drawable.play_icon);
            }
        }
    };

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.seekTo(seekBar.getLeftProgress());
            videoView.start();
            playIcon.setImageResource(R.drawable.pause_icon);
        }
        // Pausing does not change the icon here, because the reposted updater sees the video
        // stopped and restores it. Removing first keeps only one updater queued.
        handler.removeCallbacks(playbackUpdater);
        handler.post(playbackUpdater);
    }

    private void trimVideo() {
        // Read once, so the folder and the screen opened on success agree even if
        // CommandState.state changes while FFmpeg runs.
        final int state = CommandState.state;
        String folder = state == 1 || state == 3 ? "Trimmed Videos" : FolderNames.previewFolder;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + folder);
        dir.mkdirs();
        final File output = new File(dir, "Trim_" + System.currentTimeMillis() + ".mp4");
        // Slice length in seconds. Bounds of 1500 and 4000 ms give 2.5, written as -ss 1.500
        // before the input and -t 2.500.
        final float length = (seekBar.getRightProgress() - seekBar.getLeftProgress()) / 1000f;
        // Locale.US keeps a dot as the decimal separator whatever the device locale. -y lets
        // ffmpeg overwrite an existing output file.
        String[] command = {"-y", "-ss", String.format(Locale.US, "%.3f", seekBar.getLeftProgress() / 1000f), "-i", videoPath,
                "-t", String.format(Locale.US, "%.3f", length), "-b:v", "2097k", "-vcodec", "mpeg4", "-acodec", "aac", output.getAbsolutePath()};
        videoView.pause();
        try {
            FFmpeg.getInstance(this).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                    showProgress(true);
                }

                @Override
                public void onProgress(String line) {
                    // ffmpeg reports how much it has written as "time=hh:mm:ss.xx".
                    Matcher time = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)").matcher(line);
                    // The length check avoids dividing by zero. With "time=00:00:01.25" and a
                    // length of 2.5, the progress is 1.25 * 100 / 2.5 = 50.
                    if (time.find() && length > 0) {
                        float seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Float.parseFloat(time.group(3));
                        updateProgress((int) (seconds * 100 / length));
                    }
                }

                @Override
                public void onSuccess(String log) {
                    Intent intent;
                    if (state == 2) {
                        intent = new Intent(i_acc_VideoTrimmerActivity.this, i_acc_AudioTrackActivity.class);
                        intent.setData(Uri.fromFile(output));
                    } else {
                        // States 4 and 5 open the motion tools, and 1, 3 or any other value opens
                        // the share screen with a "path" extra. State 2 gets the file as the
                        // intent's data Uri instead.
                        Class<?> next = state == 4 ? i_FastMotionVideoActivity.class : state == 5 ? i_SlowMotionVideoActivity.class : I_ShareVideoActivity.class;
                        intent = new Intent(i_acc_VideoTrimmerActivity.this, next);
                        intent.putExtra("path", output.getAbsolutePath());
                    }
                    startActivity(intent);
                }

                @Override
                public void onFailure(String log) {
                    Toast.makeText(i_acc_VideoTrimmerActivity.this, "Could not trim this video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    showProgress(false);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The library runs one command at a time, so a Done pressed while a cut is running
            // lands here and writes no file.
            Toast.makeText(this, "Please wait, another video is being processed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.tv_done:
                trimVideo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.i_activity_video_trimmer);
        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        // Defaults to 0 when the extra is missing. The bar then has no range and ignores touches.
        int duration = getIntent().getIntExtra("VIDEO_TOTAL_DURATION", 0);
        videoView = findViewById(R.id.trim_video_view);
        seekBar = findViewById(R.id.trim_seek_bar);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        playIcon = findViewById(R.id.iv_play);
        videoView.setVideoPath(videoPath);
        // Set before the values below, so their first changes fill the time labels. The frame
        // shown follows the right bound while the right thumb is held, and the left bound
        // otherwise.
        seekBar.setSeekBarChangeListener(new i_VideoSliceSeekBar.SeekListener() {
            @Override
            public void onSeekBarValueChanged(int left, int right) {
                startTimeText.setText(TextUtil.formatTime("" + left));
                endTimeText.setText(TextUtil.formatTime("" + right));
                videoView.seekTo(seekBar.getSelectedThumb() == i_VideoSliceSeekBar.SELECT_THUMB_RIGHT ? right : left);
            }
        });
        // Order matters: setRightProgress caps at maxValue, so with the max still 0 the right
        // bound would stay 0. For a 10000 ms clip the slice becomes 0 to 10000.
        seekBar.setMaxValue(duration);
        seekBar.setLeftProgress(0);
        seekBar.setRightProgress(duration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending updater then sees the video stopped and resets the icon and marker.
        videoView.pause();
    }
}
