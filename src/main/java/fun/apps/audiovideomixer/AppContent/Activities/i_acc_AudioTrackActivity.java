/*
 * Shows one video, taken from the launching intent's data URI, and offers audio extraction and
 * trimming. onCreate sets a full-screen window and calls setupViews, which starts playback, loads
 * the FFmpeg binary and wires tap-to-pause, aspect fitting and rewind on completion. The extract
 * button pauses the video and opens a dialog where the user picks a file name and .mp3 or .aac.
 * extractAudio turns that choice into an output path and an FFmpeg command, and runFfmpeg opens
 * the share screen with that path on success. The trim button measures the duration and hands path
 * and duration to the trimmer screen.
 */
package fun.apps.audiovideomixer.AppContent.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.activities.I_ShareAudioActivity;
import helpers.CommandState;
import utils.PathUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class i_acc_AudioTrackActivity extends AppCompatActivity implements View.OnClickListener {


    private FrameLayout middleLayout;
    private Uri videoUri;
    private VideoView videoView;
    private ImageView playIcon;

    private FFmpeg ffmpeg;
    private String tag = "AudioTrackActivity";
    /**
     * Set by extractAudio just before runFfmpeg and read later by onSuccess; each new extraction
     * overwrites it.
     */
    private String outputPath;
    /**
     * Changed only by the two format rows in the dialog and appended to the typed file name.
     */
    private String extension = ".mp3";

    private ProgressDialog progressDialog;
    public Dialog extractDialog;
    private EditText fileNameEdit;
    String defaultFileName;

    /**
     * Called once from onCreate after setContentView, so these lookups find the layout's views.
     */
    private void setupViews() {
        middleLayout = findViewById(R.id.fl_middle);
        videoView = findViewById(R.id.video_view);
        videoUri = getIntent().getData();
        String path = String.valueOf(videoUri);

        if (getPathFromUri(videoUri) != null) {
            path = getPathFromUri(videoUri);
        }

        // Must exist before any FFmpeg run, since runFfmpeg's callbacks show and dismiss this
        // single instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        // Not cancelable, so it stays up until onFinish() in runFfmpeg dismisses it.
        progressDialog.setCancelable(false);

        // Started here so the binary loads while the video plays; extraction later uses the same
        // ffmpeg instance.
        loadFfmpeg();
        videoView.setVideoURI(videoUri);

        playIcon = findViewById(R.id.icon_video_play);

        // Playback starts at once, so the play icon is hidden to match the playing state that
        // togglePlayback checks.
        videoView.start();
        playIcon.setVisibility(View.GONE);

        // onSingleTapConfirmed fires only once a tap is known not to begin a double tap, so a
        // double tap does not toggle playback twice.
        final GestureDetector gestureDetector = new GestureDetector(i_acc_AudioTrackActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                togglePlayback();
                return true;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims the whole touch sequence, so the detector also gets the
                // down event it needs to recognise a tap.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Video width and height are known only once the player is prepared, so sizing waits for
        // this callback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                adjustVideoSize(mediaPlayer);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Only seeks to position 0; the play state is not changed here.
                restartVideo();
            }
        });
    }

    private void showExtractDialog() {

        extractDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        extractDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();

        // The window takes the display's full pixel size; the 1.0 factors keep it at 100 percent,
        // so a 1080 by 2340 display gives a 1080 by 2340 dialog.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double height = metrics.heightPixels;
        double width = metrics.widthPixels;
        // Back closes the dialog but a touch outside it does not, so a stray tap cannot lose the
        // typed name.
        extractDialog.setCancelable(true);
        extractDialog.setCanceledOnTouchOutside(false);
        extractDialog.getWindow().setLayout((int) (width * 1.0), (int) (height * 1.));

        extractDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        extractDialog.setContentView(R.layout.i_dialog_extention);

        LinearLayout extMp3 = extractDialog.findViewById(R.id.ext_mp3);

        // Locale.US keeps the digits ASCII whatever the device language, so the default name is 15
        // characters: eight digits, an underscore and six digits.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        defaultFileName = dateFormat.format(new Date());

        fileNameEdit = extractDialog.findViewById(R.id.et_file_name);
        fileNameEdit.setText(defaultFileName);

        // The two rows act as a radio pair. Each checks its own icon, unchecks the other and sets
        // the extension read by extractAudio. ".mp3" is the starting value, as the layout shows.
        extension = ".mp3";
        extMp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up in the dialog rather than the activity, since these views live in the
                // dialog's layout.
                ImageView iv_mp3 = extractDialog.findViewById(R.id.iv_mp3);
                iv_mp3.setImageResource(R.drawable.rd_check);
                ImageView iv_aac = extractDialog.findViewById(R.id.iv_aac);
                iv_aac.setImageResource(R.drawable.rd_uncheck);
                extension = ".mp3";
            }
        });

        LinearLayout extAAC = extractDialog.findViewById(R.id.ext_aac);
        extAAC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iv_mp3 = extractDialog.findViewById(R.id.iv_mp3);
                iv_mp3.setImageResource(R.drawable.rd_uncheck);
                ImageView iv_aac = extractDialog.findViewById(R.id.iv_aac);
                iv_aac.setImageResource(R.drawable.rd_check);
                extension = ".aac";
            }
        });

        TextView extractText = extractDialog.findViewById(R.id.dlg_txt_extract);

        extractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first so the progress dialog that runFfmpeg shows is not covered;
                // extractAudio still reads fileNameEdit after the dismiss.
                extractDialog.dismiss();
                extractAudio();
            }
        });

        extractDialog.show();
    }


    /**
     * onStart shows progress, onFinish() dismisses it and onSuccess() opens the share screen.
     * onFailure() tells the user that the extraction failed, without its message.
     */
    private void runFfmpeg(String[] command) {
        try {
            // execute returns before the command ends and reports through the handler; while
            // another command is still running it throws instead.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();

                }


                @Override
                public void onFailure(String message) {
                    Toast.makeText(i_acc_AudioTrackActivity.this, "Could not extract the audio of this video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(String message) {
                    // Each progress line resets the same fixed text; no percentage is derived from
                    // the message.
                    progressDialog.setMessage("Processing...");
                }

                @Override
                public void onSuccess(String message) {
                    // Passes outputPath, which extractAudio set before this run began, so the
                    // share screen gets the new file.
                    Intent intentAuSh = new Intent(i_acc_AudioTrackActivity.this, I_ShareAudioActivity.class);
                    intentAuSh.putExtra("path", outputPath);
                    startActivity(intentAuSh);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Only one command runs at a time: a request during a run shows this notice and starts
            // nothing.
            Toast.makeText(this, "Please wait, another video is being processed", Toast.LENGTH_SHORT).show();
        }
    }

    private void extractAudio() {

        String appName = getResources().getString(R.string.app_name);

        // Output goes under the external storage root, as root/app_name/Extracted Videos, made
        // along with any missing parent directories.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName + "/Extracted Videos";
        File projDir = new File(dirPath);
        if (!projDir.exists())
            projDir.mkdirs();

        // Typed name plus the chosen extension: "clip" with ".aac" gives "clip.aac", and an empty
        // field gives a file named only ".aac".
        String fileName = fileNameEdit.getText().toString() + this.extension;

        String savePathVideo = new File(projDir, fileName).getAbsolutePath();

        outputPath = savePathVideo;

        // FFmpeg takes a file path, so the content URI is turned into one through PathUtils.
        String videoPath = PathUtils.getPath(this, videoUri);

        // drop the video stream and re-encode the audio as 44.1 kHz stereo at 256k, in the format
        // that the file's extension names
        String[] command = {"-y", "-i", videoPath, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", savePathVideo};

        // The command's -y makes FFmpeg overwrite a file of the same name without asking.
        runFfmpeg(command);

    }


    /**
     * Duration in milliseconds, or -1 when the media player can't open the video.
     */
    private int getVideoDuration(Uri videoUri) {
        MediaPlayer mp = MediaPlayer.create(this, videoUri);
        if (mp == null) {
            return -1;
        }
        int duration = mp.getDuration();
        // Released right after reading, so this probe does not hold a player while the screen
        // plays the video.
        mp.release();
        return duration;
    }

    private void loadFfmpeg() {
        try {
            // The FFmpeg instance is fetched once and kept, but loadBinary runs on every call of
            // this method.
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    private void togglePlayback() {
        // The play icon shows only while paused, so it mirrors the state checked here.
        if (videoView.isPlaying()) {
            playIcon.setVisibility(View.VISIBLE);
            videoView.pause();
        } else {
            playIcon.setVisibility(View.GONE);
            videoView.start();
        }
    }

    private void restartVideo() {
        videoView.seekTo(0);
    }

    /** Fits the video view into the middle layout, keeping the video's aspect ratio. */
    private void adjustVideoSize(MediaPlayer mediaPlayer) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Float division keeps the fraction: 1920 by 1080 gives 1.778, where int division would
        // give 1.
        float videoProportion = (float) videoWidth / (float) videoHeight;

        int screenWidth = middleLayout.getWidth();
        int screenHeight = middleLayout.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

        // A video wider than the area fills its width: 1.778 in a 1080 by 1500 area (0.72) gives
        // 1080 by 607. Otherwise it fills the height: a 720 by 1280 video (0.5625) there gives 843
        // by 1500.
        if (videoProportion > screenProportion) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((float) screenWidth / videoProportion);
        } else {
            layoutParams.width = (int) (videoProportion * (float) screenHeight);
            layoutParams.height = screenHeight;
        }

        videoView.setLayoutParams(layoutParams);
    }

    protected String getPathFromUri(Uri uri){
        String result = null;
        Cursor cursor = null;
        try {
            // Asks the media provider for the DATA column, the file path it stores for the URI.
            String[] proj = { MediaStore.Video.Media.DATA };

            cursor = getContentResolver().query(uri,  proj, null, null, null);
            // A null cursor, a missing column or an empty result (getString after a failed
            // moveToFirst) all throw into the catch, which closes the cursor and leaves result
            // null.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only these three ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_extract_audio:
                playIcon.setVisibility(View.VISIBLE);
                videoView.pause();
                showExtractDialog();
                break;
            case R.id.iv_trim_video:
                int duration = getVideoDuration(videoUri);
                if (duration == -1) {
                    Toast.makeText(this, "Cannot retrieve selected video", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intentTR = new Intent(this, i_acc_VideoTrimmerActivity.class);
                // CommandState.state is shared static state, set before the trimmer starts so that
                // screen sees the new value.
                CommandState.state = 3;
                intentTR.putExtra("EXTRA_VIDEO_PATH", PathUtils.getPath(this, videoUri));
                intentTR.putExtra("VIDEO_TOTAL_DURATION", duration);
                startActivity(intentTR);
                // This screen finishes, so going back from the trimmer does not return here.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_audio_track);
        setupViews();
    }

}
