/*
 * Previews a video sped up 2x, 4x, 6x or 8x with ffmpeg and saves the chosen speed. The input path
 * comes from the "path" extra and plays in a VideoView. Each speed button stores a setpts/atempo
 * pair in ptsFilter and tempoFilter and renders a preview into previewDir; on success the
 * VideoView switches to that preview. Done renders the same filters from the original input into
 * saveDir and opens the share screen with request code 123; when that screen returns OK, this
 * screen finishes too. While a command runs, the progress percentage comes from ffmpeg's reported
 * time, scaled by the setpts factor and divided by totalProgress, which formatDuration sets during
 * onCreate.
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

public class i_FastMotionVideoActivity extends i_BaseActivity {

    /**
     * Created with the activity, so the runnable it posts runs on the thread that built the
     * activity and may touch the views.
     */
    private final Handler handler = new Handler();
    private String inputPath;
    private Button twoMulButton;
    private Button fourMulButton;
    private Button sixMulButton;
    private Button eightMulButton;
    public VideoView videoView;
    private ImageView playPauseButton;
    private ImageView cancelButton;
    private ImageView doneButton;
    private TextView currentTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private Runnable progressRunnable;
    /**
     * The first play started through togglePlayPause seeks here. The value starts at 0.
     */
    private int seekPosition;
    private boolean firstPlay;
    private File previewDir;
    private File saveDir;
    private String outputName;

    private File outputFile;
    /**
     * Always kept in the form "setpts=<factor>", because the progress math reads the number after
     * '=' as a float. For example, "setpts=0.25" gives 0.25.
     */
    private String ptsFilter;
    /**
     * The product of the chained atempo factors is the audio speed, and it matches the video speed
     * set by ptsFilter. For example, 2.0 × 2.0 gives 4x.
     */
    private String tempoFilter;
    private Uri videoUri;
    /**
     * 0 means the size has not been measured yet; setVideoUri measures it only then.
     */
    private long fileLength;
    FFmpeg ffmpeg;
    private String videoPath;

    public i_FastMotionVideoActivity() {
        // Each tick copies the player position and duration, both in milliseconds, into the seek
        // bar and time labels. The max is reset on every tick so it follows whichever video is
        // loaded, including a preview that has just been swapped in.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(videoView.getCurrentPosition());
                seekBar.setMax(videoView.getDuration());
                currentTimeView.setText(TextUtil.formatTime(""
                        + seekBar.getProgress()));
                endTimeView.setText(TextUtil.formatTime(""
                        + videoView.getDuration()));
                // The runnable re-posts itself, so it keeps ticking every 100 ms until
                // handler.removeCallbacks removes it.
                handler.postDelayed(this, 100);
            }
        };
        seekPosition = 0;
        firstPlay = true;

    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 123 is the request code used when opening the share screen. Any other result leaves this
        // screen open, and super is not called.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the cancel button always report RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // super.onCreate has to come first: it builds the progress dialog the ffmpeg callbacks
        // use. The next call then replaces the base layout with this screen's layout.
        super.onCreate(bundle);
        setContentView(R.layout.i_activity_fast_motion);
        // The ffmpeg binary is loaded before any button can start a command.
        initFfmpeg();
        TextUtil.text = "";
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.fst_mo_act_layout_surface_view);
        videoView = (VideoView) findViewById(R.id.fst_mo_act_video_loader);
        playPauseButton = (ImageView) findViewById(R.id.fst_mo_act_play_pause);
        cancelButton = (ImageView) findViewById(R.id.fst_mo_act_video_cancel);
        doneButton = (ImageView) findViewById(R.id.fst_mo_act_video_done);
        currentTimeView = (TextView) findViewById(R.id.fst_mo_act_current_time);
        endTimeView = (TextView) findViewById(R.id.fst_mo_act_end_time);
        String path = getIntent().getStringExtra("path");
        inputPath =  path;
        TextUtil.videoPath = inputPath;
        // Has to come after videoView is found, because setVideoUri uses it. Uri.parse on a plain
        // file path gives a URI whose getPath is that path, and the call also starts playback at
        // once.
        setVideoUri(Uri.parse(path));
        // The returned text is ignored; the call is made only to set totalProgress. If the
        // duration cannot be read, totalProgress stays at its old value, and while it is 0 the
        // progress callbacks skip every update.
        formatDuration(new File(inputPath));
        new FolderNames();
        seekBar = (SeekBar) findViewById(R.id.fst_mo_act_preview_seekbar);
        // The default is 2x, which matches the button highlighted just below, so pressing Done
        // without picking a speed saves a 2x video. "0.50" parses to 0.5 in the progress math.
        ptsFilter = "setpts=0.50";
        tempoFilter = "atempo=2.0";
        twoMulButton = ((Button) findViewById(R.id.two_mul));
        fourMulButton = ((Button) findViewById(R.id.four_mul));
        sixMulButton = ((Button) findViewById(R.id.six_mul));
        eightMulButton = ((Button) findViewById(R.id.eight_mul));
        twoMulButton.setBackgroundResource(R.drawable.round_shape_btn);
        // Previews go to <external storage>/<app name>/<FolderNames.previewFolder>/. The folder is
        // created if it is missing, and the result of mkdirs is not checked.
        previewDir = new File(Environment.getExternalStorageDirectory()
                .toString()
                + "/"
                + getResources().getString(R.string.app_name)
                + "/"
                + FolderNames.previewFolder
                + "/");
        if (!previewDir.exists()) {
            previewDir.mkdirs();
        }
        // Saved videos go to <external storage>/<app name>/<FolderNames.currentFolder>/.
        saveDir = new File(Environment.getExternalStorageDirectory()
                .toString()
                + "/"
                + getResources().getString(R.string.app_name)
                + "/"
                + FolderNames.currentFolder
                + "/");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // All four speed buttons follow the same steps. Each resets the play icon, stores its
        // filters, highlights itself and dims the others, names the output by the current time in
        // milliseconds, pauses playback and renders a preview.
        twoMulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseButton.setImageResource(R.drawable.play);
                ptsFilter = "setpts=0.5";
                tempoFilter = "atempo=2.0";
                twoMulButton.setBackgroundResource(R.drawable.round_shape_btn);
                fourMulButton.setBackgroundResource(R.drawable.bg1);
                sixMulButton.setBackgroundResource(R.drawable.bg1);
                eightMulButton.setBackgroundResource(R.drawable.bg1);
                outputName = System.currentTimeMillis() +
                        ".mp4";
                outputFile = new File(previewDir, outputName);
                videoView.pause();

                // For 2x the filter graph is "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]". It
                // halves the video timestamps and doubles the audio tempo, and the two labelled
                // outputs are mapped into an mpeg4 file at 2097k and 60 fps. "-y" lets ffmpeg
                // overwrite a file of the same name. An input with no audio stream leaves [0:a]
                // unresolved, so ffmpeg fails and the failure toast appears.
                String[] ffmpegCommand = {
                        "-y",
                        "-i",
                        inputPath,
                        "-filter_complex",
                        "[0:v]"
                                + ptsFilter + "*PTS[v];[0:a]" + tempoFilter + "[a]",
                        "-map", "[v]",
                        "-map", "[a]",
                        "-b:v", "2097k",
                        "-r", "60",
                        "-vcodec", "mpeg4",
                        outputFile.getAbsolutePath()
                };
                runCommandAndPlay(ffmpegCommand);
            }
        });
        fourMulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseButton.setImageResource(R.drawable.play);
                // 4x: setpts 0.25 plays the video at 1 / 0.25 = 4 times speed, and two 2.0 tempo
                // stages give 4x audio.
                ptsFilter = "setpts=0.25";
                tempoFilter = "atempo=2.0,atempo=2.0";
                fourMulButton.setBackgroundResource(R.drawable.round_shape_btn);
                twoMulButton.setBackgroundResource(R.drawable.bg1);
                sixMulButton.setBackgroundResource(R.drawable.bg1);
                eightMulButton.setBackgroundResource(R.drawable.bg1);
                outputName =System.currentTimeMillis() +
                        ".mp4";
                outputFile = new File(previewDir, outputName);
                videoView.pause();

                String[] ffmpegCommand = {
                        "-y",
                        "-i",
                        inputPath,
                        "-filter_complex",
                        "[0:v]"
                                + ptsFilter + "*PTS[v];[0:a]" + tempoFilter + "[a]",
                        "-map", "[v]",
                        "-map", "[a]",
                        "-b:v", "2097k",
                        "-r", "60",
                        "-vcodec", "mpeg4",
                        outputFile.getAbsolutePath()
                };
                runCommandAndPlay(ffmpegCommand);
            }
        });
        sixMulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseButton.setImageResource(R.drawable.play);
                // The audio speed is 2.0 × 2.0 × 1.5 = 6x, and the video speed is 1 / 0.1667 ≈ 6x.
                ptsFilter = "setpts=0.1667";
                tempoFilter = "atempo=2.0,atempo=2.0,atempo=1.5";
                sixMulButton.setBackgroundResource(R.drawable.round_shape_btn);
                fourMulButton.setBackgroundResource(R.drawable.bg1);
                twoMulButton.setBackgroundResource(R.drawable.bg1);
                eightMulButton.setBackgroundResource(R.drawable.bg1);
                outputName =
                        System.currentTimeMillis() + ".mp4";
                outputFile = new File(previewDir, outputName);
                videoView.pause();

                String[] ffmpegCommand = {
                        "-y",
                        "-i",
                        inputPath,
                        "-filter_complex",
                        "[0:v]"
                                + ptsFilter + "*PTS[v];[0:a]" + tempoFilter + "[a]",
                        "-map", "[v]",
                        "-map", "[a]",
                        "-b:v", "2097k",
                        "-r", "60",
                        "-vcodec", "mpeg4",
                        outputFile.getAbsolutePath()
                };
                runCommandAndPlay(ffmpegCommand);
            }
        });
        eightMulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseButton.setImageResource(R.drawable.play);
                ptsFilter = "setpts=0.125";
                // The audio speed is 2.0 × 2.0 × 2.0 = 8x, and the video speed is 1 / 0.125 = 8x.
                tempoFilter = "atempo=2.0,atempo=2.0,atempo=2.0";
                eightMulButton.setBackgroundResource(R.drawable.round_shape_btn);
                fourMulButton.setBackgroundResource(R.drawable.bg1);
                sixMulButton.setBackgroundResource(R.drawable.bg1);
                twoMulButton.setBackgroundResource(R.drawable.bg1);
                outputName =
                        System.currentTimeMillis() + ".mp4";
                outputFile = new File(previewDir, outputName);
                videoView.pause();

                String[] ffmpegCommand = {
                        "-y",
                        "-i",
                        inputPath,
                        "-filter_complex",
                        "[0:v]"
                                + ptsFilter + "*PTS[v];[0:a]" + tempoFilter + "[a]",
                        "-map", "[v]",
                        "-map", "[a]",
                        "-b:v", "2097k",
                        "-r", "60",
                        "-vcodec", "mpeg4",
                        outputFile.getAbsolutePath()
                };
                runCommandAndPlay(ffmpegCommand);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i,
                                          boolean z) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged, so the runnable does not pull the
                // thumb back to the player position.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressRunnable);
                // Seek bar progress is in milliseconds, because the runnable sets its max to the
                // video duration. So it can be passed straight to seekTo.
                videoView.seekTo(seekBar.getProgress());
                scheduleProgressUpdate();
            }
        });
        videoView
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                    }
                });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done re-encodes from the original input with the last chosen filters, instead of
                // copying the preview. The output goes into saveDir.
                outputName = System.currentTimeMillis() + ".mp4";
                outputFile = new File(saveDir, outputName);
                videoView.pause();
                String[] ffmpegCommand = {
                        "-y",
                        "-i",
                        inputPath,
                        "-filter_complex",
                        "[0:v]"
                                + ptsFilter + "*PTS[v];[0:a]" + tempoFilter + "[a]",
                        "-map", "[v]",
                        "-map", "[a]",
                        "-b:v", "2097k",
                        "-r", "60",
                        "-vcodec", "mpeg4",
                        outputFile.getAbsolutePath()
                };
                // The share screen opens only after this render succeeds.
                runCommandAndShare(ffmpegCommand);
            }
        });
        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The icon switches back to play when playback reaches the end. The
                        // polling runnable keeps running.
                        playPauseButton
                                .setImageResource(R.drawable.play);
                    }
                });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling is removed so the runnable stops touching this screen's views once it is
        // destroyed.
        handler.removeCallbacks(progressRunnable);
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        // A file that cannot be read reports a length of 0, so the size is measured again on the
        // next call.
        if (fileLength == 0) {
            fileLength = new File(videoUri.getPath())
                    .length();
            long fileSizeKb = fileLength / 0x400L;
        }
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        // Playback starts as soon as the URI is set, so the video begins playing when the screen
        // opens.
        startPlayback();
    }

    private void runCommandAndShare(String[] strArr) {
        try {
            // ffmpeg runs the command off the calling thread and reports back through these
            // callbacks. onFinish follows both success and failure, so the progress dialog is
            // hidden either way.
            ffmpeg.execute(strArr, new FFmpegExecuteResponseHandler() {
                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onStart() {
                    showProgress(true);
                }

                @Override
                public void onFailure(String str) {
                    showProgress(false);
                    Toast.makeText(i_FastMotionVideoActivity.this, "Could not speed up this video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String str) {
                    Scanner scanner = new Scanner(str);
                    // Elapsed output time reported by ffmpeg, e.g. "time=00:01:23.45". "time=N/A"
                    // and negative times match nothing, so those lines are skipped.
                    String time = scanner
                            .findWithinHorizon(
                                    Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                    // The value is read as hh:mm:ss.xx and must split into three fields. Divided by
                    // the setpts factor it is the input's time: at 2x, "00:00:41.72" / 0.5 with
                    // totalProgress 86 gives 83.44 / 86 × 100 ≈ 97 %.
                    if (time != null) {
                        String[] split = time.split(":");
                        if (totalProgress != 0) {
                            updateProgress((int) (((Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60 + Float.parseFloat(split[2])) / Float.parseFloat(ptsFilter.split("=")[1]) / totalProgress) * 100.0F));
                        }
                    }
                }

                @Override
                public void onSuccess(String str) {
                    // The share screen gets the saved file's path. Request code 123 ties its
                    // result back to onActivityResult.
                    Intent intent = new Intent(i_FastMotionVideoActivity.this, I_ShareVideoActivity.class);
                    intent.putExtra("path", outputFile + "");
                    startActivityForResult(intent, 123);
                    // The previews and previewDir itself are removed once the saved copy exists.
                    // Only the file at inputPath is left in place.
                    deletePreviews(previewDir, inputPath);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e){

            e.printStackTrace();
            Toast.makeText(this, "Please wait, another video is being processed", Toast.LENGTH_SHORT).show();
        }
    }

    private void runCommandAndPlay(String[] ffmpegCommand) {
        try {
            ffmpeg.execute(ffmpegCommand, new FFmpegExecuteResponseHandler() {
                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onStart() {
                    showProgress(true);
                }

                @Override
                public void onFailure(String str) {
                    showProgress(false);
                    Toast.makeText(i_FastMotionVideoActivity.this, "Could not speed up this video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String str) {
                    Scanner scanner = new Scanner(str);
                    // Elapsed output time reported by ffmpeg, e.g. "time=00:01:23.45". "time=N/A"
                    // and negative times match nothing, so those lines are skipped.
                    String time = scanner
                            .findWithinHorizon(
                                    Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                    if (time != null) {
                        // Uses the same progress math as the share render, traced in the comment
                        // there, scaled by the setpts factor of the preview being built.
                        String[] split = time.split(":");
                        if (totalProgress != 0) {
                            updateProgress((int) (((Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60 + Float.parseFloat(split[2])) / Float.parseFloat(ptsFilter.split("=")[1]) / totalProgress) * 100.0F));
                        }
                    }
                }

                @Override
                public void onSuccess(String str) {
                    // The preview replaces the current video but does not start playing. The play
                    // icon set at the click waits for the user to press play.
                    videoView.setVideoPath(outputFile + "");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e){

            e.printStackTrace();
            Toast.makeText(this, "Please wait, another video is being processed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets the shared ffmpeg instance and loads its binary. If the device cannot run it, the
     * screen shows a dialog that closes it.
     */
    private void initFfmpeg() {
        try {
            // The LoadBinaryResponseHandler override and the FFmpegNotSupportedException branch show the same dialog, which
            // closes the screen.
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showNotSupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showNotSupportedDialog();
        }
    }

    /**
     * If a video is playing, it is paused, the icon shows play, and the method returns. Otherwise
     * the first play seeks to seekPosition, then playback starts and the icon shows pause.
     */
    private void togglePlayPause() {
        if (videoPath != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                return;
            } else if (firstPlay) {
                firstPlay = false;
                videoView.seekTo(seekPosition);
            }
        } else if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.play);
            return;
        } else if (firstPlay) {
            firstPlay = false;
            videoView.seekTo(seekPosition);
        }
        playPauseButton.setImageResource(R.drawable.pause);
        startPlayback();
    }

    /**
     * Starts the video, starts the 100 ms seek bar polling and shows the pause icon.
     */
    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, and pressing it
     * finishes the activity.
     */
    private void showNotSupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).create().show();
    }

    private void scheduleProgressUpdate() {
        // The first tick runs 100 ms later; after that the runnable re-posts itself.
        handler.postDelayed(progressRunnable, 100);
    }
}
