/*
 * Runs a full-screen start screen with a native banner ad, a three-column grid of promoted apps
 * and a get-start button that opens I_SecondSplashActivity and finishes this screen. Online,
 * refreshAppList records the install once and asks AppListLoader for a start list and an exit
 * list, and the callback onAppsLoaded keeps them in static lists on AppConfig. Offline,
 * loadAppsFromJson parses a saved JSON string instead. Both paths end in showAppList, which swaps
 * the grid with a no-internet layout. onResume registers a connectivity receiver, which onPause
 * unregisters, and starts a store-page version check that may open an update dialog.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

import app.creation.ImageListAdapter;
import model.AppInfo;
import loader.AppListLoader;
import config.AppConfig;
import tracking.InstallTrackingTask;
import util.StringUtils;

import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.Receiver.I_NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class I_FirstSplashActivity extends AppCompatActivity implements AppListLoader.AppDataCallback, View.OnClickListener {

    /**
     * Static, so every instance shares its value; the update dialog is shown only while it equals
     * "0", and nothing in this class changes it.
     */
    public static String updateDialogFlag = "0";
    private RecyclerView appList;
    private RecyclerView.LayoutManager layoutManager;
    private ImageListAdapter appAdapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Never reassigned here, so it is always 0 and the first-run branch in registerAppInstall
     * depends only on the saved "gm" value being empty.
     */
    private int launchCount = 0;
    /**
     * Last value read from the "gm" preference: empty before the first check, "0" until install
     * tracking has been started, "1" after that.
     */
    private String gmFlag;
    private LinearLayout noInternetLayout;
    private ImageView updateButton;
    private String versionName;
    private AppListLoader appDataLoader;
    /**
     * A new receiver is made in each onResume and unregistered in onPause, so registrations and
     * unregistrations stay one to one.
     */
    private I_NetworkChangeReceiver networkReceiver;

    /**
     * Requests one native banner ad and, once it loads, inflates the banner layout into
     * nativeAdLayout and binds the ad to it; the card is shown on load and hidden on error. The
     * one-element array lets the anonymous listener store the inflated view, because captured
     * locals must be effectively final.
     */
    private void loadNativeBannerAd(final Context context, final CardView cardView, final NativeAdLayout nativeAdLayout) {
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
                                // A failed load hides the whole card, so no empty frame is left on
                                // screen.
                                cardView.setVisibility(View.GONE);
                            }

                            // Makes the card visible before checking the ad, then binds only if
                            // the callback's ad is this call's own instance; unregisterView drops
                            // any previous view binding so the same ad is not tied to two views.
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
                                // INVISIBLE, not GONE, keeps the button's space so the banner
                                // layout does not shift when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(
                                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                // Set the Text.
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                sponsoredLabel.setText("Sponsored");


                                // Register the CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdCallToAction);
                                // Only the call-to-action button is in the clickable list; adView
                                // is the view the ad is bound to and nativeAdIconView is where the
                                // icon is shown.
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
     * Empty, so the back key does nothing here; the screen is left through the get-start button or
     * by finishing after a permission denial.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Adds permissionType to permissions only on Android M or later and only when it is not yet
     * granted, then returns shouldShowRequestPermissionRationale for it, which is false, for
     * example, on the very first request. A granted permission, or an older device, returns true
     * and adds nothing. Whether a request is made depends on the list, not on this return value.
     */
    private boolean requestPermissionIfMissing(List<String> permissions, String permissionType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissionType) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permissionType);
                return shouldShowRequestPermissionRationale(permissionType);
            }
        }
        return true;
    }

    // Get all needed Permissions
    private void requestStoragePermissions() {
        // Both storage permissions go into one list so the system asks for them in a single dialog
        // under request code 111, the code onRequestPermissionsResult matches. When both are
        // already granted the list is empty and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            ArrayList<String> permissions = new ArrayList<>();

            if (!requestPermissionIfMissing(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                deniedPermissions.add("Read Storage");
            }

            if (!requestPermissionIfMissing(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                deniedPermissions.add("Write Storage");
            }

            if (permissions.size() > 0) {
                //Request for missing permissions
                requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }
        }
    }

    /**
     * Requests the start list from AppConfig.startAppsUrl, passed through StringUtils.getValue,
     * with this activity as the callback; false matches the branch of onAppsLoaded that stores the
     * result in AppConfig.primaryApps and redraws the grid.
     */
    private void loadStandardApps() {
        appDataLoader.loadApps(this, StringUtils.getValue(AppConfig.startAppsUrl), false);
    }

    /**
     * Same for the exit list; true matches the branch of onAppsLoaded that only stores the result
     * in AppConfig.exitAppList and draws nothing.
     */
    private void loadFeaturedApps() {
        appDataLoader.loadApps(this, StringUtils.getValue(AppConfig.exitAppsUrl), true);
    }

    /**
     * Fills the grid from listItems, which must not be null; a new adapter is built on each call,
     * so the grid shows exactly the list passed. An empty list, for example from a load that
     * returned nothing, hides the grid and shows the no-internet layout.
     */
    private void showAppList(ArrayList<AppInfo> listItems) {
        if (listItems.size() > 0) {
            appList.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            appAdapter = new ImageListAdapter(this, R.layout.i_applist_item, listItems);
            appList.setAdapter(appAdapter);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            appList.setItemAnimator(animator);
        } else {
            appList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts InstallTrackingTask with appName until it has been started once, using the "gm"
     * preference as a persisted flag. Example: the first online call reads "", writes "0", starts
     * the task and writes "1"; every later call reads "1" and skips. If the first call is offline,
     * the flag stays "0" and tracking starts on the next online call.
     */
    private void registerAppInstall(String appName) {

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmFlag = prefs.getString("gm", "");
        if (this.launchCount == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmFlag = prefs.getString("gm", "");
        }
        if (AppConfig.isNetworkAvailable(I_FirstSplashActivity.this)) {
            try {
                if (gmFlag.equals("0")) {
                    InstallTrackingTask installTrackingTask = new InstallTrackingTask(getApplicationContext());
                    // "1" is written only after execute returns, so if starting the task throws,
                    // the empty catch leaves the flag at "0" and a later call tries again.
                    installTrackingTask.execute(appName);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Offline fallback: reads the JSON saved under "splash_json", copies non-empty "ac_link" and
     * "privacy_link" values into AppConfig and shows the apps parsed from its "data" array. An
     * empty saved string or an empty array leaves the screen as it is. A missing "data" key or
     * malformed JSON is only logged, and links copied before the failure stay set.
     */
    private void loadAppsFromJson() {
        String jsonData = AppConfig.getSavedString(I_FirstSplashActivity.this, "splash_json");

        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // optString returns an empty string for a missing key, so the isEmpty test is what
                // stops an absent link from overwriting the current one.
                if (jsonObject.optString("ac_link") != null &&
                        !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null &&
                        !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }
                JSONArray appsJson = jsonObject.getJSONArray("data");

                if (appsJson.length() != 0) {
                    ArrayList<AppInfo> items = appDataLoader.parseApps(appsJson);
                    showAppList(items);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Online, it records the install and requests the start list, plus the exit list when
     * AppConfig.exitAppList is empty; a start list already in AppConfig.primaryApps is shown at
     * once, otherwise the start list is requested. Offline, it falls back to loadAppsFromJson.
     * AppConfig.exitAppList must be non-null here, since its size is read.
     */
    public void refreshAppList() {
        if (AppConfig.isNetworkAvailable(this)) {
            registerAppInstall(getResources().getString(R.string.app_name));
            loadStandardApps();
            if (AppConfig.exitAppList.size() <= 0) {
                loadFeaturedApps();
            }

            if (AppConfig.primaryApps.size() > 0) {
                showAppList(AppConfig.primaryApps);
            } else {
                loadStandardApps();
            }
        } else {
            loadAppsFromJson();
        }
    }

    /**
     * Null or empty results become a new empty list, so this method never stores null in
     * AppConfig. The start list (isSecondaryApps false) is also drawn at once, and an empty one
     * shows the no-internet layout; the exit list is only stored.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appsColl, boolean isSecondaryApps) {
        if (!isSecondaryApps) {
            ArrayList<AppInfo> apps = new ArrayList<>();
            if (appsColl != null && appsColl.size() > 0) {
                apps = appsColl;
            }
            AppConfig.primaryApps = apps;
            showAppList(AppConfig.primaryApps);
        } else {
            ArrayList<AppInfo> apps = new ArrayList<>();
            if (appsColl != null && appsColl.size() > 0) {
                apps = appsColl;
            }
            AppConfig.exitAppList = apps;
        }
    }

    /**
     * Dispatches by view id. The refresh icon checks the network itself, so an offline tap only
     * shows a toast and does not fall back to the saved JSON the way refreshAppList would.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_getstart:
                startActivity(new Intent(I_FirstSplashActivity.this, I_SecondSplashActivity.class));
                finish();
                break;
            case R.id.iv_refresh:
                if (AppConfig.isNetworkAvailable(this)) {
                    refreshAppList();
                } else {
                    Toast.makeText(I_FirstSplashActivity.this, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Window features must be requested before content is set, hence the order of the first calls.
     * The grid is configured here but stays empty until showAppList gives it an adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.setContentView(R.layout.i_activity_first_splash);
        CardView cardView = findViewById(R.id.cv_native_ad);
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(I_FirstSplashActivity.this, cardView, nativeAdLayout);
        View linearLayout = findViewById(R.id.ll_getstart);
        Animation animation = AnimationUtils.loadAnimation(I_FirstSplashActivity.this, R.anim.i_toptext);
        linearLayout.startAnimation(animation);
        appDataLoader = new AppListLoader();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }

        noInternetLayout = findViewById(R.id.no_internet);
        appList = findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(layoutManager);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with onResume: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Both storage permissions start as granted and are then overwritten by the returned results,
     * so one that was not asked for because it was already granted counts as granted. Example:
     * only WRITE was requested and denied, giving READ granted and WRITE denied, so a long toast
     * is shown and the activity finishes. Empty result arrays, as from a cancelled request, leave
     * both granted and nothing happens.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Check for storage permissions
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage & Microphone Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on each return to the foreground, so the receiver is recreated and the version check
     * repeated every time; versionName is read before the task starts because onPostExecute
     * compares against it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new I_NetworkChangeReceiver(I_FirstSplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new FetchLatestVersionTask().execute();
    }

    /**
     * Fetches the app's store page with a 30-second timeout and returns the own text of one
     * element chosen by CSS selector and position. Any failure, such as no network or fewer than
     * eight matches for get(7), returns null, which onPostExecute ignores.
     */
    private class FetchLatestVersionTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... args) {
            try {
                String appUrl = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it";
                Document doc = Jsoup.connect(appUrl)
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                Elements mElements = doc.select(".hAyfc .htlgb");
                return mElements.get(7).ownText();

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Runs on the main thread. Any non-empty text that differs from versionName, newer or not,
         * builds a full-screen translucent dialog that cannot be cancelled, so in this code it
         * closes only through the update button's dismiss.
         */
        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                if (!versionName.equals(onlineVersion)) {
                    final Dialog dialog = new Dialog(I_FirstSplashActivity.this, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.i_ad_update_dailog);
                    dialog.setCancelable(false);

                    ((TextView) dialog.findViewById(R.id.dialog_ad_version)).setText("V" + onlineVersion);

                    updateButton = dialog.findViewById(R.id.updateBtn);

                    // Opens the store app through a market URI, falls back to the store web page
                    // when no app handles that scheme, and then closes the dialog either way.
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            dialog.dismiss();
                        }
                    });
                    // A screen that has finished during the fetch has no window to show it on.
                    if (updateDialogFlag.equals("0") && !isFinishing()) {
                        dialog.show();
                    }

                }
            }
        }
    }
}
