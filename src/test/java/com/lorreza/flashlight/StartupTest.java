/*
 * Robolectric tests that drive the app's startup screen, its main screen and several helpers: the
 * agreement dialog and its links, the skip countdown, splash and interstitial placeholder ads, the
 * ad count limit, the torch at start, ad-file parsing, install-age rules, downloads and a saved
 * card file. Before each test, setUp turns the light off, calls refreshCount on the ad counter and
 * marks the app as installed just now; tests that expect ads move the install time three days
 * back. Timers are advanced by hand through idle, and started screens are read through nextScreen.
 * Several tests write files under the path UiUtil.getSdPath returns and then call the readers that
 * parse them.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreza.flashlight.ad.AdChangeFileUtil;
import com.lorreza.flashlight.ad.AdControlFileUtil;
import com.lorreza.flashlight.ad.AdCountControl;
import com.lorreza.flashlight.fragment.FuncFragment;
import com.lorreza.flashlight.fragment.MainFragment;
import com.lorreza.flashlight.fragment.MyFragment;
import com.lorreza.flashlight.ui.MainActivity;
import com.lorreza.flashlight.ui.SimpleWebView;
import com.lorreza.flashlight.ui.StartActivity;
import com.lorreza.flashlight.util.DownloadUtil;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.UiUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // LightUtil.camera and the ad counter are static, so they are reset here so that one
        // test's open torch or counted ads do not carry into the next.
        LightUtil.closeLight();
        AdCountControl.get().refreshCount();
        setInstalledDaysAgo(0);
    }

    /**
     * Moves the package's firstInstallTime back by whole days in the shadow package manager; the
     * 24L makes the product a long, since in int arithmetic days * 24 * 3600 * 1000 overflows from
     * 25 days on (3 days gives 259,200,000 ms).
     */
    private void setInstalledDaysAgo(int days) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    /**
     * Runs the paused main looper forward by ms of fake time, firing every posted or delayed task
     * due in that span; idle(0) runs only what is due now, such as work posted for the next turn.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Gives the class name of the next activity this one started, or null if there is none;
     * getNextStartedActivity removes each intent it returns, so later calls see only newer starts.
     */
    private String nextScreen(Activity activity) {
        Intent next;
        do {  // passes over the camera permission request
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAgreementDeclineThenAgree() {
        // With no agreement stored, setup shows the dialog; cancel must finish the activity and
        // leave the key false.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(start.isFinishing());
        assertFalse(Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false));

        // Nothing was saved by the decline, so a fresh StartActivity shows the dialog again.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false));
        TextView count = start.findViewById(R.id.symmetry_count);
        // These checks pin the countdown from both sides: the label reads 跳过 4 at once and 跳过 1 by
        // 3500 ms, so MainActivity must not start before 3500 ms and must have started by 4500 ms.
        idle(0);
        assertEquals("跳过 4", count.getText().toString());
        idle(3500);
        assertEquals("跳过 1", count.getText().toString());
        assertNull(nextScreen(start));
        idle(1000);
        assertEquals(MainActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void countdownTapSkipsToMain() {
        // commit writes the agreement synchronously, so StartActivity reads it during setup, shows
        // no dialog and lets the countdown label act as a skip button.
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        start.findViewById(R.id.symmetry_count).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void splashAdLeadsToMainWhenSkippedOrOver() {
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
        // At three days since install a splash ad is loaded into ad_root and counted once.
        setInstalledDaysAgo(3);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // idle(0) delivers the ad load that the loader posts to the main thread.
        idle(0);
        ViewGroup adRoot = start.findViewById(R.id.ad_root);
        assertEquals(1, adRoot.getChildCount());
        assertEquals(1, AdCountControl.get().getCount());
        // The placeholder splash ends 3000 ms after it is attached, so nothing has started at 2900
        // ms and MainActivity has by 3100 ms.
        idle(2900);
        assertNull(nextScreen(start));
        idle(200);
        assertEquals(MainActivity.class.getName(), nextScreen(start));

        // A second launch checks the skip path: clicking the label tagged corner must open
        // MainActivity without waiting.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(0);
        adRoot = start.findViewById(R.id.ad_root);
        adRoot.getChildAt(0).findViewWithTag("corner").performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void adCountStopsLoadingPastMax() {
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
        setInstalledDaysAgo(3);
        // Starting at 0 with <= runs MAX_COUNT + 1 times, one past the limit (a MAX_COUNT of 5
        // saves 6), so no splash is loaded and the count stays where the loop left it.
        for (int i = 0; i <= AdCountControl.MAX_COUNT; i++) {
            AdCountControl.get().saveCount();
        }
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(0);
        assertEquals(0, ((ViewGroup) start.findViewById(R.id.ad_root)).getChildCount());
        assertEquals(AdCountControl.MAX_COUNT + 1, AdCountControl.get().getCount());
    }

    @Test
    public void mainScreenSwitchesTabsAndShowsInterstitial() {
        setInstalledDaysAgo(3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        // idle(0) runs the posted load and render turns of the placeholder interstitial, which
        // then shows as the latest dialog and counts as one ad.
        idle(0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(1, AdCountControl.get().getCount());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof MainFragment);
        // Each tab click must leave exactly one of the three tab fragments visible, the one
        // clicked.
        main.findViewById(R.id.tab_func).performClick();
        assertVisibleTab(main, FuncFragment.class);
        main.findViewById(R.id.tab_my).performClick();
        assertVisibleTab(main, MyFragment.class);
        main.findViewById(R.id.tab_main).performClick();
        assertVisibleTab(main, MainFragment.class);
        // The main screen also writes a share image under the path getSdPath returns; a length
        // above zero shows it holds content.
        assertTrue(new File(UiUtil.getSdPath(app) + "/flashlight/share/shareimg").length() > 0);
        // Destroying the activity must dismiss the interstitial, so its dialog does not outlive
        // it.
        controller.destroy();
        assertFalse(ad.isShowing());
    }

    @Test
    public void interstitialClosesFromItsLabelOnScreen() {
        setInstalledDaysAgo(3);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        Dialog ad = ShadowDialog.getLatestDialog();
        View window = ad.getWindow().getDecorView();
        View close = window.findViewWithTag("corner");
        // getLocationInWindow fills at with the label's x and y in the dialog window; with the
        // next check the whole label must lie inside the window so it can be tapped.
        int[] at = new int[2];
        close.getLocationInWindow(at);
        assertTrue(close.isShown() && at[0] >= 0 && at[1] >= 0);
        assertTrue(at[0] + close.getWidth() <= window.getWidth() && at[1] + close.getHeight() <= window.getHeight());
        close.performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void permissionResultReachesHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        // The result is handed to the activity directly, as the system would after the request; a
        // denial must leave the camera closed and a grant must open it.
        main.onRequestPermissionsResult(LightUtil.LIGHT_REQUEST_CODE, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(LightUtil.camera);
        main.onRequestPermissionsResult(LightUtil.LIGHT_REQUEST_CODE, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(LightUtil.camera);
    }

    /**
     * Counts the visible fragments of the three tab classes; each visible one must be of the
     * expected class and the total must be exactly one, so added but hidden tabs pass while two
     * visible ones fail.
     */
    private void assertVisibleTab(Activity main, Class<?> tab) {
        int visible = 0;
        for (Class<?> c : new Class<?>[]{MainFragment.class, FuncFragment.class, MyFragment.class}) {
            for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
                if (f.getClass() == c && f.isVisible()) {
                    visible++;
                    assertEquals(tab, c);
                }
            }
        }
        assertEquals(1, visible);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        // Without a stored agreement the dialog appears, and its content text carries the
        // clickable links.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.protoco_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Calling onClick with the content view acts as a tap on the link; the started intent is
        // then read back from the shadow activity.
        spans[0].onClick(content);
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app-docs.example/ql/flashlight_user.html", page.getStringExtra("url"));
        spans[1].onClick(content);
        assertEquals("http://app-docs.example/ql/flashlight_secret.html",
                shadowOf(start).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void lightAtStartFollowsSetting() {
        // The camera permission is granted first so the torch can be opened at start without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // setting_key false means no light at start, so StartActivity must leave LightUtil.camera
        // null.
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true)
                .putBoolean("setting_key", false).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(LightUtil.camera);

        // With the key true the torch is opened during setup; building MainActivity afterwards
        // must not close it.
        Myapp.mSettings.edit().putBoolean("setting_key", true).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNotNull(LightUtil.camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LightUtil.camera.getParameters().getFlashMode());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(LightUtil.camera);
    }

    @Test
    public void adChangeLineParsing() throws Exception {
        // The file holds one line of fields split by |; from 1|0|2|0|0 index 2 gives 2 and index
        // 7, past the fields, gives 0.
        write(".symadfile2", "1|0|2|0|0");
        AdChangeFileUtil.readAdChangeFile();
        assertEquals(2, AdChangeFileUtil.getADChange(2));
        assertEquals(0, AdChangeFileUtil.getADChange(7));
        // A line with three fields does not replace the values read before, so index 2 still gives
        // 2.
        write(".symadfile2", "5|5|5");
        AdChangeFileUtil.readAdChangeFile();
        assertEquals(2, AdChangeFileUtil.getADChange(2));
        // With a non-numeric first field, index 0 must read 0, not the 1 read from the first line.
        write(".symadfile2", "x|1|1|1|1");
        AdChangeFileUtil.readAdChangeFile();
        assertEquals(0, AdChangeFileUtil.getADChange(0));
    }

    /**
     * Writes one line plus a newline to a file in the directory getSdPath gives, replacing earlier
     * content since the writer does not append.
     */
    private void write(String name, String line) throws Exception {
        FileWriter w = new FileWriter(new File(UiUtil.getSdPath(app), name));
        w.write(line + "\n");
        w.close();
    }

    @Test
    public void twoDayRules() throws Exception {
        // One day since install is not more than two days; three days is.
        setInstalledDaysAgo(1);
        assertFalse(UiUtil.isMoreTwoDay());
        setInstalledDaysAgo(3);
        assertTrue(UiUtil.isMoreTwoDay());

        // With no limit date the rule answers false; with a date read from .symconf_fl it answers
        // true only when that date is more than two days past: today gives false, three days ago
        // true.
        AdControlFileUtil.limitDate = null;
        assertFalse(UiUtil.isMoreTwoDaySinceLimit());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        write(".symconf_fl", f.format(new Date()));
        AdControlFileUtil.readAdControlFile();
        assertFalse(UiUtil.isMoreTwoDaySinceLimit());
        write(".symconf_fl", f.format(new Date(System.currentTimeMillis() - 3 * 24L * 3600 * 1000)));
        AdControlFileUtil.readAdControlFile();
        assertTrue(UiUtil.isMoreTwoDaySinceLimit());
        // A limit date not in yyyy-MM-dd form must give false rather than throw.
        AdControlFileUtil.limitDate = "soon";
        assertFalse(UiUtil.isMoreTwoDaySinceLimit());
    }

    @Test
    public void downloadFailureKeepsOldFile() throws Exception {
        // Port 0 lets the system pick a free port; /ok answers with the body new, and /missing
        // with 404 and, through the length -1, no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> {
            byte[] body = "new".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File folder = app.getFilesDir();
            write("unused", "");
            File file = new File(folder, "list.json");
            FileWriter w = new FileWriter(file);
            w.write("old");
            w.close();

            // One-element arrays let the listener hand its results to the test, which reads them
            // after the latch releases or fails after 10 seconds.
            final Exception[] failed = new Exception[1];
            final File[] done = new File[1];
            CountDownLatch latch = new CountDownLatch(1);
            DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
                public void onDownloadSuccess(File f) { done[0] = f; latch.countDown(); }
                public void onDownloading(int progress) { }
                public void onDownloadFailed(Exception e) { failed[0] = e; latch.countDown(); }
            };
            // The failing request runs against a file that already holds old, so a download that
            // emptied the target before getting a good response would be caught.
            new DownloadUtil().download(base + "/missing", folder.getPath(), "list.json", listener);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            assertNotNull(failed[0]);
            assertEquals("old", new String(java.nio.file.Files.readAllBytes(file.toPath())));
            assertFalse(new File(folder, "list.json.tmp").exists());

            CountDownLatch latch2 = new CountDownLatch(1);
            new DownloadUtil().download(base + "/ok", folder.getPath(), "list.json", new DownloadUtil.OnDownloadListener() {
                public void onDownloadSuccess(File f) { done[0] = f; latch2.countDown(); }
                public void onDownloading(int progress) { }
                public void onDownloadFailed(Exception e) { latch2.countDown(); }
            });
            assertTrue(latch2.await(10, TimeUnit.SECONDS));
            assertEquals("new", new String(java.nio.file.Files.readAllBytes(done[0].toPath())));
        } finally {
            // stop(0) shuts the server down at once, also when an assertion failed.
            server.stop(0);
        }
    }

    /** The saved card file holds the text and no descriptor is left open on it (Linux /proc). */
    @Test
    public void savedCardFileIsClosed() throws Exception {
        File saved = new File(com.lorreza.flashlight.util.FileUtil.saveCardFile("卡片"));
        assertEquals("卡片", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
        // Each entry of /proc/self/fd links to a file this process has open; none may be the saved
        // file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(java.nio.file.Files.isSameFile(saved.toPath(), fd.toPath()));
            } catch (java.io.IOException gone) {
                // a descriptor closed while listing
            }
        }
    }
}
