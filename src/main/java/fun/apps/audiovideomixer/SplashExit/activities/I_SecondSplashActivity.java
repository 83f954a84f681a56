/*
 * Builds the grid and handles the screen's clicks. While the screen is resumed, a connectivity
 * receiver is registered, and it is unregistered in onPause. The list shown comes from the static
 * AppConfig.primaryApps. onNetworkChanged starts a load through AppListLoader when that list is
 * empty and the device is online, and onAppsLoaded stores the result there before showAppList
 * redraws. Back, start, My Creation and privacy each open another screen.
 */
package fun.apps.audiovideomixer.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.creation.ImageListAdapter;
import config.AppConfig;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.R;
import fun.apps.audiovideomixer.SplashExit.Receiver.I_NetworkChangeReceiver;
import loader.AppListLoader;
import model.AppInfo;
import util.StringUtils;

/**
 * Second start screen: start, My Creation and privacy controls over the grid of promoted apps
 * that the first splash loaded. Back opens the exit screen.
 */
public class I_SecondSplashActivity extends AppCompatActivity implements AppListLoader.AppDataCallback, View.OnClickListener {
    private RecyclerView appList;
    private LinearLayout noInternetLayout;
    private I_NetworkChangeReceiver networkReceiver;

    /**
     * Loads the start list when the network is there and the list is empty, as the first splash
     * does, and shows what is held meanwhile.
     */
    public void onNetworkChanged() {
        if (AppConfig.primaryApps.isEmpty() && AppConfig.isNetworkAvailable(this)) {
            new AppListLoader().loadApps(this, StringUtils.getValue(AppConfig.startAppsUrl), false);
        }
        // Shows the held list at once. A load started above redraws again when it reports back
        // through onAppsLoaded.
        showAppList();
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps, boolean exitList) {
        // A null result leaves the held list in place. The exitList flag is not read here.
        if (apps != null) {
            AppConfig.primaryApps = apps;
        }
        showAppList();
    }

    /**
     * Shows AppConfig.primaryApps, or the no-internet view while that list is empty.
     */
    private void showAppList() {
        if (AppConfig.primaryApps.size() > 0) {
            appList.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            // A new adapter is made on every call, so each network change or load rebinds the
            // whole grid.
            appList.setAdapter(new ImageListAdapter(this, R.layout.i_applist_item, AppConfig.primaryApps));
        } else {
            appList.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this screen is not finished and stays beneath the exit screen.
        startActivity(new Intent(this, I_ExitActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start:
                startActivity(new Intent(this, i_acc_MainActivity.class));
                break;
            case R.id.ll_mycreation:
                startActivity(new Intent(this, I_MyCreationActivity.class));
                break;
            case R.id.ll_privacy:
                try {
                    // When no installed app can open the link, startActivity throws, and a toast
                    // is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyLink)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.i_activity_second_splash);
        noInternetLayout = findViewById(R.id.no_internet);
        appList = findViewById(R.id.rvApplist);
        // Three columns, scrolling vertically.
        appList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Each resume creates a new receiver, and that
        // one is the receiver unregistered here.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new I_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
