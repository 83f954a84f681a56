package tracking;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import config.AppConfig;

/**
 * Reports this install, by app name, to the list service off the main thread. The caller makes
 * sure it runs once per install.
 */
public class InstallTrackingTask extends AsyncTask<String, Void, Void> {

    public InstallTrackingTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... appName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.installUrl + URLEncoder.encode(appName[0], "UTF-8")).openConnection();
            connection.setConnectTimeout(10000);
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {
        }
        return null;
    }
}
