/*
 * Shows the device's videos in a two-column grid while it also runs ads. onCreate first calls
 * showFacebookInterstitial, which creates the shared Handler and posts an interstitial load one
 * second later. It then loads a native banner and calls loadVideoListDelayed, which shows a
 * blocking dialog and posts the list load on that same handler three seconds later, so the handler
 * has to exist first. onResume loads a fresh AdMob interstitial, and showAdMobInterstitialIfReady
 * shows it only if it has finished loading. onDestroy cancels the handler's pending work,
 * dismisses the open dialogs and destroys the ads.
 */
package fun.apps.audiovideomixer.AppContent.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.videolist.VideoGalleryAdapter;
import fun.apps.audiovideomixer.R;
import helpers.VideoLoader;
import model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class i_acc_VideoListActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by the loader's result and handed straight to the adapter.
     */
    private ArrayList<VideoItem> videoList;
    private VideoLoader videoLoader;
    private VideoGalleryAdapter adapter;
    /**
     * Non-null from the moment the dialog is shown until the list has loaded; onDestroy dismisses
     * it only while it is still set.
     */
    private ProgressDialog loadingDialog;
    /**
     * Kept so onDestroy can destroy the banner.
     */
    private NativeBannerAd bannerAd;

    /**
     * Works like the home screen's banner loader, except that the ad is also kept in bannerAd.
     */
    private void loadNativeBannerAd(final Context context, final CardView cardView, final NativeAdLayout adContainer) {
        final LinearLayout[] adView = new LinearLayout[1];
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        // Stored before loading starts, so onDestroy can destroy the ad even if no callback ever
        // arrived.
        bannerAd = nativeBannerAd;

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
                // Removing old views first lets a repeated load replace the ad instead of stacking
                // it; the view was inflated without attaching, so it is added here.
                adContainer.removeAllViews();
                adContainer.addView(adView[0]);


                // Create native UI using the ad metadata.
                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                // Builds the ad choices icon at 20 dp, horizontal, placed first in the emptied
                // container.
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
                // INVISIBLE keeps the button's space when the ad has no call to action.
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

    ////////////////////////////////////////
    //////////admob interstitial///////////
    ////////////////////////////////////////
    private InterstitialAd adMobInterstitial;

    private void loadAdMobInterstitial(Context context) {
        // Each call makes a new ad object and drops the previous reference.
        adMobInterstitial = new InterstitialAd(context);
        adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adMobInterstitial = null;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adMobInterstitial = null;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Shows the AdMob ad only when the field is still set and isLoaded() returns true.
     */
    public void showAdMobInterstitialIfReady() {
        if (adMobInterstitial != null) {
            // isLoaded stays false while the request is in flight, so an early call shows nothing.
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();

            }
        }
    }

    private void loadVideoListDelayed() {
        // The RecyclerView is found on every API level, but below API 23 (M) nothing fills it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loadingDialog = new ProgressDialog(this, R.style.s_FbAdDialogStyle);
            loadingDialog.setMessage("Please Wait..");
            loadingDialog.setCancelable(false);
            // The dialog can't be cancelled, so until the posted load runs it is dismissed only by
            // onDestroy.
            loadingDialog.show();
            // handler is bound to the main looper because showFacebookInterstitial creates it from
            // onCreate, so the videos load on the main thread 3000 ms after creation, unless
            // onDestroy removes the load first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Loads the list only while the dialog is still up, so a dialog already
                    // dismissed by onDestroy skips the load.
                    if (loadingDialog.isShowing()) {
                        videoList = new ArrayList<>();
                        videoLoader = new VideoLoader(i_acc_VideoListActivity.this);
                        videoList = videoLoader.loadVideos();
                        adapter = new VideoGalleryAdapter(videoList, i_acc_VideoListActivity.this);

                        // Two columns, scrolling vertically, not reversed.
                        GridLayoutManager mLayoutManager = new GridLayoutManager(i_acc_VideoListActivity.this, 2, RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(adapter);

                        loadingDialog.dismiss();
                        // Setting it to null marks the load as done, so onDestroy won't dismiss it
                        // again.
                        loadingDialog = null;
                    }
                }
            }, 3000);
        }


    }

    /**
     * Cleared on dismissal, error or the 5 s timeout; a cleared reference stops a late load from
     * being shown.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private ProgressDialog adLoadingDialog;
    /**
     * Shared by the interstitial timing and the list load, and cleared as a whole in onDestroy.
     */
    private Handler handler;
    private Runnable adLoadingRunnable;

    /**
     * Timeline from onCreate: the dialog and ad request start at 1 s and the timeout fires at 6 s.
     * If the ad loads at 4 s, the dialog is dismissed and the ad is shown; if it loads at 7 s, the
     * timeout has already cleared interstitialAd, so onAdLoaded shows nothing. An error dismisses
     * the dialog early.
     */
    private void showFacebookInterstitial(final Context context) {
        // A Handler built with no arguments binds to the calling thread's looper; called from
        // onCreate, that is the main thread, so all posted work runs there.
        handler = new Handler();
        adLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                adLoadingDialog = new ProgressDialog(context, R.style.FbAdDialogStyle);
                adLoadingDialog.setMessage("Please wait ad is loading..");
                adLoadingDialog.setCancelable(false);
                adLoadingDialog.show();

                // The 5000 ms count starts when the dialog appears, which is 6 s after creation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception thrown while checking or dismissing the dialog is
                        // swallowed.
                        try {
                            if (adLoadingDialog.isShowing() && adLoadingDialog != null) {
                                adLoadingDialog.dismiss();
                                // Dropping the reference makes a later onAdLoaded fail its null
                                // check, so an ad that arrives after the timeout is never shown.
                                interstitialAd = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 5000);
                adLoadingDialog.setCancelable(false);
                interstitialAd = new com.facebook.ads.InterstitialAd(context, getString(R.string.fb_inter));


                com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // After dismissal the reference is dropped, so onDestroy has nothing left
                        // to destroy.
                        interstitialAd = null;
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        interstitialAd = null;
                        try {
                            if (adLoadingDialog.isShowing() && adLoadingDialog != null) {
                                adLoadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        // Shows the ad only if the reference survived the timeout and the ad
                        // reports that it has loaded.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            try {
                                if (adLoadingDialog.isShowing() && adLoadingDialog != null) {
                                    adLoadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                };
                interstitialAd.setAdListener(interstitialAdListener);
                interstitialAd.loadAd();

            }
        };

        // The whole interstitial sequence starts 1000 ms after onCreate.
        handler.postDelayed(adLoadingRunnable, 1000);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Only the back icon is handled; other views using this listener do nothing.
        if (i == R.id.iv_back) {
            onBackPressed();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_video_list);

        // Must run before loadVideoListDelayed, because it creates the handler that the list load
        // is posted on.
        showFacebookInterstitial(i_acc_VideoListActivity.this);
        CardView bannerCardContainer = findViewById(R.id.cv_native_ad);
        NativeAdLayout bannerNativeAdContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this, bannerCardContainer, bannerNativeAdContainer);
        loadVideoListDelayed();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return to this screen, so each visit requests
        // a new AdMob ad.
        loadAdMobInterstitial(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels what has not run yet on handler: the interstitial runnable (destroyed within
        // 1 s), the ad timeout and the list load (within 3 s). handler is always set at this point
        // because onCreate creates it.
        handler.removeCallbacksAndMessages(null);
        // Dismissing dialogs that are still showing stops Android from reporting a leaked window
        // for the destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (adLoadingDialog != null) {
            adLoadingDialog.dismiss();
        }

        if (interstitialAd != null) {
            // destroy releases the ad's resources; setting the field to null keeps pending
            // callbacks from showing it.
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // bannerAd is always set here, because onCreate calls loadNativeBannerAd.
        bannerAd.destroy();
    }
}
