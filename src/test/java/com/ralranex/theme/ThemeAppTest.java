/*
 * Robolectric tests that drive ThemePreviewActivity against a local server process on port 8090,
 * which serves the files open writes into target/data. open rewrites the check answer and the
 * switch file, restarts that server, wires a real DownloadService in as the bound service, builds
 * the activity and waits for its loading layout to hide; each test calls it first and close tears
 * the activity down after. Helpers click past the launch guard, pop the next started activity or
 * service intent, run commands straight on the service and read the shadow log.
 */
package com.ralranex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralranex.common.HashUtils;
import com.ralranex.download.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class ThemeAppTest {
    static final String PKG = "theme.glacier.landscape.meizu.galaxy.nokia.honor.nex.findx.android.apple.iphone.ios.launcher.wallpaper";
    static final String LITE = "com.phone.launcher.lite";
    static final String LAUNCHER_3D = "com.phone.launcher.android";
    /**
     * Served from target/data, where open writes APK under this file name.
     */
    static final String URL = "http://localhost:8090/" + PKG + ".apk";
    /**
     * Three million bytes, refilled in open from the fixed seed 7, so each run serves the same
     * content and md5.
     */
    static final byte[] APK = new byte[3_000_000];
    static Process server;
    Application app = RuntimeEnvironment.getApplication();
    static ActivityController<ThemePreviewActivity> controller;
    static ThemePreviewActivity activity;
    static ServiceController<DownloadService> service;

    // With from null the stand-in is down
    void open(String from, String to, boolean quitBanner) throws Exception {
        new File("target/data").mkdirs();
        String check = new String(Files.readAllBytes(Paths.get("stubs/server/data/" + PKG + ".check.json")));
        // from is swapped for to in the sample answer, e.g. "code":100 for "code":101; + "" turns
        // null into "null", so open(null, null, …) leaves the text as it is.
        Files.write(Paths.get("target/data/" + PKG + ".check.json"), check.replace(from + "", to + "").getBytes());
        Files.write(Paths.get("target/data/com.ralranex.theme.switch.json"), ("{\"quit_banner\":" + quitBanner + "}").getBytes());
        new Random(7).nextBytes(APK);
        Files.write(Paths.get("target/data/" + PKG + ".apk"), APK);
        // The previous server is stopped and awaited so port 8090 is free again.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
        if (from != null) {
            server = new ProcessBuilder("java", "stubs/server/ConfigServer.java", "8090", "target/data")
                    .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            waitFor(() -> new File("target/server.log").length() > 0);
        }
        // A device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9a0c1d3e4f67");
        // Created but not started; tests run its commands themselves through startCommand.
        service = Robolectric.buildService(DownloadService.class).create();
        // bindService from the app then yields this service's DownloadBinder, so its progress
        // messages reach the activity's handler.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(null));
        controller = Robolectric.buildActivity(ThemePreviewActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.loadingLayout.getVisibility() == 8);
        // Drops services started during setup, so getNextStartedService shows only what a test
        // itself causes.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 polls 10 ms apart, about 10 seconds, idling the main looper each time so
        // posted work and handler messages run; then asserts the condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void install(String packageName) {
        shadowOf(app.getPackageManager()).addPackage(packageName);
    }

    // Past the launch button's one-second guard
    Intent click(View view) {
        activity.lastLaunchClickTime = 0;
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    int action(View button) {
        click(button);
        return shadowOf(app).getNextStartedService().getIntExtra("action", 0);
    }

    static void command(int action, String md5) {
        // A full command, with URL, APK's size and the given md5, run directly by the service's
        // onStartCommand.
        service.withIntent(new Intent().putExtra("action", action).putExtra("md5", md5).putExtra("size", APK.length)
                .putExtra("url", URL)).startCommand(0, 1);
    }

    static int rows(int page) {
        return ((ViewGroup) ((ViewGroup) activity.previewViews.get(page)).getChildAt(0)).getChildCount();
    }

    static String log(String tag, int index) {
        return ShadowLog.getLogsForTag(tag).get(index).msg;
    }

    String applied() {
        // The first broadcast sent, as action, target package and extras, followed by whether the
        // activity is finishing.
        Intent apply = shadowOf(app).getBroadcastIntents().get(0);
        return apply.getAction() + " " + apply.getPackage() + " " + apply.getExtras() + " " + activity.isFinishing();
    }

    @Test
    public void opensThePreviewThatScrollsSendsTheSwitchParametersAndExitsOnBack() throws Exception {
        open("", "", false);
        assertEquals("3 pages, 2 and 4 rows: Install Install U Launcher Lite to apply this theme", activity.previewViews.size()
                + " pages, " + rows(0) + " and " + rows(1) + " rows: " + activity.launchButton.getText() + " " + activity.statusDescView.getText());
        String pages = "";
        // Released, touched, released, released
        for (int action : new int[] {1, 0, 1, 1}) {
            // Action 1 is ACTION_UP and 0 ACTION_DOWN; after each, two seconds pass on the main
            // looper.
            activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            pages += activity.viewPager.getCurrentItem();
        }
        // Each two seconds up advance a page, a touch holds it, and after the last of the 3 pages
        // it wraps to 0.
        assertEquals("1120", pages);
        assertEquals("market://details?id=com.phone.launcher.lite", click(activity.launchButton).getDataString());
        install(LITE);
        controller.pause().resume();
        assertEquals("Apply", activity.launchButton.getText());
        assertEquals("request YOUR_AD_ID", log("AdRequestFactory", 0));
        String requests = new String(Files.readAllBytes(Paths.get("target/server.log")));
        // The server log holds the requests: did is the MD5 of the Android ID set in open, and
        // chn=ofw is present.
        assertTrue(requests.contains("did=" + HashUtils.hash("5f2b9a0c1d3e4f67")) && requests.contains("chn=ofw&"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheServerDownTheBuiltInLaunchersServeAndTheBarFollowsThem() throws Exception {
        // No server: the app answers from its built-in launchers alone.
        open(null, null, false);
        assertEquals(0, activity.recommendAdapter.getCount());
        String url = click(activity.launchButton).getDataString();
        // The market URL carries further query text, with PKG URL-encoded between = and &.
        assertTrue(url.startsWith("market://details?id=com.phone.launcher.lite&") && url.contains("%3D" + PKG + "%26"));
        // Clicked again within a second without the reset, the guard lets nothing start.
        activity.launchButton.performClick();
        assertNull(started());
        assertEquals(url, click(activity.launchButton).getDataString());
        install(LITE);
        // The broadcasts alone update the button; clicking the status text only idles the looper
        // and starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LITE)));
        assertNull(click(activity.statusDescView));
        assertEquals("Apply", activity.launchButton.getText());
        shadowOf(app.getPackageManager()).removePackage(LITE);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + LITE)));
        assertNull(click(activity.statusDescView));
        assertEquals("Install", activity.launchButton.getText());
    }

    @Test
    public void aCheckAnswerWithCode100BringsItsLaunchersAndThemes() throws Exception {
        // The iOS launcher is built in but not on the server's list
        install("iphone.x.launcher.pro.stylish.iphonex.no_ad.iphone7.iphone8.ios11.ios10themes.wallpaper.iphone6s.iphone8plus.apple");
        open("", "", false);
        assertNull(click(activity.launchButton));
        assertEquals(5, activity.recommendGridView.getCount());
        // Cell 3 is built by the grid's adapter; clicking it opens that theme's market page.
        View cell = activity.recommendGridView.getAdapter().getView(3, null, activity.recommendGridView);
        assertEquals("market://details?id=com.ralranex.theme.aurora", click(cell).getDataString());
        install(LAUNCHER_3D);
        // Once LAUNCHER_3D is installed, the button starts it and broadcasts the theme to it.
        assertEquals(LAUNCHER_3D, click(activity.launchButton).getPackage());
        // The apply broadcast names PKG and the preview assets among its extras, and the activity
        // is finishing after sending it.
        assertEquals("cyou.cma.clauncher.theme.apply.active " + LAUNCHER_3D + " Bundle[{property=customize_theme.properties, "
                + "package=" + PKG + ", filename=320.amr, preview=[preview1.png, preview2.png]}] true", applied());
    }

    @Test
    public void applyWithAnyOtherCodeOffersTheBuiltInLaunchersInstalled() throws Exception {
        install(LITE);
        install(LAUNCHER_3D);
        open("\"code\":100", "\"code\":101", false);
        assertNull(click(activity.launchButton));
        // The launch button opens a list of the installed built-in launchers instead of starting
        // one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("U Launcher Lite", shadowOf(dialog).getItems()[0]);
        // Picking an entry starts that launcher, broadcasts the theme and closes the list.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(LITE, started().getPackage());
        assertTrue(applied().startsWith("cyou.cma.clauncher.theme.apply.active " + LITE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalledTheButtonsSteerTheServiceAndBackAsksForTheQuitAd()
            throws Exception {
        open("", "", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New icons", shadowOf(dialog).getMessage());
        // Cancel closes it and starts neither an activity nor the download.
        assertNull(click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        // The offer again, taken this time
        new ThemePreviewActivity.ThemeVersionReceiver(activity).onReceive(app, null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Robolectric only records startService, so the recorded intent is run on the test's
        // service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertEquals(0, activity.resumeButton.getVisibility());
        waitFor(() -> activity.downloadStatus == 4);
        assertEquals(100, activity.downloadProgressBar.getProgress());
        assertEquals(8, activity.resumeButton.getVisibility());
        // On success the activity starts the installer on PKG.apk in the external files dir.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(null), PKG + ".apk")), started().getData());
        // Handler messages are fed directly: status 2 at 40 percent shows the delete button, and
        // the resume button then sends action 2, a pause.
        activity.handler.handleMessage(activity.handler.obtainMessage(0, 2, 40));
        assertEquals(0, activity.deleteButton.getVisibility());
        assertEquals(2, action(activity.resumeButton));
        // Once paused, both the resume and launch buttons send 3, resume; delete sends 4.
        activity.handler.handleMessage(activity.handler.obtainMessage(0, 1, 40));
        assertEquals(3, action(activity.resumeButton));
        assertEquals(3, action(activity.launchButton));
        assertEquals(4, action(activity.deleteButton));
        waitFor(() -> ShadowLog.getLogsForTag("AdRequestFactory").size() == 1);
        // With quit_banner on, two back presses do not finish at once; the activity finishes only
        // later, and a second ad request is logged.
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        waitFor(activity::isFinishing);
        assertEquals("request YOUR_AD_ID", log("AdRequestFactory", 1));
    }

    @Test
    public void theServiceGoesOnFromTheBytesOnDiskDeletesWhileRunningAndFailsOnAWrongMd5() throws Exception {
        // On disk 1000 zeros: only the served bytes from there on give this md5
        new Random(7).nextBytes(APK);
        // The first 1000 bytes are zeroed to match the file on disk.
        System.arraycopy(new byte[1000], 0, APK, 0, 1000);
        File file = new File(app.getExternalFilesDir(null), "update.apk");
        Files.write(file.toPath(), new byte[1000]);
        // The record describes a paused download into update.apk with the md5 of the whole APK.
        app.getSharedPreferences("download_record", 0).edit().putInt("status", 1)
                .putString("url", URL).putString("md5", ByteString.of(APK).md5().hex()).putInt("size", APK.length)
                .putString("dst_file", file.getPath()).commit();
        open("\"versionCode\":2", "\"versionCode\":1", false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Resume asks for bytes from 1000 on; the appended tail completes the file and its md5
        // matches.
        command(3, null);
        waitFor(() -> activity.downloadStatus == 4);
        // A fresh start into PKG.apk with a wrong md5, deleted at once: the worker stops, and the
        // file and record are gone.
        command(1, "0123");
        command(4, null);
        Thread.sleep(500);
        assertFalse(new File(app.getExternalFilesDir(null), PKG + ".apk").exists());
        assertEquals("{}", app.getSharedPreferences("download_record", 0).getAll().toString());
        // Run to the end this time, the wrong md5 ends in status 3.
        command(1, "0123");
        waitFor(() -> activity.downloadStatus == 3);
        // Only the earlier success, update.apk, was offered for install; the failure starts
        // nothing.
        assertEquals(Uri.fromFile(file), started().getData());
        assertNull(started());
    }

    @Test
    public void rateAndPrivacyOpenTheirPagesAndAreTracked() throws Exception {
        open(null, null, false);
        assertEquals("http://localhost:8090/privacy.html", click(activity.bottomLayout.getChildAt(3)).getDataString());
        activity.toRate(null);
        controller.pause();
        Intent view = started();
        // Without com.android.vending, rating opens the store's web page in a new task.
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG + "&hl=en " + Intent.FLAG_ACTIVITY_NEW_TASK,
                view.getDataString() + " " + view.getFlags());
        install("com.android.vending");
        activity.toRate(null);
        assertEquals("com.android.vending.AssetBrowserActivity", started().getComponent().getClassName());
        // EventTracker's second line is the rate click with PKG as label; tag g holds a
        // page-paused line for this activity.
        assertEquals("homepage_new click_rate " + PKG + " page paused ThemePreviewActivity", log("EventTracker", 1) + " " + log("g", 1));
    }
}
