package fun.apps.audiovideomixer.SplashExit.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.R;
import utils.ShareUtils;

/**
 * Plays the extracted audio whose path arrives in the "path" extra and shares it.
 */
public class I_ShareAudioActivity extends AppCompatActivity implements View.OnClickListener {
    private String audioPath;
    private ImageView playIcon;
    private MediaPlayer player;

    /**
     * Builds and prepares the player only when none exists, then switches between start and pause
     * on each tap. The icon shows pause while playing and play otherwise. prepare() is
     * synchronous, so a slow file blocks this tap until it is ready.
     */
    private void togglePlayback() {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(audioPath);
                player.prepare();
                // After completion isPlaying is false, so the next tap goes to start() and plays
                // the track again; this listener puts the icon back to play to match.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playIcon.setImageResource(R.drawable.ic_btn_play);
                    }
                });
            }
            if (player.isPlaying()) {
                player.pause();
                playIcon.setImageResource(R.drawable.ic_btn_play);
            } else {
                player.start();
                playIcon.setImageResource(R.drawable.ic_btn_pause);
            }
        } catch (IOException e) {
            // Clearing the field makes the next tap build a fresh player instead of calling
            // isPlaying on one that never prepared.
            player = null;
            Toast.makeText(this, "Cannot play this audio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing main screen in the task, so
     * returning home does not stack another copy on top of them.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), i_acc_MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Calls the inherited back behavior directly and skips the override above, so this
                // button returns to the previous screen instead of the main one.
                super.onBackPressed();
                break;
            case R.id.ivHome:
                onBackPressed();
                break;
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.iv_facebook:
                ShareUtils.shareFacebook(this, audioPath, "audio/*");
                break;
            case R.id.iv_whatsapp:
                ShareUtils.shareWhatsapp(this, audioPath, "audio/*");
                break;
            case R.id.iv_twitter:
                ShareUtils.shareTwitter(this, audioPath, "audio/*");
                break;
            case R.id.iv_instagram:
                ShareUtils.shareInstagram(this, audioPath, "audio/*");
                break;
            case R.id.iv_more:
                ShareUtils.shareMore(this, audioPath, "audio/*");
                break;
        }
    }

    /**
     * requestWindowFeature has to run before setContentView, because the window rejects feature
     * requests once content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_share_audio);
        audioPath = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_path)).setText(audioPath);
        playIcon = findViewById(R.id.iv_play);
    }

    /**
     * A player exists only if play was tapped at least once, hence the null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }
}
