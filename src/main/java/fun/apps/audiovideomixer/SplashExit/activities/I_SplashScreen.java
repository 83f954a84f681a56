/*
 * Splash screen that animates the logo and the name, preloads an AdMob interstitial, and after
 * 4000 ms moves on to I_FirstSplashActivity, showing the interstitial over it if the ad has loaded
 * by then. setupInterstitial has to run before requestInterstitialAd, which does nothing while
 * interstitialAd is null. The delayed handler message is the only way forward, since back presses
 * are ignored.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fun.apps.audiovideomixer.R;

public class I_SplashScreen extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    /**
     * Created with the activity so onDestroy can clear every message still pending on it.
     */
    private final Handler handler = new Handler();

    private void setupInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        // Each listener override only calls its base method, so ad events drive nothing here; the
        // splash timer alone decides when to move on.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                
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

    private void requestInterstitialAd() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void proceedToNextScreen() {
        // Either way the next activity is started and this one finishes. show() is called only
        // when isLoaded() is true.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            startActivity(new Intent(this, I_FirstSplashActivity.class));
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, I_FirstSplashActivity.class));
            interstitialAd = null;
        }
        finish();
        
    }

    /**
     * Back is swallowed so the user cannot leave before the timer fires.
     */
    @Override
    public void onBackPressed() {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature and fullscreen flags are set before setContentView, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_splash_screen);

        setupInterstitial(I_SplashScreen.this);
        requestInterstitialAd();

        View logoView = findViewById(R.id.iv_logo);
        View nameView = findViewById(R.id.iv_text2);

        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.i_toptextr);
        logoView.startAnimation(logoAnimation);
        Animation nameAnimation = AnimationUtils.loadAnimation(this, R.anim.i_toptextl);
        nameView.startAnimation(nameAnimation);
        // onDestroy cancels this, so a splash that is gone (or recreated) starts no next screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                proceedToNextScreen();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
