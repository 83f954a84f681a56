/*
 * Keeps app-wide state in static fields and wraps one SharedPreferences file. Screens read and
 * replace the URL, link and list fields directly, and settings go through the get and save pairs,
 * which all reach the same private "app_config" file.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppInfo;

/**
 * Addresses of the app-list service, the links and lists it last sent, and the stored settings.
 */
public class AppConfig {
    public static String startAppsUrl = "http://localhost:8089/start";
    public static String exitAppsUrl = "http://localhost:8089/exit";
    public static String installUrl = "http://localhost:8089/install?app=";
    public static String acLink = "";
    public static String privacyLink = "";
    public static ArrayList<AppInfo> primaryApps = new ArrayList<>();
    public static ArrayList<AppInfo> exitAppList = new ArrayList<>();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * False when there is no active network, since getActiveNetworkInfo then returns null, or when
     * that network is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getSavedString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background.
     */
    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as false, just as a missing string reads as an empty string.
     */
    public static boolean getSavedBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
