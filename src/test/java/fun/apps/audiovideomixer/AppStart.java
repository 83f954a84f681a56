/*
 * Drives the app in Robolectric from the launcher splash to the first splash screen, which lists
 * apps fetched from the local list service, and saves a PNG of each screen it reaches. start()
 * sets up the host, builds the splash, advances the main looper's clock, opens whatever activity
 * the splash started, then waits until the list has rows. show() draws the window's decor view
 * into a bitmap and writes it under target/screens, named after the activity class.
 */
package fun.apps.audiovideomixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import fun.apps.audiovideomixer.SplashExit.activities.I_SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric, its host here, from the launcher screen until the
 * first splash lists the apps from the list service, and leaves a PNG of each screen under
 * target/screens/. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come first: it points AppConfig at the local list service and registers the
        // providers and permissions the screens rely on.
        AppHost.start();
        Activity splash = Robolectric.buildActivity(I_SplashScreen.class).setup().get();
        show(splash);
        // Advances the main looper's clock by 4 s so that work posted with a delay up to then
        // runs; next() then expects the splash to have started another activity, and its intent
        // would otherwise be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity firstSplash = AppHost.next(splash);
        RecyclerView apps = firstSplash.findViewById(R.id.rvApplist);
        // The list comes over HTTP on a worker thread, so the looper is spun until the adapter is
        // set and at least one row is laid out; a capture taken earlier would show an empty list.
        AppHost.idleUntil(() -> apps.getAdapter() != null && apps.getChildCount() > 0);
        show(firstSplash);
        // getChildCount counts only attached rows, so rows scrolled off screen are not printed.
        for (int i = 0; i < apps.getChildCount(); i++) {
            System.out.println("  lists: " + ((TextView) apps.getChildAt(i).findViewById(R.id.txtName)).getText());
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("In front: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file name is the activity's simple class name, so a rerun overwrites that screen's
        // previous capture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
