/*
 * Shows a finished video named by the "path" intent extra with a tap-to-play preview, offers share
 * buttons and a way home, and runs two ads around it. onCreate schedules a Facebook interstitial
 * and requests an AdMob native ad into the card, then stores the path and only after that calls
 * initViews, which needs the path for the video URI and the thumbnail. Taps on the video pass
 * through a GestureDetector to togglePlayback, which shares the paused flag and savedPosition with
 * the player's prepared and completion callbacks. The interstitial flow shares handler,
 * adLoadRunnable, loadingDialog and interstitialAd with onDestroy, which tears them down.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.R;
import utils.ShareUtils;

public class I_ShareVideoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Frame decoded from the video in initViews; it covers the player at start and is put back
     * when onPrepared finds playback paused.
     */
    Bitmap thumbnail;
    /**
     * Set true by a user pause and false by a start or by playback completing; onPrepared reads it
     * to choose between holding the frame and resuming.
     */
    private boolean paused = false;
    private String videoPath;
    private VideoView videoView;
    private ImageView playIcon, thumbView;
    /**
     * Playback position in milliseconds captured on pause and sought to when the prepared callback
     * resumes; it stays 0 until the first pause.
     */
    private int savedPosition;
    private FrameLayout videoContainer;
    private ImageView homeButton;
    private InterstitialAd interstitialAd;
    /**
     * Kept in fields so onDestroy can cancel the delayed ad load before it runs.
     */
    private Handler handler;
    private Runnable adLoadRunnable;
    /**
     * Created only when the delayed load runs, so it is null until then; the timeout, the error
     * and load callbacks, and onDestroy each dismiss it.
     */
    private ProgressDialog loadingDialog;

    private void initViews() {
        homeButton = findViewById(R.id.ivHome);
        homeButton.setOnClickListener(this);
        videoContainer = findViewById(R.id.vv_container);
        videoView = findViewById(R.id.videoview);
        videoView.setVideoURI(Uri.parse(videoPath));
        playIcon = findViewById(R.id.icon_video_play);
        // MINI_KIND asks for a small thumbnail, decoded from the same path string that was parsed
        // into the video URI just above.
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        thumbView = findViewById(R.id.thumb);
        thumbView.setImageBitmap(thumbnail);
        // The thumbnail stays over the player until the first confirmed single tap hides it.
        thumbView.setVisibility(View.VISIBLE);
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // A single tap is confirmed only once a double tap is ruled out, so a quick double tap
            // does not toggle playback.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                thumbView.setVisibility(View.GONE);
                togglePlayback();
                return true;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true claims every touch, so the detector receives the full down and up
                // sequence it needs to confirm a tap, and the VideoView's own touch handling never
                // runs.
                return true;
            }
        });
    }

    /**
     * Pauses when the player is playing; otherwise re-installs the completion and prepared
     * listeners, each replacing the previous one, and starts. Example: on the first tap the player
     * is not playing, so start() runs, and when preparation finishes onPrepared sees paused false,
     * starts and seeks to 0.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            playIcon.setImageResource(R.drawable.ic_btn_play);
            videoView.pause();
            // Read after pause() so the stored position is where playback actually stopped.
            savedPosition = videoView.getCurrentPosition();
            paused = true;
        } else {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the video paused goes back to false, so the next tap starts
                    // playback rather than holding the thumbnail.
                    paused = false;
                    playIcon.setImageResource(R.drawable.ic_btn_play);
                    videoView.pause();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ViewGroup.LayoutParams p = videoView.getLayoutParams();
                    // Setting the same layout params back requests a new layout pass now that the
                    // player is prepared.
                    videoView.setLayoutParams(p);
                    // A prepare that lands while the user has paused keeps the video still and
                    // restores the thumbnail and the play icon.
                    if (paused) {
                        videoView.pause();
                        thumbView.setVisibility(View.VISIBLE);
                        thumbView.setImageBitmap(thumbnail);
                        playIcon.setImageResource(R.drawable.ic_btn_play);
                    } else {
                        videoView.start();
                        // Resumes from the last pause, e.g. a pause at 12,500 ms brings playback
                        // back to 12,500 ms.
                        videoView.seekTo(savedPosition);
                        playIcon.setImageResource(R.drawable.ic_btn_pause);
                    }
                }
            });
            // The icon switches to pause and the flag clears before the prepared callback can
            // fire, so that callback takes its resume branch.
            playIcon.setImageResource(R.drawable.ic_btn_pause);
            videoView.start();
            paused = false;
        }
    }

    /**
     * Binds each asset view to the ad and fills it, on a layout freshly inflated by the native
     * load callback; every id looked up here is used directly by the casts and setters below.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        VideoController vc = nativeAd.getVideoController();
        // The video-end callback only defers to the base class.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
        ImageView mainImageView = unifiedNativeAdView.findViewById(R.id.ad_image);
        // When vc.hasVideoContent() is true, the MediaView is used and the image view is hidden.
        // Otherwise the first entry of getImages() fills the image view, and if getImages() is
        // empty the MediaView is kept.
        if (vc.hasVideoContent()) {
            unifiedNativeAdView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else if (nativeAd.getImages().size() != 0) {
            unifiedNativeAdView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        } else {
            unifiedNativeAdView.setMediaView(mediaView);
        }
        // Asset views are registered first; the getters below return these same views for filling.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));

        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon or rating removes its view with GONE, while a missing price or store uses
        // INVISIBLE so the view keeps its space in the layout.
        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        // The advertiser text is copied when present, yet the view ends up GONE in both cases.
        unifiedNativeAdView.getAdvertiserView().setVisibility(View.GONE);
        // setNativeAd comes last, after every asset view is registered and filled.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * After 1000 ms a non-cancelable dialog appears and the Facebook interstitial starts loading,
     * while a 5000 ms timer dismisses the dialog and drops the ad reference. Example: an ad that
     * loads 3 s after the dialog (4 s after this call) is shown; if nothing has arrived by 6 s,
     * the reference is null and a later onAdLoaded shows nothing.
     */
    private void showInterstitialAd(Context context) {
        handler = new Handler();
        adLoadRunnable = new Runnable() {
            @Override
            public void run() {
                // The dialog uses the context passed in, which onCreate supplies as this activity.
                loadingDialog = new ProgressDialog(context, R.style.FbAdDialogStyle);
                loadingDialog.setMessage("Please wait ad is loading..");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                                // Clearing the reference here is what keeps a late load from
                                // showing the ad after the timeout.
                                interstitialAd = null;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, 5000);
                loadingDialog.setCancelable(false);
                interstitialAd = new InterstitialAd(context, getString(R.string.fb_inter));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On a load error the reference is dropped and the dialog closed, so the
                        // user is not left waiting for the timer.
                        interstitialAd = null;
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Shows only if the timeout has not yet cleared the reference; the dialog
                        // is dismissed first so it does not stay over the ad.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            try {
                                if (loadingDialog.isShowing() && loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception ignored) {
                            }
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                interstitialAd.loadAd();
            }
        };
        // Until the 1000 ms delay passes, onDestroy's removeCallbacks can still cancel the whole
        // load.
        handler.postDelayed(adLoadRunnable, 1000);
    }

    /**
     * Requests one AdMob native ad; on success it is inflated from s_ad_unit_admob_med, filled,
     * and put into the container, while the listener shows the card on load and hides it on
     * failure.
     */
    public void loadNativeAd(CardView cardView, LinearLayout linearLayout) {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_med, null);
                populateNativeAd(ad, unifiedNativeAdView);
                // Clearing the container first keeps a single ad view in it.
                linearLayout.removeAllViews();
                linearLayout.addView(unifiedNativeAdView);
            }
        });

        VideoOptions adOptions = new VideoOptions.Builder().build();

        NativeAdOptions.Builder adsBuilder = new
                NativeAdOptions.Builder();
        adsBuilder.setVideoOptions(adOptions);
        builder.withNativeAdOptions(adsBuilder.build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                cardView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Stops playback if it is running, then opens the main activity with CLEAR_TOP, which closes
     * any activities above an existing instance of it in the task, and finishes this screen
     * instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        Intent intent = new Intent(getApplicationContext(), i_acc_MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // ivBack takes the framework's default back handling, bypassing the override,
                // while ivHome goes through the override that returns to the main screen.
                super.onBackPressed();
                break;
            case R.id.ivHome:
                onBackPressed();
                break;
            case R.id.iv_facebook:
                ShareUtils.shareFacebook(this, videoPath.replace("file://", ""), "video/*");
                break;
            case R.id.iv_whatsapp:
                ShareUtils.shareWhatsapp(this, videoPath.replace("file://", ""), "video/*");
                break;
            case R.id.iv_twitter:
                ShareUtils.shareTwitter(this, videoPath.replace("file://", ""), "video/*");
                break;
            case R.id.iv_instagram:
                ShareUtils.shareInstagram(this, videoPath.replace("file://", ""), "video/*");
                break;
            case R.id.iv_more:
                ShareUtils.shareMore(this, videoPath.replace("file://", ""), "video/*");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds content, which the framework
        // enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_share_video);
        showInterstitialAd(I_ShareVideoActivity.this);
        CardView cardView = findViewById(R.id.cv_native_ad);
        LinearLayout linearLayout = findViewById(R.id.native_ad_container);
        loadNativeAd(cardView,linearLayout);
        // Installing an empty VM policy replaces any StrictMode VM checks that were active,
        // including the file URI exposure check Android turns on for newer target versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        videoPath = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_path)).setText(videoPath);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed load is cancelled; if it has already run, its dialog is closed and the ad
        // destroyed.
        handler.removeCallbacks(adLoadRunnable);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }
}
