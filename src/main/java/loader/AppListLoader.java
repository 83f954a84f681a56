/*
 * loadApps runs fetch, the JSON parse, the status check, the save, the link updates and parseApps
 * in that order on a background thread. The result is handed to the callback from onPostExecute.
 * The callback object must also be a Context, because its application context is needed for the
 * save.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import config.AppConfig;
import model.AppInfo;

/**
 * Fetches a promoted-app list from the list service off the main thread. The answer is stored
 * as "splash_json" or "exit_json" for the offline paths, its links go to AppConfig, and the
 * parsed list (null when the fetch or the parse fails) goes back on the main thread.
 */
public class AppListLoader {

    public interface AppDataCallback {
        void onAppsLoaded(ArrayList<AppInfo> apps, boolean exitList);
    }

    public void loadApps(final AppDataCallback callback, final String url, final boolean exitList) {
        // The cast throws ClassCastException when the callback is not a Context. Only the
        // application context is kept for use on the worker thread.
        final Context context = ((Context) callback).getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
            @Override
            protected ArrayList<AppInfo> doInBackground(Void... voids) {
                try {
                    String json = fetch(url);
                    JSONObject answer = new JSONObject(json);
                    // A missing or false "status" returns null before anything is saved, so the
                    // stored copy stays the last answer that passed this check.
                    if (!answer.optBoolean("status")) {
                        return null;
                    }
                    // The raw answer is stored before "data" is parsed, so an answer with a true
                    // status but bad entries is still saved while the callback receives null.
                    AppConfig.saveString(context, exitList ? "exit_json" : "splash_json", json);
                    // optString gives an empty string for a missing key, so each link changes only
                    // when the answer carries a non-empty value.
                    if (!answer.optString("ac_link").isEmpty()) {
                        AppConfig.acLink = answer.optString("ac_link");
                    }
                    if (!answer.optString("privacy_link").isEmpty()) {
                        AppConfig.privacyLink = answer.optString("privacy_link");
                    }
                    return parseApps(answer.getJSONArray("data"));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo> apps) {
                callback.onAppsLoaded(apps, exitList);
            }
        }.execute();
    }

    /**
     * "name" and "link" are required, and getString throws JSONException when either is missing. A
     * missing "icon" becomes an empty string. A single bad entry fails the whole list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray data) throws JSONException {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject app = data.getJSONObject(i);
            apps.add(new AppInfo(app.getString("name"), app.optString("icon"), app.getString("link")));
        }
        return apps;
    }

    /**
     * Connect and read each wait up to 10 seconds. The body is copied in 4096-byte chunks and
     * decoded as UTF-8 in one piece. For an error status, getInputStream throws, and loadApps
     * turns that into null.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
