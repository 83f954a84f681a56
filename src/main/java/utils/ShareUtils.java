/*
 * Each named-app method builds the same ACTION_SEND intent and pins it to one package. shareMore
 * wraps that intent in a system chooser instead. The uri comes from the FileProvider whose
 * authority is the package name plus ".provider", so the manifest's provider has to declare that
 * authority.
 */
package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sends a saved file to another app through the app's FileProvider.
 */
public class ShareUtils {

    public static void shareFacebook(Activity activity, String path, String type) {
        share(activity, path, type, "com.facebook.katana", "Facebook");
    }

    public static void shareWhatsapp(Activity activity, String path, String type) {
        share(activity, path, type, "com.whatsapp", "WhatsApp");
    }

    public static void shareTwitter(Activity activity, String path, String type) {
        share(activity, path, type, "com.twitter.android", "Twitter");
    }

    public static void shareInstagram(Activity activity, String path, String type) {
        share(activity, path, type, "com.instagram.android", "Instagram");
    }

    /**
     * There is no catch here, unlike share(), because the chooser lets the user pick any app that
     * accepts the type.
     */
    public static void shareMore(Activity activity, String path, String type) {
        activity.startActivity(Intent.createChooser(sendIntent(activity, path, type), "Share via"));
    }

    /**
     * setPackage limits delivery to one app. When that app is missing, startActivity throws
     * ActivityNotFoundException, which becomes a "not installed" toast.
     */
    private static void share(Activity activity, String path, String type, String packageName, String appName) {
        Intent intent = sendIntent(activity, path, type);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, appName + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private static Intent sendIntent(Activity activity, String path, String type) {
        // getUriForFile throws IllegalArgumentException when the path lies outside the directories
        // the provider is configured to serve.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content uri, which it could not otherwise
        // access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
