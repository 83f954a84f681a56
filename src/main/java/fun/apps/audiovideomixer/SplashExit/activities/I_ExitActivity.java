/*
 * Runs the exit screen: a three-column grid of promoted apps, a rate-and-download dialog and an
 * exit confirmation panel. On each resume a connectivity receiver calls refreshData. Online, it
 * shows the cached AppConfig.exitAppList and requests a new list that returns through
 * onAppsLoaded; offline, it parses the JSON saved under "exit_json". Both paths end in
 * showAppList, which swaps the grid for the no-internet layout and opens the exit panel when the
 * list is empty. The rate dialog is built one second after onCreate from whatever appItems holds
 * then. Confirming exit starts the thank-you screen and finishes this one.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.creation.ImageListAdapter;
import config.AppConfig;
import loader.AppListLoader;
import model.AppInfo;
import util.StringUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.Receiver.I_NetworkChangeReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class I_ExitActivity extends AppCompatActivity implements AppListLoader.AppDataCallback, View.OnClickListener {
    /**
     * The exit confirmation panel, revealed together with exit_space using the bottom-to-left
     * animation. It opens when the list is empty, when no offline config is saved, from tv_exit,
     * or on a back press after the rate dialog closes.
     */
    private FrameLayout exitDialog;


    //Native Ads Application List
    private AppListLoader appParser;
    private ImageListAdapter appListAdapter;
    /**
     * The items that the rate dialog and its download button read. The list is replaced, not
     * mutated, whenever a new exit list is accepted, and the download handler reads it at click
     * time.
     */
    ArrayList<AppInfo> appItems = new ArrayList<>();
    private RecyclerView appList;
    /**
     * rateDialogShown mirrors the saved "Rate_Dialog" flag when the dialog is closed.
     * exitPromptShown lets one back press reveal the exit panel after that close.
     */
    private boolean rateDialogShown = false, exitPromptShown = false;


    private LinearLayout noInternetLayout;

    // Initialize views
    private void initViews() {

        // No Internet Layout
        noInternetLayout = findViewById(R.id.no_internet);



        //Init Native Ads Application List
        appList = findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(manager);

        exitDialog = findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
    }

    // Check if a package is installed or not
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private void openAcLink() {
        try {
            // Opens AppConfig.acLink, which loadJsonConfig fills from the saved config when
            // present. A missing link and any failure to start the viewer show the same toast.
            if (AppConfig.acLink != null && !AppConfig.acLink.equals("")) {
                Uri url = Uri.parse(AppConfig.acLink);
                Intent i = new Intent(Intent.ACTION_VIEW, url);
                startActivity(i);
            } else {
                Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    // Show Rating Dialog
    private void showRateDialog() {

        final Dialog rateDialog = new Dialog(I_ExitActivity.this, android.R.style.Theme_Translucent);

        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.i_ad_dialog_rate);
        rateDialog.setCancelable(false);
        ImageView nativeDialogClose = rateDialog.findViewById(R.id.dialog_dismiss);
        TextView dialogTitle = rateDialog.findViewById(R.id.dialog_ad_title);
        ImageView dialogLogo = rateDialog.findViewById(R.id.dialog_ad_icon);
        ImageView download = rateDialog.findViewById(R.id.download);
        LottieAnimationView rate = rateDialog.findViewById(R.id.rating);
        TextView download_text = rateDialog.findViewById(R.id.dialog_download);
        // The list may still be empty when the dialog is built one second after onCreate. In that
        // case the download button is hidden and the dialog only offers rating.
        if (appItems.size() < 1) {
            download.setVisibility(View.GONE);
        } else {
            download.setVisibility(View.VISIBLE);
            String firstLink = appItems.get(0).getLink();
            // The package follows "id=", e.g. "details?id=a.b" gives "a.b"; a link without it is
            // taken whole, which names no installed package.
            String[] linkSplit = firstLink.split("id=");
            final String packageName = linkSplit[linkSplit.length - 1];
            // Picks the item to promote: the first one unless it is installed, otherwise the first
            // later item that is not. For example, items A (installed), B (not installed) and C
            // give index 1 and show B. If every item is installed, the index stays 0, the title
            // and icon keep their layout defaults, and download still opens A.
            boolean alreadyInstalled = isPackageInstalled(this, packageName);
            int shownIndex = 0;
            if (alreadyInstalled) {
                for (int i = 1; i < appItems.size(); i++) {
                    String itemLink = appItems.get(i).getLink();
                    String[] itemLinkSplit = itemLink.split("id=");
                    String itemPackageName = itemLinkSplit[itemLinkSplit.length - 1];
                    boolean itemInstalled = isPackageInstalled(this, itemPackageName);
                    if (!itemInstalled) {
                        shownIndex = i;
                        dialogTitle.setText(appItems.get(i).getName());
                        Glide.with(this).load(appItems.get(i).getIconUrl())
                                .apply(RequestOptions.placeholderOf(R.mipmap.i_ic_launcher))
                                .into(dialogLogo);
                        break;
                    }
                }
            } else {
                dialogTitle.setText(appItems.get(0).getName());
                Glide.with(this).load(appItems.get(0).getIconUrl())
                        .apply(RequestOptions.placeholderOf(R.mipmap.i_ic_launcher))
                        .into(dialogLogo);
            }


            // Copied into a final local so the click listener can capture it.
            final int shownApp = shownIndex;
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link of the item that the dialog shows.
                    String link = appItems.get(shownApp).getLink();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(I_ExitActivity.this, "No Data Found", Toast.LENGTH_LONG).show();

                    }
                }
            });
        }

        nativeDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing flips the saved flag: a saved false becomes true and a saved true
                // becomes false. It also arms onBackPressed to reveal the exit panel once.
                rateDialogShown = AppConfig.getSavedBoolean(I_ExitActivity.this, "Rate_Dialog");
                if (!rateDialogShown) {
                    AppConfig.saveBoolean(I_ExitActivity.this, "Rate_Dialog", true);
                } else {
                    AppConfig.saveBoolean(I_ExitActivity.this, "Rate_Dialog", false);
                }
                exitPromptShown = true;
                rateDialog.dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating marks the flag true, then opens this app's own store page; without a
                // market handler a toast is shown instead.
                AppConfig.saveBoolean(I_ExitActivity.this, "Rate_Dialog", true);

                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Does the same as tapping the rating animation.
        download_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.saveBoolean(I_ExitActivity.this, "Rate_Dialog", true);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Showing can throw if the activity window is gone by the time the delayed call runs. Such
        // a failure is ignored and no dialog appears.
        try {
            rateDialog.show();
        } catch (Exception e) {

        }
    }


    private void loadNativeAd(boolean exitList) {
        // true selects the exit list URL and false the start list; the flag comes back unchanged
        // in onAppsLoaded.
        String listUrl = StringUtils.getValue(exitList ? AppConfig.exitAppsUrl : AppConfig.startAppsUrl);
        appParser.loadApps(this, listUrl, exitList);
    }

    private void showAppList(ArrayList<AppInfo> appsList) {
        // A non-empty list gets a new adapter on each call. An empty list hides the grid, shows
        // the no-internet layout and opens the exit panel so the user can still leave.
        if (appsList.size() > 0) {
            appList.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);

            if (appsList.size() > 0) {
            } else {
                exitDialog.setVisibility(View.VISIBLE);
                exitDialog.setAnimation(AnimationUtils.loadAnimation(I_ExitActivity.this,R.anim.i_exit_bottom_to_left));
                findViewById(R.id.exit_space).setVisibility(View.VISIBLE);


            }

            appListAdapter = new ImageListAdapter(this, R.layout.i_applist_item, appsList);
            appList.setAdapter(appListAdapter);
        } else {
            appList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);

            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(I_ExitActivity.this,R.anim.i_exit_bottom_to_left));
            findViewById(R.id.exit_space).setVisibility(View.VISIBLE);
        }
    }

    private void loadJsonConfig() {
        // The offline path rebuilds the list from the JSON saved under "exit_json". A missing
        // "status" or "data" key, or text that is not a JSON object, throws JSONException, which
        // is only printed and leaves the views as they were.
        String jsonData = AppConfig.getSavedString(this, "exit_json");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject parentObj = new JSONObject(jsonData);

                // When status is false nothing changes, not even the links.
                if (parentObj.getBoolean("status")) {

                    // The links override AppConfig only when non-empty, so a blank value keeps the
                    // earlier link.
                    if (parentObj.optString("ac_link") != null && !TextUtils.isEmpty(parentObj.optString("ac_link"))) {
                        AppConfig.acLink = (parentObj.optString("ac_link"));
                    }
                    if (parentObj.optString("privacy_link") != null && !TextUtils.isEmpty(parentObj.optString("privacy_link"))) {
                        AppConfig.privacyLink = (parentObj.optString("privacy_link"));
                    }


                    JSONArray jsonArray = parentObj.getJSONArray("data");
                    // An empty "data" array still goes through showAppList, which hides the grid
                    // and reveals the exit panel. In that case appItems keeps its previous
                    // content.
                    if (jsonArray.length() != 0) {
                        AppConfig.exitAppList = appParser.parseApps(jsonArray);
                        appItems = AppConfig.exitAppList;
                        showAppList(AppConfig.exitAppList);
                        noInternetLayout.setVisibility(View.GONE);

                    } else {
                        AppConfig.exitAppList = new ArrayList<>();
                        showAppList(AppConfig.exitAppList);
                        noInternetLayout.setVisibility(View.VISIBLE);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {

            // With no saved config at all, the screen goes straight to the exit panel.
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(I_ExitActivity.this, R.anim.i_exit_bottom_to_left));
            findViewById(R.id.exit_space).setVisibility(View.VISIBLE);
        }
    }

    public void refreshData() {
        // Called by the network receiver on each connectivity broadcast and by the refresh button.
        if (AppConfig.isNetworkAvailable(this)) {
            // Shows the last known list right away, then requests a fresh one whose result arrives
            // in onAppsLoaded.
            if (AppConfig.exitAppList.size() > 0) {
                showAppList(AppConfig.exitAppList);
                noInternetLayout.setVisibility(View.GONE);
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
            loadNativeAd(true);
        } else {
            loadJsonConfig();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appsList, boolean exitList) {
        // Only exit-list results are used, and start-list results are dropped. A null list is
        // replaced by an empty one, which showAppList turns into the no-internet state.
        if (exitList) {
            if (appsList != null) {
                AppConfig.exitAppList = appsList;
                noInternetLayout.setVisibility(View.GONE);
            } else {
                AppConfig.exitAppList = new ArrayList<>();
                noInternetLayout.setVisibility(View.VISIBLE);
            }
            // appItems follows the new list so that a later rate dialog or download click reads
            // it.
            appItems = AppConfig.exitAppList;
            showAppList(appItems);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen. It only reveals the exit panel,
        // once per rate-dialog close, and only if the panel is hidden.
        if (exitPromptShown) {
            exitPromptShown = false;
            if (exitDialog.getVisibility() == View.GONE) {
                exitDialog.setVisibility(View.VISIBLE);
                exitDialog.setAnimation(AnimationUtils.loadAnimation(I_ExitActivity.this, R.anim.i_exit_bottom_to_left));
                findViewById(R.id.exit_space).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.exit_more:
                if (AppConfig.isNetworkAvailable(this)) {
                    openAcLink();
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_exit:
                if (exitDialog.getVisibility() == View.GONE) {
                    exitDialog.setVisibility(View.VISIBLE);
                    exitDialog.setAnimation(AnimationUtils.loadAnimation(I_ExitActivity.this, R.anim.i_exit_bottom_to_left));
                    findViewById(R.id.exit_space).setVisibility(View.VISIBLE);


                }
                break;
            case R.id.iv_refresh:
                // Refresh works only online; refreshData then shows the cached list and requests a
                // new one.
                if (AppConfig.isNetworkAvailable(this)) {
                    refreshData();
                } else {
                    Toast.makeText(this, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
                }
                break;
            // There is no break here: confirming exit starts the thank-you screen and then falls
            // into exit_no, which finishes this activity.
            case R.id.exit_yes:
                startActivity(new Intent(this, I_ThankyouActivity.class));
            case R.id.exit_no:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Title removal must come before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_exit);

        findViewById(R.id.tv_exit).startAnimation(AnimationUtils.loadAnimation(this, R.anim.i_toptext));

        // Both steps run before onResume registers the receiver, because refreshData uses
        // appParser and the views.
        appParser = new AppListLoader();
        initViews();


        // Dialog show time delay
        Handler mHandler = new Handler();
        // The rate dialog is built one second later from whatever appItems holds then; later list
        // updates do not change its title or icon.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateDialog();

            }
        }, 1000);
    }


    /**
     * A new receiver is created on each resume and unregistered on each pause, so one receiver is
     * active while the screen is in front.
     */
    private I_NetworkChangeReceiver networkReceiver;
    @Override
    protected void onPause() {
        super.onPause();
        // This call pairs with the registration in onResume.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver keeps this activity as its context and calls refreshData on each
        // connectivity broadcast.
        networkReceiver = new I_NetworkChangeReceiver(I_ExitActivity.this);
        registerReceiver(networkReceiver, intentFilter);
    }

}
