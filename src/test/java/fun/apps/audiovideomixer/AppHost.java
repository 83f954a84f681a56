package fun.apps.audiovideomixer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import listservice.AppListServer;
import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host set-up the start and the tests share: the app-list service on a free port of this
 * machine, with AppConfig's addresses pointed at it, the
 * MediaStore stand-in, storage permissions granted as a user would, the sticky connectivity
 * broadcast a device holds, and media made with Debian's ffmpeg.
 */
public final class AppHost {
    private static final File MEDIA_CACHE = new File("target/test-media");
    private static AppListServer listService;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the list service once per run, and sets up this test's device. */
    public static AppListServer start() throws Exception {
        if (listService == null) {
            listService = AppListServer.start(0, new File("stubs/listservice/sample-apps.json"));
        }
        String address = "http://localhost:" + listService.port() + "/";
        AppConfig.startAppsUrl = address + "start";
        AppConfig.exitAppsUrl = address + "exit";
        AppConfig.installUrl = address + "install?app=";
        // FileProvider caches its roots statically; this test's external storage is a new folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A device creates the manifest's lifecycle-process provider as the process starts. Each
        // test is a new process, so the process lifecycle counts its activities from none again.
        Object process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        ProviderInfo lifecycle = app().getPackageManager().resolveContentProvider(app().getPackageName() + ".lifecycle-process", 0);
        Robolectric.setupContentProvider(Class.forName(lifecycle.name).asSubclass(ContentProvider.class), lifecycle.authority);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return listService;
    }

    /** A video of testsrc with a 440 Hz tone, copied to relativePath under external storage. */
    public static File video(String relativePath, int seconds) throws Exception {
        return media(relativePath, "-f lavfi -i testsrc=duration=" + seconds + ":size=320x240:rate=25 -f lavfi -i sine=frequency=440:duration=" + seconds + " -c:v mpeg4 -c:a aac -shortest");
    }

    /** A song of a 880 Hz tone, copied to relativePath under external storage. */
    public static File song(String relativePath, int seconds) throws Exception {
        return media(relativePath, "-f lavfi -i sine=frequency=880:duration=" + seconds);
    }

    private static File media(String relativePath, String ffmpegArgs) throws Exception {
        File cached = new File(MEDIA_CACHE, (ffmpegArgs + relativePath.substring(relativePath.lastIndexOf('.'))).replaceAll("[^A-Za-z0-9.]", "_"));
        if (!cached.exists()) {
            MEDIA_CACHE.mkdirs();
            String command = "ffmpeg -y -v error " + ffmpegArgs + " " + cached.getAbsolutePath();
            if (new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor() != 0) {
                throw new IOException("ffmpeg failed: " + command);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Files.copy(cached.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        registerDuration(file);
        return file;
    }

    /**
     * Tells Robolectric's MediaPlayer and MediaMetadataRetriever the file's real duration under
     * each name the app opens it by: its path, its file uri and its MediaStore uri.
     */
    public static void registerDuration(File file) {
        long duration = MediaStoreProvider.durationMs(file);
        String path = file.getAbsolutePath();
        Uri collection = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = app().getContentResolver().query(collection, new String[]{"_id"}, "_data = ?", new String[]{path}, null);
        cursor.moveToFirst();
        String[] names = {path, Uri.fromFile(file).toString(), collection + "/" + cursor.getLong(0)};
        cursor.close();
        for (String name : names) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(name), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
    }

    /** Switches the device's network on or off, as the app's connectivity checks see it. */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Opens the screen that activity started last, as the system would, and returns it. */
    public static Activity next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** What ffprobe prints for file with args, e.g. "-show_entries", "stream=codec_type". */
    public static String probe(File file, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffprobe", "-v", "error", "-of", "csv=p=0"));
        command.addAll(List.of(args));
        command.add(file.getPath());
        Process process = new ProcessBuilder(command).redirectInput(new File("/dev/null")).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /** The file's length in seconds, as ffprobe reads it. */
    public static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "-show_entries", "format=duration"));
    }

    /** Runs the main looper until condition holds, while worker threads (ffmpeg, HTTP) work. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
