/*
 * Runs the app's home screen: onCreate sets a full-screen layout, starts loading a native banner
 * ad into a card and asks the FFmpeg library to load its binary. Taps on the tool tiles set the
 * static fields mode, CommandState.state and FolderNames.currentFolder, then start a video list
 * screen, so those values are already in place when that screen opens. onActivityResult turns a
 * picked video (request 100) into a trimmer launch carrying its file path and its length in
 * milliseconds. Returning from request 111 without RESULT_OK, or pressing back, ends this screen
 * with RESULT_OK.
 */
package fun.apps.audiovideomixer.AppContent.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoListActivity;
import fun.apps.audiovideomixer.R;
import helpers.CommandState;
import storage.FolderNames;
import utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class i_acc_MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared beyond this instance: 0 after the video-to-music tile, 1 after the
     * trim tile. The other tiles leave it as it was.
     */
    public static int mode = 0;

    /**
     * Creates the banner with the unit id from resources, attaches the listener and starts loading
     * with every media type cached. The card's visibility is changed only later, by the listener's
     * callbacks.
     */
    private void loadNativeBannerAd(final Context context, final CardView cardView, final NativeAdLayout adContainer) {
        // A one-slot array lets the anonymous listener store the inflated view, because captured
        // locals must be effectively final.
        final LinearLayout[] adView = new LinearLayout[1];
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                // Hiding the card on error keeps an empty ad frame off the screen.
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The card is shown before the identity check below.
                cardView.setVisibility(View.VISIBLE);
                // Only handle the ad this listener was created for
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                nativeBannerAd.unregisterView();
                LayoutInflater inflater = LayoutInflater.from(context);
                // Add the Ad view into the ad container.
                adView[0] = (LinearLayout) inflater.inflate(R.layout.s_ad_unit_fb_banner_native, adContainer,
                        false);
                // Clearing the container first means a second load replaces the old ad view
                // instead of stacking under it. The view is inflated with attachToRoot false, so
                // it is added here explicitly.
                adContainer.removeAllViews();
                adContainer.addView(adView[0]);


                // Create native UI using the ad metadata.
                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                // Builds the ad choices icon at 20 dp, laid out horizontally, and puts it first in
                // the emptied container.
                AdOptionsView adOptionsView = new AdOptionsView(
                        context, // Context
                        nativeBannerAd, // Native Ad
                        adContainer, // Parent View
                        AdOptionsView.Orientation.HORIZONTAL, // Orientation
                        20); // Icon Size(DP)
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                TextView adTitle = adView[0].findViewById(R.id.native_ad_title);
                TextView adSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                MediaView adIconView = adView[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);
                // Set the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift
                // when there is no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                adTitle.setText(nativeBannerAd.getAdvertiserName());
                adSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText("Sponsored");
                // Only the call-to-action button is clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(
                        adView[0], adIconView, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // load the ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(listener)
                        .build());
    }

    private int getVideoDuration(Uri videoUri) {
        // The duration is in milliseconds and is passed on as VIDEO_TOTAL_DURATION. It is -1 when
        // the media player can't open the video.
        MediaPlayer mp = MediaPlayer.create(getBaseContext(), videoUri);
        if (mp == null) {
            return -1;
        }
        int duration = mp.getDuration();
        // The duration is read before release; release frees the native player that create()
        // opened.
        mp.release();
        return duration;
    }

    /**
     * Uses the library's instance for this context. All three result callbacks are empty, so
     * whether loading succeeded is not reported anywhere here.
     */
    private void loadFfmpegBinary() {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // A FFmpegNotSupportedException is caught and ignored, so the home screen still opens.
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    /**
     * Uses startActivity, not startActivityForResult, so screens opened from the tiles never
     * report back to onActivityResult.
     */
    private void launchIntent(Intent i) {
        startActivity(i);
    }

    /**
     * Handling on activity result
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only successful results are sorted by request code, and 100 is the one code handled;
        // code 100 brings the picked video's URI in intent.getData().
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // For a 12-second clip this gives 12000, which reaches the trimmer as
                    // VIDEO_TOTAL_DURATION; -1 shows the toast and starts nothing.
                    int duration = getVideoDuration(intent.getData());
                    if (duration == -1) {
                        Toast.makeText(this, "Cannot retrieve selected video", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    final Intent mIntent = new Intent(this, i_acc_VideoTrimmerActivity.class);
                    // The trimmer receives a file path made from the content URI by PathUtils, not
                    // the URI itself.
                    mIntent.putExtra("EXTRA_VIDEO_PATH", PathUtils.getPath(this, intent.getData()));
                    mIntent.putExtra("VIDEO_TOTAL_DURATION", duration);
                    startActivityForResult(mIntent, 123);
                    break;
            }
        } else if (requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK instead of the default cancelled result before closing.
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Stays null only on the default path, which returns before launchIntent.
        Intent mIntent = null;
        // Each tile sets the shared static state before its intent is built; for example the trim
        // tile gives mode 1 and CommandState.state 1 and opens the video list.
        switch (view.getId()) {
            case R.id.iv_video_to_music:
                mode = 0;
                mIntent = new Intent(i_acc_MainActivity.this, i_acc_VideoListActivity.class);
                CommandState.state = 2;
                break;
            case R.id.videome_ganabadle:

                mIntent = new Intent(this, i_VideoListActivity.class);
                // With CLEAR_TOP, if that list screen is already in the task, the screens above it
                // are closed instead of a new copy being stacked.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case R.id.iv_trim_video:
                mode = 1;
                mIntent = new Intent(this, i_acc_VideoListActivity.class);
                CommandState.state = 1;

                break;
            case R.id.fast_motion_video:
                // Fast motion uses state 4 with the fast-motion output folder; slow motion uses
                // state 5 with the slow-motion folder. Neither changes mode.
                CommandState.state = 4;
                FolderNames.currentFolder = FolderNames.fastMotionFolder;
                mIntent = new Intent(i_acc_MainActivity.this, i_acc_VideoListActivity.class);
                break;

            case R.id.slow_motion_video:
                CommandState.state = 5;
                FolderNames.currentFolder = FolderNames.slowMotionFolder;
                mIntent = new Intent(i_acc_MainActivity.this, i_acc_VideoListActivity.class);
                break;

            default:
                return;
        }

        launchIntent(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_main);

        CardView bannerCardContainer = findViewById(R.id.cv_native_ad);
        NativeAdLayout bannerNativeAdContainer = findViewById(R.id.native_banner_ad_container);

        // Both loads are asynchronous; onCreate returns without waiting for the ad or the binary.
        loadNativeBannerAd(i_acc_MainActivity.this, bannerCardContainer, bannerNativeAdContainer);
        loadFfmpegBinary();
    }
}
