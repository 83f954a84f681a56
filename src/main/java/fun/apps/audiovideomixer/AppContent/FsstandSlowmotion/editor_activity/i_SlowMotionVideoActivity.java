/*
 * Plays a source video, lets the user pick a slowdown of 2, 4, 6 or 8 times, and re-encodes the
 * video with FFmpeg. It stretches the video timestamps and slows the audio tempo by the same
 * factor. The speed buttons store the chosen filters in ptsFilter and atempoFilter and build one
 * shared command shape. They pass it to runAndPreview, which writes into tempDir and loads the
 * result into videoView. The Done button reuses whatever filters are current, writes into
 * outputDir through runAndShare and opens the share screen on success. A Handler-driven Runnable
 * polls videoView every 100 ms to keep the seek bar and time labels in step, and initFfmpeg must
 * load the binary before any command can run.
 */
package fun.apps.audiovideomixer.AppContent.FsstandSlowmotion.editor_activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import storage.FolderNames;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import utils.TextUtil;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Pattern;

public class i_SlowMotionVideoActivity extends i_BaseActivity {

    private TextView currentTimeView;
    private TextView endTimeView;
    private ImageView cancelButton;
    private ImageView doneButton;
    private SeekBar seekBar;
    private String videoPath;
    private String sourceName;
    private Uri videoUri;
    private String outputFileName;
    private File outputDir;
    private Button twoTimesButton;
    private Button fourTimesButton;
    private Button sixTimesButton;
    private Button eightTimesButton;
    /**
     * Holds the video filter without the "*PTS" suffix, e.g. "setpts=4.0". The progress handlers
     * also parse the text after "=" as the slowdown factor, so it must keep the "setpts=<number>"
     * form.
     */
    private String ptsFilter;
    /**
     * Audio tempo chain matched to ptsFilter. Chained atempo stages multiply, so
     * "atempo=0.5,atempo=0.5" gives 0.25, which keeps sound in step with video stretched four
     * times.
     */
    private String atempoFilter;
    /**
     * Directory for preview encodes; only the Done path writes into outputDir instead.
     */
    private File tempDir;
    /**
     * Names the file of the most recent command. The success callbacks read this field when the
     * command finishes, so at that point it must still name that command's output.
     */
    private File outputFile;
    private ImageView playPauseButton;
    public VideoView videoView;
    /**
     * Size in bytes of the source, read in setVideoSource only while this is still 0.
     */
    private long fileSize;
    /**
     * Stays 0 in this class; togglePlayPause seeks here once, guarded by needsSeek.
     */
    private int seekPosition = 0;
    /**
     * Cleared on the first resume, so the seek to seekPosition happens a single time and later
     * plays continue from where the video was paused.
     */
    private boolean needsSeek = true;
    private final Handler progressHandler = new Handler();
    FFmpeg ffmpeg;
    /**
     * Polls the player; the seek bar works in milliseconds because both its progress and its max
     * come from videoView. It keeps rescheduling itself until removeCallbacks stops it, which the
     * seek-bar drag and onDestroy do.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            // Max is reset on every tick so it follows a newly loaded preview, whose duration
            // differs from the source.
            seekBar.setMax(videoView.getDuration());
            String currentPos = seekBar.getProgress() + "";
            currentTimeView.setText(TextUtil.formatTime(currentPos));
            endTimeView.setText(TextUtil.formatTime(videoView.getDuration() + ""));
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Encodes the final file and opens the share screen when the command succeeds.
     */
    private void runAndShare(final String[] command) {
        try {
            // Execution is asynchronous and the handler methods below arrive later. onStart shows
            // the progress display, and onFinish and onFailure hide it.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onStart() {
                    showProgress(true);
                }

                @Override
                public void onFailure(String message) {
                    showProgress(false);
                    Toast.makeText(i_SlowMotionVideoActivity.this, "Could not slow down this video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String message) {
                    // Turn the elapsed "time=h:m:s" from the output into a percentage of the media duration.
                    // "time=N/A" and negative times match nothing, so those lines are skipped.
                    Scanner sc = new Scanner(message);
                    // Horizon 0 lets the scan cover the whole message, and the lookbehind keeps
                    // "time=" out of the match. So word holds only digits, colons and dots, such
                    // as "00:03:01.00".
                    String word = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);

                    if (word != null) {
                        String[] arrayStr = word.split(":");
                        if (totalProgress != 0) {
                            // Expects the match as h:m:s with two colons. For "time=00:03:01.00"
                            // this gives 0*3600 + 3*60 + 1 = 181, the setpts factor 2.0 takes it
                            // back to 90.5 s of the input, and dividing by a totalProgress of 181
                            // then multiplying by 100 gives 50. The percentage is only right when
                            // totalProgress is in seconds too.
                            float second = (3600 * Integer.parseInt(arrayStr[0])) + (60 * Integer.parseInt(arrayStr[1])) + Float.parseFloat(arrayStr[2]);
                            float total = second / Float.parseFloat(ptsFilter.split("=")[1]) / totalProgress;
                            total = total * 100;
                            // The cast truncates, so 49.9 percent is shown as 49.
                            updateProgress((int) total);
                        }
                    }
                }

                @Override
                public void onSuccess(String message) {
                    // Request code 123 is what onActivityResult checks to close this screen once
                    // sharing reports RESULT_OK.
                    Intent i = new Intent(i_SlowMotionVideoActivity.this, I_ShareVideoActivity.class);
                    i.putExtra("path", String.valueOf(outputFile));
                    startActivityForResult(i, 123);
                    // Runs after the share screen is started and hands deletePreviews the preview
                    // directory and the source path. It sits only in the success path, so a failed
                    // final encode does not reach it.
                    deletePreviews(tempDir, videoPath);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            // Reached when a command is still running; this request is dropped, not queued, and
            // outputFile has already been reassigned by the caller.
            Toast.makeText(this, "Please wait, another video is being processed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes a preview into tempDir and loads it into videoView when the command succeeds.
     */
    private void runAndPreview(final String[] command) {
        try {
            // Handled the same way as runAndShare except on success, where the preview only
            // replaces the video in videoView.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onStart() {
                    showProgress(true);
                }

                @Override
                public void onFailure(String message) {
                    showProgress(false);
                    Toast.makeText(i_SlowMotionVideoActivity.this, "Could not slow down this video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String message) {
                    // Turn the elapsed "time=h:m:s" from the output into a percentage of the media duration.
                    // "time=N/A" and negative times match nothing, so those lines are skipped.
                    Scanner sc = new Scanner(message);
                    // Same h:m:s parsing as the share path. For "time=00:00:20.0" at setpts=2.0 it
                    // gives 10 seconds of the input, and with a totalProgress of 40 that is 25
                    // percent.
                    String word = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);

                    if (word != null) {
                        String[] arrayStr = word.split(":");
                        if (totalProgress != 0) {
                            float second = (3600 * Integer.parseInt(arrayStr[0])) + (60 * Integer.parseInt(arrayStr[1])) + Float.parseFloat(arrayStr[2]);
                            float total = second / Float.parseFloat(ptsFilter.split("=")[1]) / totalProgress;
                            total = total * 100;
                            updateProgress((int) total);
                        }
                    }
                }

                @Override
                public void onSuccess(String message) {
                    // Loading a new path does not start playback. The speed buttons already set
                    // the play icon, so the user starts the preview with playPauseButton.
                    videoView.setVideoPath(String.valueOf(outputFile));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Toast.makeText(this, "Please wait, another video is being processed", Toast.LENGTH_SHORT).show();
        }
    }

    private void initFfmpeg() {

        try {
            // getInstance throws FFmpegNotSupportedException on unsupported devices, and
            // loadBinary reports its failure through onFailure. Both paths end in the same dialog.
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog() {
        // The dialog is not cancelable, so the only way out is OK, which finishes the activity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(i_SlowMotionVideoActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the share screen closes the editor, passing RESULT_OK on
        // to this activity's caller. Any other result leaves the user here to pick another speed.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back, and cancelButton through it, also report RESULT_OK, so a caller cannot tell a
        // cancel from a finished share by the result code alone.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_activity_slow);

        initFfmpeg();

        // Clears shared static text in TextUtil before this screen uses it.
        TextUtil.text = "";

        RelativeLayout surfaceLayout = findViewById(R.id.slow_act_layout_surface_view);
        videoView = findViewById(R.id.slow_act_video_loader);
        playPauseButton = findViewById(R.id.slow_act_play_pause);
        cancelButton = findViewById(R.id.slow_act_video_cancel);
        doneButton = findViewById(R.id.slow_act_video_done);
        currentTimeView = findViewById(R.id.slow_act_current_time);
        endTimeView = findViewById(R.id.slow_act_end_time);


        videoPath = getIntent().getStringExtra("path");
        // Also stored statically, so other code that reads TextUtil.videoPath sees this source.
        TextUtil.videoPath = videoPath;
        // Starts playback at once. The progress Runnable it posts touches seekBar, which is
        // assigned further down. That works because the post runs 100 ms later on the same thread,
        // after onCreate has returned.
        setVideoSource(Uri.parse(videoPath));

        i_BaseActivity.formatDuration(new File(videoPath));

        FolderNames folderNames = new FolderNames();


        seekBar = findViewById(R.id.slow_act_preview_seekbar);

        twoTimesButton = findViewById(R.id.slow_two_mul);
        fourTimesButton = findViewById(R.id.slow_four_mul);
        sixTimesButton = findViewById(R.id.slow_six_mul);
        eightTimesButton = findViewById(R.id.slow_eight_mul);

        // The default speed is 2x, so tapping Done without choosing a speed still produces a 2x
        // file.
        ptsFilter = "setpts=2.0";

        atempoFilter = "atempo=0.5";


        // Final files go to external storage, then the app name, then FolderNames.currentFolder.
        // mkdirs creates missing parents, and its boolean result is not checked here.
        outputDir = new File(Environment.getExternalStorageDirectory().toString()
                + "/"
                + getResources().getString(R.string.app_name)
                +
                "/"
                +
                FolderNames.currentFolder
                +
                "/");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        tempDir = new File(Environment.getExternalStorageDirectory().toString()
                + "/"
                + getResources().getString(R.string.app_name)
                +
                "/"
                +
                FolderNames.previewFolder
                +
                "/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }


        // Each speed button follows the same steps. It resets the play icon, stores its filters,
        // and highlights itself while dimming the other three. It then gives the preview a new
        // millisecond-stamped name so earlier previews are not overwritten, pauses, and encodes.
        twoTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseButton.setImageResource(R.drawable.play);
                ptsFilter = "setpts=2.0";
                atempoFilter = "atempo=0.5";

                twoTimesButton.setBackgroundResource(R.drawable.round_shape_btn);
                fourTimesButton.setBackgroundResource(R.drawable.bg1);
                sixTimesButton.setBackgroundResource(R.drawable.bg1);
                eightTimesButton.setBackgroundResource(R.drawable.bg1);

                outputFileName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(tempDir, outputFileName);


                videoView.pause();

                // For 2x the filter becomes "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]". Both
                // labelled outputs are mapped, so a source with no audio stream makes the command
                // fail and ends in onFailure. -y overwrites without asking, and the video is
                // re-encoded as mpeg4 at 60 fps and about 2097 kbit/s.
                String[] arg = {

                        "-y",
                        "-i",
                        videoPath,
                        "-filter_complex",
                        "[0:v]" + ptsFilter + "*PTS[v];[0:a]" + atempoFilter + "[a]",
                        "-map",
                        "[v]",
                        "-map",
                        "[a]",
                        "-b:v",
                        "2097k",
                        "-r",
                        "60",
                        "-vcodec",
                        "mpeg4",
                        outputFile.getAbsolutePath()
                };

                runAndPreview(arg);

            }
        });


        fourTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playPauseButton.setImageResource(R.drawable.play);
                ptsFilter = "setpts=4.0";
                // 0.5 × 0.5 gives 0.25 audio speed for the 4x slowdown.
                atempoFilter = "atempo=0.5,atempo=0.5";

                fourTimesButton.setBackgroundResource(R.drawable.round_shape_btn);
                twoTimesButton.setBackgroundResource(R.drawable.bg1);
                sixTimesButton.setBackgroundResource(R.drawable.bg1);
                eightTimesButton.setBackgroundResource(R.drawable.bg1);


                outputFileName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(tempDir, outputFileName);


                videoView.pause();

                String[] arg = {

                        "-y",
                        "-i",
                        videoPath,
                        "-filter_complex",
                        "[0:v]" + ptsFilter + "*PTS[v];[0:a]" + atempoFilter + "[a]",
                        "-map",
                        "[v]",
                        "-map",
                        "[a]",
                        "-b:v",
                        "2097k",
                        "-r",
                        "60",
                        "-vcodec",
                        "mpeg4",
                        outputFile.getAbsolutePath()
                };

                runAndPreview(arg);

            }
        });

        sixTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playPauseButton.setImageResource(R.drawable.play);
                ptsFilter = "setpts=6.0";
                // 0.5 × 0.5 × 0.6667 is about 0.1667, roughly one sixth, matching setpts=6.0.
                atempoFilter = "atempo=0.5,atempo=0.5,atempo=0.6667";


                sixTimesButton.setBackgroundResource(R.drawable.round_shape_btn);
                fourTimesButton.setBackgroundResource(R.drawable.bg1);
                twoTimesButton.setBackgroundResource(R.drawable.bg1);
                eightTimesButton.setBackgroundResource(R.drawable.bg1);


                outputFileName = System.currentTimeMillis() + ".mp4";

                outputFile = new File(tempDir, outputFileName);
                videoView.pause();

                String[] arg = {

                        "-y",
                        "-i",
                        videoPath,
                        "-filter_complex",
                        "[0:v]" + ptsFilter + "*PTS[v];[0:a]" + atempoFilter + "[a]",
                        "-map",
                        "[v]",
                        "-map",
                        "[a]",
                        "-b:v",
                        "2097k",
                        "-r",
                        "60",
                        "-vcodec",
                        "mpeg4",
                        outputFile.getAbsolutePath()
                };

                runAndPreview(arg);

            }
        });


        eightTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playPauseButton.setImageResource(R.drawable.play);
                ptsFilter = "setpts=8.0";
                // 0.5 cubed is 0.125, one eighth, matching setpts=8.0.
                atempoFilter = "atempo=0.5,atempo=0.5,atempo=0.5";


                eightTimesButton.setBackgroundResource(R.drawable.round_shape_btn);
                fourTimesButton.setBackgroundResource(R.drawable.bg1);
                sixTimesButton.setBackgroundResource(R.drawable.bg1);
                twoTimesButton.setBackgroundResource(R.drawable.bg1);


                outputFileName = System.currentTimeMillis() + ".mp4";

                outputFile = new File(tempDir, outputFileName);
                videoView.pause();

                String[] arg = {

                        "-y",
                        "-i",
                        videoPath,
                        "-filter_complex",
                        "[0:v]" + ptsFilter + "*PTS[v];[0:a]" + atempoFilter + "[a]",
                        "-map",
                        "[v]",
                        "-map",
                        "[a]",
                        "-b:v",
                        "2097k",
                        "-r",
                        "60",
                        "-vcodec",
                        "mpeg4",
                        outputFile.getAbsolutePath()
                };

                runAndPreview(arg);

            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updater so it does not pull the thumb back to the playing position
                // mid-drag.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing any pending run first keeps the restart below from leaving two updater
                // chains posted.
                progressHandler.removeCallbacks(progressUpdater);
                // Progress is in milliseconds, the same unit seekTo takes.
                videoView.seekTo(seekBar.getProgress());
                scheduleProgressUpdate();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the icon is reset on completion; the seek bar keeps its last position.
                playPauseButton.setImageResource(R.drawable.play);
            }
        });


        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // Builds the same command as the previews with the current filters, but writes
                // into outputDir. The source is encoded again rather than copying the last preview
                // file.
                outputFileName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(outputDir, outputFileName);
                videoView.pause();

                String[] arg = {

                        "-y",
                        "-i",
                        videoPath,
                        "-filter_complex",
                        "[0:v]" + ptsFilter + "*PTS[v];[0:a]" + atempoFilter + "[a]",
                        "-map",
                        "[v]",
                        "-map",
                        "[a]",
                        "-b:v",
                        "2097k",
                        "-r",
                        "60",
                        "-vcodec",
                        "mpeg4",
                        outputFile.getAbsolutePath()
                };

                runAndShare(arg);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Cancel shares the back-button path, so it also returns RESULT_OK.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        int currentPos = videoView.getCurrentPosition();
        // The player is paused when the screen leaves the foreground, and togglePlayPause resumes
        // it later.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting updater so it no longer runs against this activity's views
        // after destruction.
        progressHandler.removeCallbacks(progressUpdater);
    }

    private void togglePlayPause() {
        // Both branches act the same. A playing video is paused and shows the play icon. Otherwise
        // playback starts, first seeking to seekPosition on the one occasion needsSeek is still
        // set.
        if (sourceName != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
            } else {
                if (needsSeek) {
                    needsSeek = false;
                    videoView.seekTo(seekPosition);
                }
                playPauseButton.setImageResource(R.drawable.pause);
                startPlayback();
            }
        } else {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
            } else {
                if (needsSeek) {
                    needsSeek = false;
                    videoView.seekTo(seekPosition);
                }
                playPauseButton.setImageResource(R.drawable.pause);
                startPlayback();
            }
        }
    }

    private void startPlayback() {
        videoView.start();
        // Each start posts another updater run 100 ms ahead.
        scheduleProgressUpdate();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    public void setVideoSource(Uri videoUri) {
        this.videoUri = videoUri;
        // Only the first call reads the size. A plain file path parsed as a Uri has no scheme, so
        // getPath returns the path itself, and length gives 0 for a missing file.
        if (fileSize == 0) {
            File valueFile = new File(videoUri.getPath());
            fileSize = valueFile.length();
            long fileSizeInKB = fileSize / 1024;
        }
        videoView.setVideoURI(this.videoUri);
        videoView.requestFocus();
        // Playback starts as soon as a source is set, so the first tap on the play button pauses
        // it.
        startPlayback();

    }


    private void scheduleProgressUpdate() {
        // The first tick comes 100 ms later, and the Runnable then reposts itself every 100 ms.
        progressHandler.postDelayed(progressUpdater, 100);
    }
}
