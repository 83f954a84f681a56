/*
 * Exit screen that thanks the user, shows an animated image, loads an AdMob native ad, and offers
 * rate, quit and stay choices. onCreate starts the native ad request; populateNativeAd fills the
 * inflated ad view, while the loader's listener shows or hides the cv_native_ad card. Back is
 * ignored, so the buttons handled in onClick are the only way out.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import fun.apps.audiovideomixer.R;

public class I_ThankyouActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Binds each asset view to the ad and fills it, on the exit layout freshly inflated by the
     * load callback; every id looked up here is used directly by the casts and setters below.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        VideoController vc = nativeAd.getVideoController();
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
        // INVISIBLE so the view keeps its space.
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
     * Requests one AdMob native ad with default video options; on success it is inflated from
     * s_ad_unit_admob_exit, filled, and replaces whatever the container held.
     */
    public void loadNativeAd(LinearLayout linearLayout) {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_exit, null);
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
            // The card is looked up by id when the callback fires rather than passed in, and is
            // hidden when loading fails.
            @Override
            public void onAdFailedToLoad(int i) {
                ((CardView) findViewById(R.id.cv_native_ad)).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((CardView) findViewById(R.id.cv_native_ad)).setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Back does nothing, so the user has to pick one of the buttons.
     */
    @Override
    public void onBackPressed() {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ty_rate:
            case R.id.ty_rate2:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // if there is no Google Play on device
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case R.id.ty_yes:
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity.
                this.finishAffinity();
                break;
            case R.id.ty_no:
                // Declining to quit restarts at I_FirstSplashActivity and drops this screen from
                // the stack.
                Intent intent = new Intent(I_ThankyouActivity.this, I_FirstSplashActivity.class);
                startActivity(intent);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and fullscreen flags are set before super.onCreate and setContentView;
        // requestWindowFeature must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_activity_thankyou);
        // Only the ty_rate button gets the entry animation.
        Animation animAnimation = AnimationUtils.loadAnimation(this, R.anim.i_toptext);
        findViewById(R.id.ty_rate).startAnimation(animAnimation);

        // The raw resource id is boxed to Integer so Glide treats it as an Android resource and
        // loads it into iv_thankyou.
        Glide.with(this).load(Integer.valueOf(R.raw.i_thank_you)).into((ImageView) findViewById(R.id.iv_thankyou));

        LinearLayout linearLayout = findViewById(R.id.native_ad_container);
        loadNativeAd(linearLayout);

    }
}
