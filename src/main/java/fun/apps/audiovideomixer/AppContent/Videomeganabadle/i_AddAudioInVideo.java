/*
 * A screen that plays a chosen video next to an optional picked audio track, lets the user mark a
 * range on each with slice seek bars, and hands both ranges to a save screen. onCreate finds the
 * views and reads the video path from the "song" extra, and initVideoPlayback then installs the
 * video listeners and the play button. Picking audio goes through i_SelectAudioActivity with
 * request 102, and onActivityResult builds a MediaPlayer for the chosen file. Playback starts both
 * players from their left bounds, and ProgressHandler polls their positions until the video stops
 * or passes its right bound. The selection is shared through static fields of i_AddAudio, and on
 * save the ranges go into TrimState.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fun.apps.audiovideomixer.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import trim.TrimState;

@SuppressLint({"WrongConstant"})
public class i_AddAudioInVideo extends AppCompatActivity {

    // Video position remembered before opening the audio picker
    private static int savedVideoPosition;
    // Set to this activity in onCreate and used as the Toast context in the remove-music handler.
    Context appContext;
    LinearLayout audioSelectLayout;
    // Replaced by a new ad on every onResume; the listener sets it to null when the ad closes or
    // fails to load, so showInterstitialAd does nothing until the next onResume.
    private InterstitialAd interstitialAd;
    i_AudioSliceSeekBar audioSeekBar;
    TextView audioNameText;
    LinearLayout addMusicLayout;
    ImageView playButton;
    // Tracks which icon the play button shows. The play click flips it, and picking audio,
    // removing audio or the handler stopping the video set it back to false.
    Boolean playing = false;
    // Built during field initialization with the no-argument Handler constructor, so it is bound
    // to the looper of the thread that creates the activity.
    private ProgressHandler progressHandler = new ProgressHandler();
    LinearLayout otherAddMusicLayout;
    LinearLayout otherRemoveMusicLayout;
    TextView fileNameText;
    TextView leftPointerText;
    TextView rightPointerText;
    // Starts at 0. The remove-music handler sets it to 1, and the completion listener installed in
    // onCreate puts it back to 0. While it is 0, the remove handler loads the video path one extra
    // time.
    private int roomState = 0;
    private ImageView saveButton;
    TextView startTimeText;
    TextView endTimeText;
    // Holds the video path and the video range in milliseconds, written by the video bar listener
    // and read on save. It is replaced by the retained instance when
    // getLastNonConfigurationInstance returns one.
    private ClipSettings clippingState = new ClipSettings();

    // Minutes are not capped at 59. For example, 125,000 ms gives 2 minutes and 125 − 120 = 5
    // seconds, shown as "02:05", and 3,700,000 ms gives "61:40".
    public static String formatTime(long millis, boolean inclSeconds) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    // Uses the same minutes:seconds formatting as formatTime. It fills the audio end label once
    // the track is prepared.
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    // Queries MediaStore videos whose data path contains str, using LIKE with % on both sides and
    // the newest _id first, then shows the mini thumbnail of the first row. When no row matches,
    // the image is left as it was. A % or _ inside str acts as a LIKE wildcard.
    public void loadVideoThumbnail(Context appContext, String str) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor managedQuery = managedQuery(uri, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album"}, "_data  like ?", new String[]{"%" + str + "%"}, " _id DESC");
        if (managedQuery.moveToFirst()) {
            Uri.withAppendedPath(uri, CursorUtils.readId(managedQuery));
            managedQuery.getString(managedQuery.getColumnIndex("_data"));
            // The thumbnail is fetched by the row's _id on the calling thread, and onCreate calls
            // this on the main thread.
            thumbnailView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), managedQuery.getLong(managedQuery.getColumnIndexOrThrow("_id")), MediaStore.Video.Thumbnails.MINI_KIND, null));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is acted on, so cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            // An OK result for request 101 is passed on to this activity's caller, and the screen
            // closes.
            if (requestCode == 101) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 102) {
                // The count is 1 when the picker returned one track. Any other count falls through
                // to the reset steps below.
                if (i_AddAudio.selectedCount == 1) {
                    audioSeekBar.resetPlaybackProgress();
                    // Each selection gets a fresh player, and the previous one is released. prepare()
                    // runs synchronously, and any failure is only logged, so the UI switches to the
                    // audio layout even when the file could not be loaded.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    playing = false;
                    addMusicLayout.setVisibility(View.GONE);
                    audioSelectLayout.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    try {
                        audioNameText.setText(i_AddAudio.selectedName);
                        mediaPlayer.setDataSource(i_AddAudio.selectedPath);
                        mediaPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e2) {
                        e2.printStackTrace();
                    } catch (IllegalStateException e3) {
                        e3.printStackTrace();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @SuppressLint({"NewApi"})
                        public void onPrepared(MediaPlayer player) {
                            // Once the track is prepared, the audio bar spans the whole track,
                            // from 0 to its duration, with no minimum gap between the thumbs.
                            audioSeekBar.setSeekBarChangeListener(new AudioSeekChangeListener());
                            audioSeekBar.setMaxValue(player.getDuration());
                            audioSeekBar.setLeftProgress(0);
                            audioSeekBar.setRightProgress(player.getDuration());
                            audioSeekBar.setProgressMinDiff(0);
                            startTimeText.setText("00:00");
                            try {
                                endTimeText.setText(formatDuration(player.getDuration()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        class AudioSeekChangeListener implements i_AudioSliceSeekBar.AudioSeekListener {

                            /**
                             * Dragging the left thumb seeks the audio to the new left bound, and
                             * both labels always follow the thumbs. If the video is playing, it
                             * jumps back to its own left bound and polling restarts, so the two
                             * stay aligned.
                             */
                            public void onSeekBarValueChanged(int left, int right) {
                                if (audioSeekBar.getSelectedThumb() == i_VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                                    mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
                                }
                                startTimeText.setText(formatTime(left, true));
                                endTimeText.setText(formatTime(right, true));
                                if (videoView != null && videoView.isPlaying()) {
                                    videoView.seekTo(videoSeekBar.getLeftProgress());
                                    videoSeekBar.updatePlaybackProgress(savedVideoPosition);
                                    progressHandler.requestUpdate();
                                }
                            }
                        }
                    });
                    // The video's own sound is muted on prepare, so only the picked track is
                    // heard.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setVolume(0.0f, 0.0f);
                        }
                    });
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener for this failure.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            return true;
                        }
                    });
                    // When the video is paused, the video bar's left bound is put back at the
                    // position saved before the picker opened, and the video seeks there.
                    if (videoView != null && !videoView.isPlaying()) {
                        videoSeekBar.setLeftProgress(savedVideoPosition);
                        videoView.seekTo(videoSeekBar.getLeftProgress());
                        videoSeekBar.updatePlaybackProgress(savedVideoPosition);
                        progressHandler.requestUpdate();
                        return;
                    }
                    return;
                }
                // Reached when the picker returned OK but the count is not 1. The selection is
                // cleared, the add-music layout shows again, and the audio controls and the save
                // button are hidden.
                playButton.setImageResource(R.drawable.play_icon);
                playing = false;
                i_AddAudio.selectedCount = 0;
                i_AddAudio.selectedPath = "";
                addMusicLayout.setVisibility(View.VISIBLE);
                audioSelectLayout.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title bar, full screen. requestWindowFeature has to come
        // before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_add_audio_in_video);
        // The static selection is cleared on each creation, so a track picked on an earlier visit
        // does not carry into this screen.
        i_AddAudio.selectedCount = 0;
        i_AddAudio.selectedPath = "";
        ((RelativeLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        playing = false;
        appContext = this;
        if (fun.apps.audiovideomixer.AppContent.Videomeganabadle.AppFlags.enabled) {
            if (pendingAction == 1) {
                savedVideoPosition = videoSeekBar.getLeftProgress();
                startActivityForResult(new Intent(this, i_SelectAudioActivity.class), 102);
                showInterstitialAd();
            }
            if (pendingAction == 2) {
                videoView.setVideoPath(clippingState.getVideoPath());
                Intent intent = new Intent(this, i_SaveActivity.class);
                intent.putExtra("videopath", videoPath);
                intent.putExtra("leftpos", startSeconds);
                intent.putExtra("endpos", endSeconds);
                intent.putExtra("audio", i_AddAudio.selectedPath);
                intent.putExtra("duration", endSeconds - startSeconds);
                startActivityForResult(intent, 10);
            }
        }
        // On save, both players pause, the video range is converted to whole seconds, the values
        // go into TrimState, and i_SaveActivity starts with request 10. onActivityResult acts only
        // on 101 and 102, so the result of request 10 changes nothing here.
        saveButton = (ImageView) findViewById(R.id.savevideo);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NewApi"})
            public void onClick(View view) {
                if (i_AddAudioInVideo.this.videoView != null && i_AddAudioInVideo.this.videoView.isPlaying()) {
                    i_AddAudioInVideo.this.videoView.pause();
                    if (Build.VERSION.SDK_INT >= 16) {
                        i_AddAudioInVideo.this.playButton.setImageResource(R.drawable.play_icon);
                    }
                }
                if (i_AddAudioInVideo.this.mediaPlayer != null) {
                    i_AddAudioInVideo.this.mediaPlayer.pause();
                }
                // Integer division truncates. For example, 65,900 ms becomes 65 seconds.
                i_AddAudioInVideo.this.startSeconds = i_AddAudioInVideo.this.clippingState.getStartTime() / 1000;
                i_AddAudioInVideo.this.endSeconds = i_AddAudioInVideo.this.clippingState.getEndTime() / 1000;
                // When the audio bar is absent, the audio start falls back to 0 seconds.
                int leftProgress = (i_AddAudioInVideo.this.audioSeekBar != null ? i_AddAudioInVideo.this.audioSeekBar.getLeftProgress() : 0) / 1000;
                i_AddAudioInVideo.this.clippingState.getVideoPath();
                TrimState.videoStart = i_AddAudioInVideo.this.startSeconds;
                TrimState.videoEnd = i_AddAudioInVideo.this.endSeconds;
                // The audio start comes from the audio bar's left bound. The audio end reuses the
                // video end, and the "duration" extra below carries the length of the range.
                TrimState.audioStart = leftProgress;
                TrimState.audioEnd = i_AddAudioInVideo.this.endSeconds;
                if (i_AddAudio.selectedPath != null) {
                    i_AddAudioInVideo.this.pendingAction = 2;
                    Intent intent = new Intent(i_AddAudioInVideo.this, i_SaveActivity.class);
                    intent.putExtra("videopath", i_AddAudioInVideo.this.videoPath);
                    intent.putExtra("leftpos", i_AddAudioInVideo.this.startSeconds);
                    intent.putExtra("endpos", i_AddAudioInVideo.this.endSeconds);
                    intent.putExtra("audio", i_AddAudio.selectedPath);
                    // The duration is in whole seconds. For example, start 5 and end 20 give 15.
                    intent.putExtra("duration", i_AddAudioInVideo.this.endSeconds - i_AddAudioInVideo.this.startSeconds);
                    i_AddAudioInVideo.this.startActivityForResult(intent, 10);
                }
            }
        });
        addMusicLayout = (LinearLayout) findViewById(R.id.lin_addmusic);
        otherAddMusicLayout = (LinearLayout) findViewById(R.id.lin_otheraddmusic);
        otherRemoveMusicLayout = (LinearLayout) findViewById(R.id.lin_otherremovemusic);
        audioSelectLayout = (LinearLayout) findViewById(R.id.lin_audio_select);
        fileNameText = (TextView) findViewById(R.id.txt_filename);
        // Selecting a text view is what lets a TextView with marquee ellipsizing scroll.
        fileNameText.setSelected(true);
        leftPointerText = (TextView) findViewById(R.id.left_pointer);
        rightPointerText = (TextView) findViewById(R.id.right_pointer);
        videoSeekBar = (i_VideoSliceSeekBar) findViewById(R.id.seekBar1);
        videoView = (VideoView) findViewById(R.id.videoView1);
        thumbnailView = (ImageView) findViewById(R.id.ivScreen);
        playButton = (ImageView) findViewById(R.id.btnPlayVideo);
        audioNameText = (TextView) findViewById(R.id.audio_name);
        audioNameText.setSelected(true);
        startTimeText = (TextView) findViewById(R.id.tvStartAudio);
        endTimeText = (TextView) findViewById(R.id.tvEndAudio);
        audioSeekBar = (i_AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
        // When a retained ClipSettings exists, only it is taken. The video setup and the click
        // listeners in the else branch are not installed on that path.
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance != null) {
            clippingState = (ClipSettings) lastNonConfigurationInstance;
        } else {
            Bundle extras = getIntent().getExtras();
            clippingState.setVideoPath(extras.getString("song"));
            // The last path segment is shown as the file name. For example, "dir/clip.mp4" shows
            // "clip.mp4".
            String[] split = extras.getString("song").split("/");
            fileNameText.setText(split[split.length - 1]);
            videoPath = getIntent().getStringExtra("song");
            initVideoPlayback();
            // A VideoView keeps one completion listener, so this one replaces the one set in
            // initVideoPlayback. On completion the icon resets and roomState returns to 0.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playButton.setImageResource(R.drawable.play_icon);
                    roomState = 0;
                }
            });
            // Both add-music layouts save the video bar's left bound for the result handler, open
            // the audio picker with request 102, and show the interstitial if it has loaded.
            addMusicLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    playButton.setImageResource(R.drawable.play_icon);
                    savedVideoPosition = videoSeekBar.getLeftProgress();
                    startActivityForResult(new Intent(i_AddAudioInVideo.this, i_SelectAudioActivity.class), 102);
                    showInterstitialAd();
                }
            });
            otherAddMusicLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    savedVideoPosition = videoSeekBar.getLeftProgress();
                    startActivityForResult(new Intent(i_AddAudioInVideo.this, i_SelectAudioActivity.class), 102);
                    showInterstitialAd();
                }
            });
            // Removing music reloads the video, brings back the add-music layout, hides the audio
            // controls and the save button, and clears the static selection.
            otherRemoveMusicLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint({"NewApi"})
                public void onClick(View view) {
                    // Icon changes here run only on API 16 and above.
                    boolean z = Build.VERSION.SDK_INT >= 16;
                    if (roomState == 0) {
                        videoView.setVideoPath(clippingState.getVideoPath());
                    }
                    roomState = 1;
                    // Setting the path again reloads the video, which also fires its prepared
                    // listener again.
                    videoView.setVideoPath(clippingState.getVideoPath());
                    addMusicLayout.setVisibility(View.VISIBLE);
                    audioSelectLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    i_AddAudio.selectedCount = 0;
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        if (z) {
                            playButton.setImageResource(R.drawable.play_icon);
                        }
                        playing = false;
                    } else {
                        Toast.makeText(appContext, "To Remove audio, first play video...", Toast.LENGTH_SHORT).show();
                    }
                    i_AddAudio.selectedPath = "";
                    // The audio player is stopped if it plays and released either way, so the play
                    // button no longer starts the removed audio.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        if (z) {
                            playButton.setImageResource(R.drawable.play_icon);
                        }
                    }
                }
            });
        }
        // Any failure while loading the thumbnail is swallowed, so screen setup goes on without
        // it.
        try {
            loadVideoThumbnail(getApplicationContext(), clippingState.getVideoPath());
        } catch (Exception ignored) {
        }
    }

    // The song's player goes with the screen.
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @SuppressLint({"WrongConstant"})
    protected void onPause() {
        super.onPause();
        // The still thumbnail covers the paused video.
        thumbnailView.setVisibility(View.VISIBLE);
    }

    // A new interstitial is requested on every resume. A video still playing on return is paused,
    // and its button shows play.
    protected void onResume() {
        super.onResume();
        loadInterstitialAd(this);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.play_icon);
        }
    }

    // Uses videoView, videoSeekBar, thumbnailView and playButton, so it must run after onCreate
    // has found those views.
    @SuppressLint({"NewApi"})
    private void initVideoPlayback() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @SuppressLint({"WrongConstant"})
            public void onCompletion(MediaPlayer mediaPlayer) {
                thumbnailView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 16) {
                    playButton.setImageResource(R.drawable.play_icon);
                }
            }
        });
        // Each time the video prepares, the video bar is reset to span the full video. Its
        // listener then keeps the clip range in clippingState.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                videoSeekBar.setSeekBarChangeListener(new i_VideoSliceSeekBar.SeekListener() {
                    @SuppressLint({"NewApi"})
                    public void onSeekBarValueChanged(int left, int right) {
                        // Dragging the left thumb seeks the video. The range is stored in
                        // milliseconds for the save step. A playing audio track restarts from its
                        // own left bound.
                        if (videoSeekBar.getSelectedThumb() == i_VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                            videoView.seekTo(videoSeekBar.getLeftProgress());
                        }
                        leftPointerText.setText(formatTime(left, true));
                        rightPointerText.setText(formatTime(right, true));
                        clippingState.setStartTime(left);
                        clippingState.setEndTime(right);
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
                            audioSeekBar.updatePlaybackProgress(audioSeekBar.getLeftProgress());
                            mediaPlayer.start();
                        }
                    }
                });
                videoSeekBar.setMaxValue(player.getDuration());
                videoSeekBar.setLeftProgress(0);
                videoSeekBar.setRightProgress(player.getDuration());
                videoSeekBar.setProgressMinDiff(0);
                // This repeats the same full-range setup when no single track is selected.
                if (i_AddAudio.selectedCount != 1) {
                    videoSeekBar.setMaxValue(player.getDuration());
                    videoSeekBar.setLeftProgress(0);
                    videoSeekBar.setRightProgress(player.getDuration());
                    videoSeekBar.setProgressMinDiff(0);
                }
            }
        });
        // The listeners are installed first because setting the path starts an asynchronous
        // prepare that ends in the onPrepared callback above.
        videoView.setVideoPath(clippingState.getVideoPath());
        // Each press starts the audio if a player exists, hides the thumbnail the first time,
        // flips playing and the icon, and then lets togglePlayback start or pause the video.
        playButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                if (thumbnailView.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.GONE);
                }
                if (playing) {
                    playButton.setImageResource(R.drawable.play_icon);
                    playing = false;
                } else {
                    playButton.setImageResource(R.drawable.pause_icon);
                    playing = true;
                }
                togglePlayback();
            }
        });
    }

    @SuppressLint({"NewApi"})
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (Build.VERSION.SDK_INT >= 16) {
                playButton.setImageResource(R.drawable.play_icon);
            }
            videoSeekBar.setSliceBlocked(true);
            videoSeekBar.resetPlaybackProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return;
        }
        videoView.seekTo(videoSeekBar.getLeftProgress());
        videoView.start();
        videoSeekBar.updatePlaybackProgress(videoSeekBar.getLeftProgress());
        progressHandler.requestUpdate();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
            audioSeekBar.updatePlaybackProgress(audioSeekBar.getLeftProgress());
            mediaPlayer.start();
        }
        playButton.setImageResource(R.drawable.pause_icon);
    }

    // Builds a fresh interstitial for the ad unit id from the resources and starts loading it. The
    // listener only clears the field on close or failure.
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    // Shows the ad only when one exists and has finished loading. Otherwise the call does nothing.
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    VideoView videoView;
    ImageView thumbnailView;
    i_VideoSliceSeekBar videoSeekBar;
    // Stays null until a track is picked. The remove-music handler and onDestroy release it and
    // set it back to null.
    MediaPlayer mediaPlayer;
    private String videoPath;
    // Whole seconds, computed from clippingState when save is pressed.
    int startSeconds;
    int endSeconds;
    // Set to 2 when save starts the save screen.
    private int pendingAction;

    // Moves the seek bar markers while the video plays and stops at the right slice bound
    private class ProgressHandler extends Handler {
        /**
         * While true, a message is already queued, so extra requestUpdate calls add nothing. At
         * most one update message is pending at a time.
         */
        private boolean updatePending;
        private Runnable updateRunnable;

        private ProgressHandler() {
            this.updatePending = false;
            // The delayed runnable goes through requestUpdate, so the next poll respects the
            // pending flag.
            this.updateRunnable = new Runnable() {
                public void run() {
                    requestUpdate();
                }
            };
        }

        private void requestUpdate() {
            if (!updatePending) {
                updatePending = true;
                sendEmptyMessage(0);
            }
        }

        @SuppressLint({"NewApi"})
        public void handleMessage(Message message) {
            updatePending = false;
            videoSeekBar.updatePlaybackProgress(videoView.getCurrentPosition());
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                audioSeekBar.updatePlaybackProgress(mediaPlayer.getCurrentPosition());
            }
            if (!videoView.isPlaying() || videoView.getCurrentPosition() >= videoSeekBar.getRightProgress()) {
                boolean z = Build.VERSION.SDK_INT >= 16;
                if (videoView.isPlaying()) {
                    videoView.pause();
                    if (z) {
                        playButton.setImageResource(R.drawable.play_icon);
                    }
                    playing = false;
                }
                videoSeekBar.setSliceBlocked(false);
                videoSeekBar.resetPlaybackProgress();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    audioSeekBar.setSliceBlocked(false);
                    audioSeekBar.resetPlaybackProgress();
                    return;
                }
                return;
            }
            // The poll repeats every 50 ms, about 20 updates a second, while the video plays
            // inside its range.
            postDelayed(updateRunnable, 50);
        }
    }
}
