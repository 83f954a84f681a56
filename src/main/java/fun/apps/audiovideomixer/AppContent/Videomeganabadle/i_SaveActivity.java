/*
 * Joins a trimmed video with a trimmed audio track into a new MP4 by running ffmpeg when the
 * screen is created, and shows the encoding progress as a percentage. onCreate reads the trim
 * positions and paths from the Intent, builds the output path and ffmpeg arguments, and passes
 * them to executeFfmpeg. The ffmpeg callbacks then drive the rest: onProgress updates the percent
 * text, onSuccess records the output path and URI and prepares the VideoView, and onFinish opens
 * the share screen. A Handler-posted PositionUpdater, the seek bar listeners and the completion
 * listener share the completed flag and the positionUpdater runnable to track playback.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.ybq.android.spinkit.SpinKitView;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareVideoActivity;
import trim.TrimState;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Pattern;

@SuppressLint({"WrongConstant"})
public class i_SaveActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    // Static so other screens can read it after this activity finishes. It is assigned in onSuccess().
    public static Uri outputUri;
    // Set when playback reaches the end, which stops PositionUpdater from reposting itself;
    // cleared when the user starts playback again.
    private boolean completed;
    private ImageView thumbnail;
    private ImageView playPauseIcon;
    // Start and end of the video trim, read from the "leftpos" and "endpos" extras; both go
    // straight into ffmpeg's -ss and -t, which take seconds.
    private int leftPosition;
    // Stays null until onSuccess sets it to outputPath; onFinish relies on that to tell success
    // from failure.
    private String currentVideoPath;
    private String outputPath;
    private String videoPath;
    private TextView percentText;
    private VideoView videoView;
    private SeekBar seekBar;
    // Read from the int "duration" extra. onProgress divides by it to turn ffmpeg's time= value
    // into a percentage, so 0 turns progress reporting off.
    public float durationSeconds;

    Context context;
    private int currentPosition;
    private SpinKitView spinner;
    private int   endPosition;
    FFmpeg ffmpeg;
    private FrameLayout loadingLayout;

    // Created on the thread that builds the activity, which is the main thread, so the posted
    // PositionUpdater runs there and can read the VideoView.
    private Handler handler = new Handler();
    private Runnable positionUpdater = new PositionUpdater();
    private String audioPath;
    private String inputVideoPath;
    private Long elapsedMillis = 0L;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_save);
        context=this;
        spinner = findViewById(R.id.spin_kit);
        seekBar =  findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        percentText = findViewById(R.id.txtper);
        thumbnail = findViewById(R.id.ivImage);
        videoPath = getIntent().getStringExtra("videopath");
        // Holds the same extra as videoPath: videoPath feeds the thumbnail and inputVideoPath
        // feeds the ffmpeg command.
        inputVideoPath = getIntent().getStringExtra("videopath");
        leftPosition = getIntent().getIntExtra("leftpos", 0);
        endPosition = getIntent().getIntExtra("endpos", 0);
        durationSeconds = getIntent().getIntExtra("duration", 0);
        audioPath = getIntent().getStringExtra("audio");
        if (videoPath != null) {
            com.bumptech.glide.Glide.with(this).load(videoPath).
                    into(thumbnail);
        }
        videoView = findViewById(R.id.videoView);
        playPauseIcon = findViewById(R.id.ivPlayPause);
        loadingLayout = findViewById(R.id.frmll);
        // Starts loading the ffmpeg binary before executeFfmpeg is called further down in
        // onCreate.
        initFfmpeg();


        // Builds a folder named after the app at the root of external storage and creates it and
        // any missing parents on first use.
        outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.app_name);
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The current time in milliseconds goes into the name, giving <folder>/Mix_<millis>.mp4,
        // so each save gets a new file instead of overwriting an earlier mix.
        outputPath = file.getAbsolutePath() + "/Mix_"+System.currentTimeMillis()+".mp4";

        // The first -ss/-t pair trims the video input and the second trims the audio input to
        // TrimState.audioStart and audioEnd. -t takes a length in seconds, so the video and the
        // output get endPosition - leftPosition. The video stream is copied without re-encoding,
        // and the audio is encoded to AAC. "-strict -2" lets older ffmpeg builds use their experimental AAC
        // encoder. The maps take the first video stream of input 0 and the first audio stream of
        // input 1.
        String[] cmd =new String[]{"-ss", "" + leftPosition, "-t", "" + (endPosition - leftPosition), "-i",inputVideoPath, "-ss", "" + TrimState.audioStart, "-t", "" + TrimState.audioEnd, "-i",
                audioPath, "-c:v", "copy", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + (endPosition - leftPosition), outputPath};

        executeFfmpeg(cmd);


    }

    private void executeFfmpeg(String[] cmd) {
        try {
            ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                public void onFinish() {

                    // Hands the output file to the share screen and closes this one, once
                    // onSuccess() has set currentVideoPath; after a failure onFailure() has closed
                    // the screen already.
                    if (currentVideoPath == null) {
                        return;
                    }
                    Intent intent=new Intent(i_SaveActivity.this, I_ShareVideoActivity.class);
                    intent.putExtra("path",outputPath);
                    startActivity(intent);
                    finish();

                }

                public void onStart() {
                }

                // Closes the screen right after the toast, so the user is back on the previous
                // screen with no output shown.
                public void onFailure(String s) {
                    Toast.makeText(i_SaveActivity.this, "Could not save this video", Toast.LENGTH_SHORT).show();
                    finish();
                }


                public void onProgress(String s) {
                    Scanner scanner = new Scanner(s);
                    // The lookbehind matches the run of digits, colons and dots that follows
                    // "time=" in an ffmpeg status line, without the "time=" itself.
                    Pattern compile = Pattern.compile("(?<=time=)[\\d:.]+");
                    String time = scanner.findWithinHorizon(compile, 0);
                    // Null when the ffmpeg line carries no time= field, or "time=N/A" or a
                    // negative time.
                    if (time != null) {
                        String[] split = time.split(":");
                        if (durationSeconds != 0.0f) {
                            // Converts hh:mm:ss.ss to seconds; for example "00:00:05.50" with
                            // durationSeconds = 11 gives 5.5 / 11 * 100 = 50, shown as "50 %".
                            float seconds = (Integer.parseInt(split[0]) * 3600) + (Integer.parseInt(split[1]) * 60) + Float.parseFloat(split[2]);
                            setPercentText((int) (seconds / durationSeconds * 100.0f));
                        }


                    }
                }


                @SuppressLint("WrongConstant")
                public void onSuccess(String str) {
                    // Asks the media scanner to index the new file so gallery apps can list it;
                    // both scanner callbacks are empty.
                    MediaScannerConnection.scanFile(i_SaveActivity.this, new String[]{i_SaveActivity.this.outputPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {
                        }

                        public void onScanCompleted(String str, Uri uri) {

                        }
                    });
                    // Must be set here, because onFinish runs after onSuccess and reads it to
                    // decide whether to open the share screen.
                    currentVideoPath = outputPath;
                    i_SaveActivity.this.spinner.setVisibility(View.GONE);
                    i_SaveActivity.this.loadingLayout.setVisibility(View.GONE);
                    i_SaveActivity.this.showVideoAfterLoading();
                    i_SaveActivity.outputUri = Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(i_SaveActivity.this.context, i_SaveActivity.this.getPackageName()+ ".provider", new File(i_SaveActivity.this.outputPath)) : Uri.fromFile(new File(i_SaveActivity.this.outputPath));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when the FFmpeg instance is already running another command; the screen
            // closes instead of waiting.
            Toast.makeText(this, "Could not save this video", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    // Stops the player and drops any pending PositionUpdater post, so the runnable does not run
    // against the VideoView after the activity is gone.
    protected void onDestroy() {
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.positionUpdater);
        super.onDestroy();
    }

    // The Up arrow only closes this screen. The videohome item opens the main activity and closes
    // this one. Any other item goes to the superclass.
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.videohome) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            startActivity(new Intent(this, i_acc_MainActivity.class));
            finish();
            return true;
        }
    }

    private void initFfmpeg() {
        ffmpeg = FFmpeg.getInstance(this.context);
        try {
            // loadBinary reports back through FfmpegHandler, whose callbacks do nothing.
            // FFmpegNotSupportedException is caught and dropped, and onCreate goes on to
            // executeFfmpeg.
            ffmpeg.loadBinary(new FfmpegHandler());
        } catch (FFmpegNotSupportedException ignored) {
        }
    }

    private void setupVideoView() {
        videoView.setVideoPath(currentVideoPath);
        videoView.setOnPreparedListener(new PreparedListener());
        // Tapping the video toggles play and pause. Clearing completed on play lets
        // PositionUpdater keep reposting the next time it is scheduled.
        videoView.setOnClickListener((View view) -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
                completed = false;
            }
        });
        videoView.setOnCompletionListener(new CompletionListener());
    }


    @SuppressLint({"WrongConstant"})
    private void showVideoAfterLoading() {
        loadingLayout.setVisibility(View.GONE);
        setupVideoView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground and shows the pause icon.
        videoView.pause();
        playPauseIcon.setImageResource(R.drawable.pause_icon);
    }
    @SuppressLint({"WrongConstant"})
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the value as "N%", while setPercentText shows "N %" with a space.
        percentText.setText(progress+"%");
        this.seekBar.setProgress(progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops position polling while the user drags, so the stored position is not updated
        // during the drag.
        handler.removeCallbacks(positionUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(positionUpdater);
        // Maps the bar's 0 to 100 value onto the current video duration. Polling resumes only if
        // the video is still playing after the seek.
        int seekMillis = calculateSeekMillis(seekBar.getProgress(), videoView.getDuration());
        videoView.seekTo(seekMillis);

        if (videoView.isPlaying()) {
            schedulePositionUpdate();
        }
    }

    // Takes the given percentage of the duration in whole seconds and returns it in milliseconds.
    public int calculateSeekMillis(int percent, int durationMillis) {
        // Integer division drops the sub-second part first. For example, percent = 50 and
        // durationMillis = 125400 gives 125 s, then 62.5 is truncated to 62, which returns 62000.
        double wholeSeconds = durationMillis / 1000;
        return (int) ((percent / 100.0d) * wholeSeconds) * 1000;
    }

    public void setPercentText(int i) {
        percentText.setText(i + " %");
    }

    // Removing the runnable before posting keeps at most one pending copy in the queue, so
    // repeated calls do not speed up the 100 ms polling.
    public void schedulePositionUpdate() {
        try {
            handler.removeCallbacks(positionUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.postDelayed(positionUpdater, 100);
    }

    class PositionUpdater implements Runnable {
        private PositionUpdater() {
        }

        /**
         * Reposts itself every 100 ms until completed is set. Each tick stores the player position
         * and adds 100 to elapsedMillis.
         */
        public void run() {
            if (!completed) {
                currentPosition = videoView.getCurrentPosition();
                elapsedMillis = elapsedMillis + 100;

                handler.postDelayed(this, 100);
            }
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        CompletionListener() {
        }

        /**
         * Sets completed first so a PositionUpdater already in the queue stops reposting, then
         * removes any pending post.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {
            completed = true;

            handler.removeCallbacks(positionUpdater);
            if (handler != null && positionUpdater != null) {
                handler.removeCallbacks(positionUpdater);
            }

            // Fades the icon from invisible to opaque over 500 ms. setFillAfter keeps it opaque
            // after the animation ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            playPauseIcon.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new AnimationEndListener());
        }

        class AnimationEndListener implements Animation.AnimationListener {
            public void onAnimationRepeat(Animation animation) {
            }

            AnimationEndListener() {
            }

            @SuppressLint({"WrongConstant"})
            public void onAnimationStart(Animation animation) {
                // The icon is made visible and set to the pause image as the fade begins.
                // onAnimationEnd then swaps it to the play image, so the finished state invites
                // replay.
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(R.drawable.pause_icon);
            }

            public void onAnimationEnd(Animation animation) {
                playPauseIcon.setImageResource(R.drawable.play_icon);
            }
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        PreparedListener() {
        }

        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                // Moves the prepared player to 100 ms. The try block catches
                // IllegalStateException, which MediaPlayer throws when called in a state that does
                // not allow the call.
                mediaPlayer.seekTo(100);
                int duration = mediaPlayer.getDuration();
                calculateSeekMillis(duration, duration);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    // Callbacks for loading the ffmpeg binary. Both are empty, so a failed load produces no
    // message here.
    class FfmpegHandler extends LoadBinaryResponseHandler {
        public void onFailure() {
        }

        public void onFinish() {
        }
    }
}
