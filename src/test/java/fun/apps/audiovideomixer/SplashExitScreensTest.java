/*
 * Covers the splash, first and second splash, exit and thank-you screens, using the app list
 * server that AppHost.start returns. It checks which screen each button, timer or back press
 * opens, how the start and exit lists are fetched, stored and shown when offline, and that the
 * install is reported once. setUp turns the network on and clears the shared AppConfig lists and
 * links, so each test sees them filled only by its own fetches. Fetches run as AsyncTasks, and
 * settle waits for a no-op task queued behind them, so every earlier fetch has called back before
 * the next assertion or the end of the test.
 */
package fun.apps.audiovideomixer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_MainActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_ExitActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_FirstSplashActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_MyCreationActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_SecondSplashActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_SplashScreen;
import fun.apps.audiovideomixer.SplashExit.activities.I_ThankyouActivity;
import listservice.AppListServer;
import model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashExitScreensTest {
    /**
     * These are the names expected on the start screens, in row order, after a successful fetch;
     * EXIT is the same for the exit screen.
     */
    private static final List<String> START = Arrays.asList("Photo Collage Maker", "Video Slideshow Maker", "Ringtone Cutter");
    private static final List<String> EXIT = Arrays.asList("Voice Recorder", "Photo Blur Editor", "Music Player Lite");
    /**
     * AppConfig.acLink must hold this value after a successful fetch or a restore from storage,
     * and the exit screen's More button must open it.
     */
    private static final String AC_LINK = "https://play.google.com/store/apps/developer?id=Example+Apps";
    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so tests can read the install reports it received.
        server = AppHost.start();
        AppHost.setOnline(true);
        // The AppConfig fields are static and outlive a single test, so they are reset here to
        // keep one test's fetch from leaking into the next.
        AppConfig.primaryApps = new ArrayList<>();
        AppConfig.exitAppList = new ArrayList<>();
        AppConfig.acLink = "";
        AppConfig.privacyLink = "";
    }

    private static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static List<String> names(Activity screen) {
        // Reads the rows the RecyclerView has laid out, which is the list as shown on screen, not
        // the adapter's data.
        RecyclerView list = screen.findViewById(R.id.rvApplist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Waits until every list fetch queued so far (AsyncTask runs them in order) has called back. */
    private static void settle() throws InterruptedException {
        // onPostExecute sets the flag on the main thread, so idleUntil must keep running the
        // looper until it flips.
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        AppHost.idleUntil(() -> done[0]);
    }

    @Test
    public void splashOpensFirstSplashAfterFourSeconds() throws Exception {
        // Nothing is started after three seconds; after the fourth second the splash finishes and
        // opens the first splash. The settle at the end drains any fetch before the test returns.
        I_SplashScreen splash = launch(I_SplashScreen.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertTrue(AppHost.next(splash) instanceof I_FirstSplashActivity);
        settle();
    }

    @Test
    public void firstSplashListsStartAppsRefreshesAndGetsStarted() throws Exception {
        I_FirstSplashActivity first = launch(I_FirstSplashActivity.class);
        // One launch fetch fills the start rows and, once settled, the shared link, the privacy
        // link and an exit list of three entries.
        AppHost.idleUntil(() -> names(first).equals(START));
        settle();
        assertEquals(AC_LINK, AppConfig.acLink);
        assertEquals("https://example.com/privacy", AppConfig.privacyLink);
        assertEquals(3, AppConfig.exitAppList.size());

        // Clearing both the data and the adapter makes sure the rows that come back were produced
        // by the refresh, not by the earlier fetch.
        AppConfig.primaryApps = new ArrayList<>();
        ((RecyclerView) first.findViewById(R.id.rvApplist)).setAdapter(null);
        click(first, R.id.iv_refresh);
        AppHost.idleUntil(() -> names(first).equals(START));
        settle();

        // When offline, refresh only shows a toast.
        AppHost.setOnline(false);
        click(first, R.id.iv_refresh);
        assertEquals("No Internet Connection Found", ShadowToast.getTextOfLatestToast());

        click(first, R.id.ll_getstart);
        assertTrue(first.isFinishing());
        assertTrue(AppHost.next(first) instanceof I_SecondSplashActivity);
    }

    @Test
    public void firstSplashOfflineShowsListStoredByEarlierFetch() throws Exception {
        // Offline with nothing stored, the list never gets an adapter and the screen stays open.
        AppHost.setOnline(false);
        I_FirstSplashActivity bare = launch(I_FirstSplashActivity.class);
        assertNull(((RecyclerView) bare.findViewById(R.id.rvApplist)).getAdapter());
        assertFalse(bare.isFinishing());

        // An online launch stores the start and exit responses under splash_json and exit_json.
        // The later offline launch rebuilds both the rows and acLink from the stored values, which
        // is why acLink is cleared first.
        AppHost.setOnline(true);
        launch(I_FirstSplashActivity.class);
        settle();
        assertTrue(AppConfig.getSavedString(bare, "splash_json").contains("Ringtone Cutter"));
        assertTrue(AppConfig.getSavedString(bare, "exit_json").contains("Voice Recorder"));

        AppHost.setOnline(false);
        AppConfig.acLink = "";
        I_FirstSplashActivity offline = launch(I_FirstSplashActivity.class);
        AppHost.idleUntil(() -> names(offline).equals(START));
        assertEquals(AC_LINK, AppConfig.acLink);
    }

    @Test
    public void installIsReportedOnceNotOnRefreshOrResume() throws Exception {
        // The count is taken relative to its starting size, because the server may already hold
        // reports from earlier tests. Exactly one report is added, and it carries the app name.
        int before = server.installs().size();
        ActivityController<I_FirstSplashActivity> first = Robolectric.buildActivity(I_FirstSplashActivity.class).setup();
        settle();
        assertEquals(before + 1, server.installs().size());
        assertEquals(first.get().getString(R.string.app_name), server.installs().get(before));

        // Refreshing, pausing and resuming, and launching a second screen add no further report.
        click(first.get(), R.id.iv_refresh);
        first.pause().resume();
        launch(I_FirstSplashActivity.class);
        settle();
        assertEquals(before + 1, server.installs().size());
    }

    @Test
    public void refusedStoragePermissionClosesFirstSplash() throws Exception {
        // Both storage permissions are denied, so the screen must ask with request code 111. The
        // denial is then passed back by hand, and the screen must finish with a toast.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        I_FirstSplashActivity first = launch(I_FirstSplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(first.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage"));
        settle();
    }

    @Test
    public void fetchWithoutListShowsNoInternetAndStoresNothing() throws Exception {
        String startUrl = AppConfig.startAppsUrl;
        String exitUrl = AppConfig.exitAppsUrl;
        // The response holds a start list and an exit list, each with status false but with data
        // and a link, so the test can show that such a response is ignored.
        File json = new File("target/status-false.json");
        String falseList = "{\"status\":false,\"ac_link\":\"https://other\",\"data\":[{\"name\":\"N\",\"link\":\"https://l?id=n\"}]}";
        Files.write(json.toPath(), ("{\"start\":" + falseList + ",\"exit\":" + falseList + "}").getBytes("UTF-8"));
        AppListServer statusFalse = AppListServer.start(0, json);
        // Binding port 0 obtains a free port, and closing the socket leaves nothing listening
        // there, so a fetch to it fails to connect.
        int unused;
        try (ServerSocket socket = new ServerSocket(0)) {
            unused = socket.getLocalPort();
        }
        try {
            // Both bad sources are tried in turn: a refused connection, then lists with status
            // false. In either case the old lists must be cleared, both screens must show the
            // no-internet view with the exit panel visible, nothing must be stored and acLink must
            // stay empty.
            for (int port : new int[]{unused, statusFalse.port()}) {
                AppConfig.startAppsUrl = "http://127.0.0.1:" + port + "/start";
                AppConfig.exitAppsUrl = "http://127.0.0.1:" + port + "/exit";
                // The lists are seeded with one entry so the test can see them emptied.
                AppConfig.primaryApps = new ArrayList<>(Arrays.asList(new AppInfo("Old", "", "https://l?id=old")));
                AppConfig.exitAppList = new ArrayList<>(AppConfig.primaryApps);
                I_FirstSplashActivity first = launch(I_FirstSplashActivity.class);
                I_ExitActivity exit = launch(I_ExitActivity.class);
                settle();
                assertTrue(AppConfig.primaryApps.isEmpty());
                assertTrue(AppConfig.exitAppList.isEmpty());
                assertEquals(View.GONE, visibility(first, R.id.rvApplist));
                assertEquals(View.VISIBLE, visibility(first, R.id.no_internet));
                assertEquals(View.VISIBLE, visibility(exit, R.id.no_internet));
                assertEquals(View.VISIBLE, visibility(exit, R.id.exit_dialog));
                assertEquals("", AppConfig.getSavedString(exit, "splash_json"));
                assertEquals("", AppConfig.getSavedString(exit, "exit_json"));
                assertEquals("", AppConfig.acLink);
            }
        } finally {
            // The URLs are static, so they are restored, and the extra server stopped, even when
            // an assertion fails.
            AppConfig.startAppsUrl = startUrl;
            AppConfig.exitAppsUrl = exitUrl;
            statusFalse.stop();
        }
    }

    @Test
    public void secondSplashOpensStartMyCreationPrivacyAndExit() throws Exception {
        AppConfig.privacyLink = "https://example.com/privacy";
        // Offline, the second splash hides the list and shows the no-internet view.
        AppHost.setOnline(false);
        I_SecondSplashActivity second = launch(I_SecondSplashActivity.class);
        assertEquals(View.GONE, visibility(second, R.id.rvApplist));
        assertEquals(View.VISIBLE, visibility(second, R.id.no_internet));

        // Privacy opens the link in a VIEW intent; Start opens the main screen, My Creation opens
        // the creation screen, and Back opens the exit screen.
        click(second, R.id.ll_privacy);
        Intent privacy = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AppConfig.privacyLink, privacy.getDataString());

        click(second, R.id.ll_start);
        assertTrue(AppHost.next(second) instanceof i_acc_MainActivity);
        click(second, R.id.ll_mycreation);
        assertTrue(AppHost.next(second) instanceof I_MyCreationActivity);
        second.onBackPressed();
        assertTrue(AppHost.next(second) instanceof I_ExitActivity);
        settle();
    }

    @Test
    public void networkBroadcastRefreshesResumedScreens() throws Exception {
        // All three screens start offline and empty. A single connectivity broadcast after going
        // online must make each resumed screen fetch and fill its list, and the second splash must
        // then hide its no-internet view.
        AppHost.setOnline(false);
        ActivityController<I_FirstSplashActivity> first = Robolectric.buildActivity(I_FirstSplashActivity.class).setup();
        ActivityController<I_ExitActivity> exit = Robolectric.buildActivity(I_ExitActivity.class).setup();
        I_SecondSplashActivity second = launch(I_SecondSplashActivity.class);
        assertTrue(names(first.get()).isEmpty());
        assertTrue(names(exit.get()).isEmpty());
        assertEquals(View.VISIBLE, visibility(second, R.id.no_internet));

        AppHost.setOnline(true);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idleUntil(() -> names(first.get()).equals(START) && names(exit.get()).equals(EXIT) && names(second).equals(START));
        settle();
        assertEquals(View.GONE, visibility(second, R.id.no_internet));
    }

    @Test
    public void exitScreenListsRatesAndLeaves() throws Exception {
        // A package registered with only its names set is enough for the package manager to report
        // it as installed.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.example.recorder";
        recorder.applicationInfo = new ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        shadowOf(AppHost.app().getPackageManager()).installPackage(recorder);

        I_ExitActivity exit = launch(I_ExitActivity.class);
        AppHost.idleUntil(() -> names(exit).equals(EXIT));
        settle();
        // The rate dialog appears after one more second of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The first exit app is installed, so the dialog offers the second.
        assertEquals("Photo Blur Editor", ((TextView) rate.findViewById(R.id.dialog_ad_title)).getText().toString());
        rate.findViewById(R.id.download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.blur", shadowOf(exit).getNextStartedActivity().getDataString());

        // While the rate dialog has not been dismissed, Back hides the exit panel and Rate_Dialog
        // stays false. Dismissing the dialog sets the flag to true, and after that Back shows the
        // panel.
        exit.onBackPressed();
        assertEquals(View.GONE, visibility(exit, R.id.exit_dialog));
        assertFalse(AppConfig.getSavedBoolean(exit, "Rate_Dialog"));
        rate.findViewById(R.id.dialog_dismiss).performClick();
        assertFalse(rate.isShowing());
        assertTrue(AppConfig.getSavedBoolean(exit, "Rate_Dialog"));
        exit.onBackPressed();
        assertEquals(View.VISIBLE, visibility(exit, R.id.exit_dialog));

        // More opens acLink; Yes finishes the screen and opens the thank-you screen.
        click(exit, R.id.exit_more);
        Intent more = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(AC_LINK, more.getDataString());
        click(exit, R.id.exit_yes);
        assertTrue(exit.isFinishing());
        assertTrue(AppHost.next(exit) instanceof I_ThankyouActivity);
    }

    @Test
    public void exitScreenOfflineShowsStoredListOrExitPanel() throws Exception {
        // Offline with nothing stored, the exit panel shows at once, and No finishes the screen
        // without starting anything.
        AppHost.setOnline(false);
        I_ExitActivity bare = launch(I_ExitActivity.class);
        assertNull(((RecyclerView) bare.findViewById(R.id.rvApplist)).getAdapter());
        assertEquals(View.VISIBLE, visibility(bare, R.id.exit_dialog));
        click(bare, R.id.exit_no);
        assertTrue(bare.isFinishing());
        assertNull(shadowOf(bare).getNextStartedActivity());

        // An online launch stores exit_json. The in-memory list is then cleared so that the
        // offline launch has to read the store.
        AppHost.setOnline(true);
        launch(I_ExitActivity.class);
        settle();
        AppConfig.exitAppList = new ArrayList<>();
        AppHost.setOnline(false);
        // the stored links name no package
        AppConfig.saveString(bare, "exit_json", AppConfig.getSavedString(bare, "exit_json").replace("details?id=", ""));
        I_ExitActivity offline = launch(I_ExitActivity.class);
        // Rows come from the edited store, and with rows present the exit panel stays hidden. No
        // exit app is installed in this test, so the dialog offers the first entry, and its link
        // comes out as the edited stored link.
        AppHost.idleUntil(() -> names(offline).equals(EXIT));
        assertEquals(View.GONE, visibility(offline, R.id.exit_dialog));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        assertEquals("https://play.google.com/store/apps/com.example.recorder", shadowOf(offline).getNextStartedActivity().getDataString());
    }

    @Test
    public void thankYouRatesReturnsOrQuits() throws Exception {
        I_ThankyouActivity thanks = launch(I_ThankyouActivity.class);
        // Both rate buttons must open this app's store page through the market scheme.
        for (int id : new int[]{R.id.ty_rate, R.id.ty_rate2}) {
            click(thanks, id);
            Intent rate = shadowOf(thanks).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=" + thanks.getPackageName(), rate.getDataString());
        }
        // Back does not finish the thank-you screen. No finishes it and returns to the first
        // splash, while Yes finishes it without starting anything.
        thanks.onBackPressed();
        assertFalse(thanks.isFinishing());
        click(thanks, R.id.ty_no);
        assertTrue(thanks.isFinishing());
        assertTrue(AppHost.next(thanks) instanceof I_FirstSplashActivity);
        settle();

        I_ThankyouActivity quit = launch(I_ThankyouActivity.class);
        click(quit, R.id.ty_yes);
        assertTrue(quit.isFinishing());
        assertNull(shadowOf(quit).getNextStartedActivity());
    }
}
