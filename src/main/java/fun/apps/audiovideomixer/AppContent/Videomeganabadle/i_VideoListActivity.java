/*
 * Lists the device's videos in a grid and opens i_AddAudioInVideo with the picked file's path,
 * with ads around that flow. onCreate sets the layout, schedules the com.facebook.ads interstitial
 * sequence and starts a native banner. It then calls loadVideos directly or after the
 * READ_EXTERNAL_STORAGE grant. loadVideos keeps its media-store cursor in a field, and onItemClick
 * reads the clicked path back from that cursor by grid position, so cursor and adapter list must
 * stay in the same order. onResume requests a com.google.android.gms.ads interstitial that
 * onItemClick shows when ready. onDestroy cancels the pending ad start, dismisses the wait dialog
 * and closes the cursor.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import fun.apps.audiovideomixer.R;

import java.util.ArrayList;
import java.util.List;

public class i_VideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Set to the activity in onCreate before loadVideos runs, since loadVideos queries through
     * this.context.
     */
    Context context;
    /**
     * Kept open from loadVideos until onDestroy because onItemClick reads the path back from it by
     * grid position.
     */
    Cursor cursor;
    GridView gridView;

    /**
     * Replaced with a new instance on every onResume; set to null after the ad closes or fails to
     * load.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Null until the delayed runnable in showFacebookInterstitial runs; onDestroy checks for null
     * before dismissing.
     */
    private ProgressDialog pdILoading;
    /**
     * The handler and runnable of the delayed interstitial start are fields so onDestroy can
     * remove the pending run.
     */
    private Handler handler;
    private Runnable r;
    /**
     * The current interstitial; it is cleared on dismissal, on error and by the five-second
     * timeout.
     */
    private InterstitialAd fbInAdObj;

    /**
     * Loads a native banner with all media cached. On error the card is hidden; on load the card
     * is shown and an ad view is inflated into nativeBannerAdContainer and filled from the ad's
     * fields.
     */
    private void loadNativeBannerAd(Context context, final CardView adCardView, final NativeAdLayout nativeBannerAdContainer) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        final LinearLayout[] adView = {null};
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig()
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load, hide the ad view.
                        adCardView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Native ad is loaded, show it!
                        adCardView.setVisibility(View.VISIBLE);

                        // A callback for any Ad other than the one created here is ignored, though
                        // the card has already been made visible.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }
                        // Clears any earlier registration so the rebuilt view can be registered
                        // again at the end.
                        nativeBannerAd.unregisterView();
                        // Add the Ad view into the ad container.
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Inflate the Ad view.
                        adView[0] = (LinearLayout) inflater.inflate(R.layout.s_ad_unit_fb_banner_native, nativeBannerAdContainer, false);
                        // Clearing first keeps a single ad view in the container if onAdLoaded
                        // runs more than once.
                        nativeBannerAdContainer.removeAllViews();
                        nativeBannerAdContainer.addView(adView[0]);

                        // Add the AdOptionsView.
                        RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeBannerAdContainer, AdOptionsView.Orientation.HORIZONTAL, 20);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Create native UI using the ad metadata.
                        TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                        TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                        TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                        MediaView nativeAdIconView = adView[0].findViewById(R.id.native_icon_view);
                        Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);

                        // Set the Text.
                        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                        // INVISIBLE rather than GONE keeps the button's space, so the layout does
                        // not shift.
                        nativeAdCallToAction.setVisibility(
                                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                        sponsoredLabel.setText("Sponsored");

                        // Register the CTA button to listen for clicks.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdCallToAction);
                        // Only the call-to-action button is clickable; the icon goes into
                        // nativeAdIconView.
                        nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIconView, clickableViews);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                }).build());
    }

    /**
     * Runs on every onResume, so each return to the foreground makes a new request. The field is
     * set to null in onAdClosed() and on load failure, so showAdMobInterstitial skips it.
     */
    private void loadAdMobInterstitial(Context context) {
        // Each call drops the previous instance, so a loaded but unshown ad from an earlier resume
        // is discarded.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mInterstitialAd = null;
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
     * Shows only when the field is set and isLoaded() returns true.
     */
    private void showAdMobInterstitial() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }


    /**
     * Waits one second, then shows a non-cancelable wait dialog and loads an interstitial. One of
     * three outcomes ends the dialog. onAdLoaded dismisses it and shows the ad; onError dismisses
     * it and drops the ad. A five-second timeout dismisses it and drops the ad, so a later
     * onAdLoaded does nothing.
     */
    private void showFacebookInterstitial(final Context context) {


        // Handler() binds to the calling thread's looper, which here is the main thread from
        // onCreate, so the runnable can touch views.
        handler = new Handler();
        r = new Runnable() {
            @Override
            public void run() {


                // Show the loading dialog and load the ad
                pdILoading = new ProgressDialog(context, R.style.FbAdDialogStyle);
                pdILoading.setMessage("Please wait ad is loading..");
                pdILoading.setCancelable(false);
                pdILoading.show();

                // Stop the loading dialog if the ad has not loaded within 5 seconds
                Handler handler = new Handler();

                final Runnable r = new Runnable() {
                    public void run() {
                        try {
                            // A dialog still up at the timeout means the ad has neither loaded nor
                            // failed. Clearing fbInAdObj makes a late onAdLoaded return at its
                            // guard instead of showing the ad.
                            if (pdILoading.isShowing() && pdILoading != null) {
                                pdILoading.dismiss();
                                fbInAdObj = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                // Posted from a runnable that itself ran one second after onCreate, so the timeout
                // fires about six seconds after the screen opens.
                handler.postDelayed(r, 5000);

                // Start loading the interstitial
                pdILoading.setCancelable(false);
                fbInAdObj = new InterstitialAd(context, getString(R.string.fb_inter));
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        fbInAdObj = null;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        fbInAdObj = null;
                        try {
                            if (pdILoading.isShowing() && pdILoading != null)
                                pdILoading.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Returns when the timeout or an error has already cleared fbInAdObj, or
                        // when the ad reports it is not loaded.
                        if (fbInAdObj == null || !fbInAdObj.isAdLoaded()) {
                            return;
                        }
                        try {
                            if (pdILoading.isShowing() && pdILoading != null)
                                pdILoading.dismiss();
                        } catch (Exception e) {
                        }
                        fbInAdObj.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // The listener is attached before loadAd so the load result reaches it.
                fbInAdObj.setAdListener(interstitialAdListener);
                fbInAdObj.loadAd();
            }
        };
        handler.postDelayed(r, 1000);


    }


    /**
     * Reads every external video row into a VideoItem in cursor order and binds the list to the
     * grid, so adapter position n and cursor row n are the same file. No sort order is passed, so
     * the provider decides the order. The cursor is left open for onItemClick.
     */
    public void loadVideos() {
        String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.SIZE};
        this.cursor = this.context.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        ArrayList<VideoItem> videoItemList = new ArrayList();
        // With no videos the loop is skipped and the grid still gets an adapter over an empty
        // list.
        if (this.cursor.moveToFirst()) {
            do {
                VideoItem videoItem = new VideoItem();
                int id = this.cursor.getInt(this.cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                String path = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data"));
                String name = this.cursor.getString(this.cursor.getColumnIndexOrThrow("title"));
                // Duration and size stay as raw column strings, milliseconds and bytes, with no
                // formatting.
                String duration = this.cursor.getString(this.cursor.getColumnIndexOrThrow("duration"));
                String extra = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_size"));
                videoItem.setPath(path);
                videoItem.setName(name);
                videoItem.setDuration(duration);
                videoItem.setExtra(extra);
                videoItemList.add(videoItem);
            } while (this.cursor.moveToNext());
        }
        this.gridView.setAdapter(new VideoGridAdapter(this, videoItemList));
        // The click listener is set only after this query is in the cursor field, so every click
        // is resolved against these rows.
        this.gridView.setOnItemClickListener(this);
    }

    @SuppressLint("WrongConstant")
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos indexes the same rows that built the adapter; if the cursor cannot move there,
        // nothing happens.
        if (this.cursor.moveToPosition(pos)) {
            String path = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_data"));
            Bundle bundleSong = new Bundle();
            // The chosen file path goes to i_AddAudioInVideo under the key "song".
            bundleSong.putString("song", path);
            Intent intent = new Intent(this, i_AddAudioInVideo.class);
            intent.putExtras(bundleSong);
            // FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Called after startActivity, so a loaded interstitial appears over the next screen;
            // when none is ready nothing is shown.
            showAdMobInterstitial();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_acc_activity_video_list);
        // This only schedules the interstitial; the one-second delay puts the dialog after this
        // method returns.
        showFacebookInterstitial(this);

        loadNativeBannerAd(this, (CardView) findViewById(R.id.cv_native_ad), (NativeAdLayout) findViewById(R.id.native_banner_ad_container));

        ((RelativeLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                i_VideoListActivity.this.onBackPressed();
            }
        });
        this.gridView = (GridView) findViewById(R.id.grid_view);
        // gridView and context must both be set before the loadVideos calls below, which use them.
        this.context = this;
        // Below API 23, permissions are granted at install. Request code
        // 5 must match the check in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadVideos();
        } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 5);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5, the one sent from onCreate, is handled; results for other codes are
        // ignored.
        if (requestCode == 5) {
            // loadVideos runs only after a grant. A denied or cancelled request closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    /**
     * Removing r stops the dialog and ad load if the activity is destroyed within the first
     * second; a dialog already showing is dismissed, and the video cursor is closed. handler is
     * set in onCreate, so it is not null here.
     */
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(r);
        if (pdILoading != null && pdILoading.isShowing()) {
            pdILoading.dismiss();
        }
        if (cursor != null) {
            cursor.close();
        }

        if (fbInAdObj != null) {
            fbInAdObj = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so the first request starts as the screen opens and can be
        // ready before the first grid click calls showAdMobInterstitial.
        loadAdMobInterstitial(this);
    }
}
