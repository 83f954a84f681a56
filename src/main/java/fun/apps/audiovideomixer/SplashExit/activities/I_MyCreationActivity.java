/*
 * Shows five pages in a ViewPager with two tab rows above it: the first row drives the pager, and
 * the second only follows the current page and ignores touches. On creation it loads a native
 * banner ad into a card and schedules an interstitial: one second later a loading dialog opens
 * while the interstitial loads, and the ad is shown if it arrives before a five-second timer gives
 * up. The handler, runnable, dialog and ad are fields so onDestroy can cancel or release whichever
 * is still pending.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.material.tabs.TabLayout;

import fun.apps.audiovideomixer.R;

import java.util.ArrayList;
import java.util.List;

import videolist.AppPagerAdapter;

public class I_MyCreationActivity extends AppCompatActivity {

    ImageView backButton;
    /**
     * Non-null only while an interstitial is loading or on screen; the timer and the dismiss and
     * error callbacks set it back to null, and onAdLoaded treats null as given up.
     */
    private InterstitialAd interstitialAd;
    private TabLayout tabLayout, tabLayout2;
    private Handler handler;
    private ViewPager viewPager;
    private AppPagerAdapter pagerAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Held so onDestroy can remove it from handler if the one-second delay has not passed yet.
     */
    private Runnable showAdRunnable;

    /**
     * Same flow as on the start screen: a failed load hides the card, and a loaded ad is inflated
     * into nativeAdLayout and bound to its call-to-action button.
     */
    private void loadNativeBannerAd(final Context context, final CardView cardView , final NativeAdLayout nativeAdLayout) {
        final LinearLayout[] adView = new LinearLayout[1];

        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Native ad failed to load
                                cardView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Native ad is loaded and ready to be displayed
                                cardView.setVisibility(View.VISIBLE);
                                // Race condition, load() called again before last ad was displayed
                                if (nativeBannerAd == null || nativeBannerAd != ad) {
                                    return;
                                }
                                // Inflate Native Banner Ad into Container
                                nativeBannerAd.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(context);
                                // Add the Ad view into the ad container.
                                adView[0] = (LinearLayout) inflater.inflate(R.layout.s_ad_unit_fb_banner_native, nativeAdLayout, false);
                                nativeAdLayout.removeAllViews();
                                nativeAdLayout.addView(adView[0]);

                                // Add the AdOptionsView
                                RelativeLayout adChoicesContainer = (RelativeLayout) adView[0].findViewById(R.id.ad_choices_container);
                                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout, AdOptionsView.Orientation.HORIZONTAL, 20);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Create native UI using the ad metadata.
                                TextView nativeAdTitle = (TextView) adView[0].findViewById(R.id.native_ad_title);
                                TextView nativeAdSocialContext = (TextView) adView[0].findViewById(R.id.native_ad_social_context);
                                TextView sponsoredLabel = (TextView) adView[0].findViewById(R.id.native_ad_sponsored_label);

                                MediaView nativeAdIconView = (MediaView) adView[0].findViewById(R.id.native_icon_view);

                                Button nativeAdCallToAction = (Button) adView[0].findViewById(R.id.native_ad_call_to_action);
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                nativeAdCallToAction.setVisibility(
                                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                // Set the Text.
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                sponsoredLabel.setText("Sponsored");


                                // Register the CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIconView, clickableViews);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        })
                        .build());
    }

    /**
     * Schedules, one second later, a non-cancelable loading dialog plus an interstitial load. The
     * first of three events ends the wait: the ad loads (dialog closed, ad shown), the load fails
     * (dialog closed, reference dropped), or five seconds pass with the dialog still up (dialog
     * closed, reference dropped). Example: an ad that loads after six seconds finds interstitialAd
     * null and is not shown.
     */
    private void showInterstitialAd(Context context) {
        handler = new Handler();
        showAdRunnable = new Runnable() {
            @Override
            public void run() {
                // context must still have a live window when this runs; onDestroy removes the
                // runnable so it cannot fire for a destroyed activity.
                loadingDialog = new ProgressDialog(context, R.style.FbAdDialogStyle);
                loadingDialog.setMessage("Please wait ad is loading..");
                loadingDialog.setCancelable(false);
                loadingDialog.show();

                // Five seconds after the dialog opens, this closes it if it is still showing and
                // drops interstitialAd so a slow ad is never shown; any exception is swallowed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                                interstitialAd = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 5000);
                loadingDialog.setCancelable(false);

                // A fresh ad object on each run; the listener is attached before loadAd so every
                // callback of this load reaches it.
                interstitialAd = new InterstitialAd(context, getString(R.string.fb_inter));

                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Clearing the reference lets onDestroy skip destroy for an ad that has
                        // already been closed.
                        interstitialAd = null;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        interstitialAd = null;
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Null means the timer or an error already gave up on this load, so a late
                        // load is ignored; isAdLoaded guards against showing an ad that is not
                        // ready.
                        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                            return;
                        }
                        try {
                            if (loadingDialog.isShowing() && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        // Show the ad.
                        interstitialAd.show();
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
        handler.postDelayed(showAdRunnable, 1000);
    }

    /**
     * Window features are requested before setContentView, as the framework requires. The
     * interstitial is scheduled first, so its one-second delay runs while the rest of the screen
     * is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_ad_activity_my_creation);
        // An empty VmPolicy turns off every VM-level StrictMode check for the whole process, not
        // just this screen.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        showInterstitialAd(I_MyCreationActivity.this);

        CardView cardView = findViewById(R.id.cv_native_ad);
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(I_MyCreationActivity.this, cardView, nativeAdLayout);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // First row: five tabs whose count is passed to AppPagerAdapter below, so tabs and pages
        // must change together.
        tabLayout = findViewById(R.id.tablayout);
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText("Video me gaana badle");
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText("Trimmed Videos");
        tabLayout.addTab(secondTab);

        TabLayout.Tab thirdTab = tabLayout.newTab();
        thirdTab.setText("Extracted Audios");
        tabLayout.addTab(thirdTab);

        TabLayout.Tab forthTab = tabLayout.newTab();
        forthTab.setText("Fast Motion");
        tabLayout.addTab(forthTab);

        TabLayout.Tab fifthTab = tabLayout.newTab();
        fifthTab.setText("Slow Motion");
        tabLayout.addTab(fifthTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        // Second row with the same five positions; its touches are blocked at the end of onCreate,
        // so it changes only through the pager listener.
        tabLayout2 = findViewById(R.id.tablayout2);
        TabLayout.Tab firstTab2 = tabLayout2.newTab();
        firstTab2.setText("TVideo me gaana badle");
        tabLayout2.addTab(firstTab2);

        TabLayout.Tab secondTab2 = tabLayout2.newTab();
        secondTab2.setText("Trimmed Videos");
        tabLayout2.addTab(secondTab2);

        TabLayout.Tab thirdTab2 = tabLayout2.newTab();
        thirdTab2.setText("Extracted Audios");
        tabLayout2.addTab(thirdTab2);

        TabLayout.Tab forthTab2 = tabLayout2.newTab();
        forthTab2.setText("Fast Motion");
        tabLayout2.addTab(forthTab2);

        TabLayout.Tab fifthTab2 = tabLayout2.newTab();
        fifthTab2.setText("Slow Motion");
        tabLayout2.addTab(fifthTab2);

        tabLayout2.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // onPageScrolled passes the leftmost visible page while a swipe is in progress, so the
            // second row follows the drag; the second row needs at least as many tabs as the pager
            // has pages, or getTabAt returns null.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keep the second tab row in step with the pager
                tabLayout2.getTabAt(position).select();
            }
        });
        // Taps on the first row move the pager to the tapped tab's position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        // Also links the first row and the pager in both directions, so swipes update the selected
        // tab there too.
        tabLayout.setupWithViewPager(viewPager);

        // Block touches on the second tab row
        LinearLayout tabStrip = (LinearLayout) tabLayout2.getChildAt(0);
        // tabStrip is child 0 of tabLayout2, the strip holding one view per tab.
        int tabsCount = tabStrip.getChildCount();

        // Each tab view returns true from onTouch, consuming every touch event before the tab can
        // handle it, so taps on the second row never change its selection.
        for (int j = 0; j < tabsCount; j++) {

            View tabView = tabStrip.getChildAt(j);
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the delayed show if it has not run yet, so no loading dialog opens for a
        // finished activity; once it has run, its dialog is closed and the ad destroyed.
        super.onDestroy();
        // Remove the pending task to show the interstitial ad
        handler.removeCallbacks(showAdRunnable);
        // Covers an activity destroyed while the loading dialog is up, before the timer or an ad
        // callback has closed it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // destroy releases an ad that is still loading, or is loaded but not yet dismissed; a
        // dismissed or failed ad has already set the field to null.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
