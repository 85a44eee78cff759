/*
 * Runs the update flow that follows the privacy consent against the test server and its data
 * folder. After the update info arrives, the flow either downloads a newer APK and hands it to the
 * installer, or compares each CDN file's MD5 with the local copy, fetches the ones that differ,
 * and then shows the register screen. Progress is sampled from the progress bar while main-looper
 * tasks run one at a time. Local copies live under bc_game/http/localhost/game/ in external files,
 * and such a copy counts before the asset bundled under game/.
 */
package com.garvefen.sdk.bridge;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.MainActivity;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check after the privacy consent: update info, APK update, resource update, then the login. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * The stub.server.data system property can point elsewhere; otherwise this is relative to the
     * working directory. The tests read their expected CDN files, APK and update.json from here.
     */
    private static final File DATA = new File(System.getProperty("stub.server.data", "stubs/server/data"));
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() throws Exception {
        // The APK test rewrites update.json on the shared server, so it is reloaded from disk
        // after every test to keep the next test on the original data.
        TestServer.get().setData("update.json", new String(read(new File(DATA, "update.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void newUserGetsTheChangedFilesWithMovingProgressThenTheLogin() throws Exception {
        Screen.startApp();
        Screen.find("agree_btn").performClick();
        // The bundled index.html differs from the CDN's and js/main.js is not bundled: both are fetched.
        assertEquals(Arrays.asList(0, 50, 100), progressUntil(() -> Screen.shows("注册账号")));
        assertArrayEquals(read(cdn("index.html")), read(cached("index.html")));
        assertArrayEquals(read(cdn("js/main.js")), read(cached("js/main.js")));
    }

    @Test
    public void onlyFilesWhoseLocalMd5DiffersAreDownloaded() throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        UpdateManager updater = new UpdateManager(controller.get());
        // Without a cached copy the bundled asset counts (no CDN file equals a bundled one, so only this shows it).
        assertEquals(md5(read(app.getAssets().open("game/index.html"))), fileMd5(updater, "index.html"));
        // A cached copy counts before the bundled asset: the cached index.html, equal to the CDN's, is kept.
        write(cached("index.html"), read(cdn("index.html")));
        // A fixed modification time lets the later check show that the file was not rewritten,
        // since a download would change it.
        assertTrue(cached("index.html").setLastModified(1000000000000L));
        // The stale content's MD5 differs from the CDN's, so only js/main.js is fetched, and the
        // bar jumps from 0 straight to 100.
        write(cached("js/main.js"), "stale".getBytes(StandardCharsets.UTF_8));

        Screen.find("agree_btn").performClick();
        assertEquals(Arrays.asList(0, 100), progressUntil(() -> Screen.shows("注册账号")));
        assertEquals(1000000000000L, cached("index.html").lastModified());
        assertArrayEquals(read(cdn("js/main.js")), read(cached("js/main.js")));
    }

    @Test
    public void newerApkIsDownloadedAndOpenedInTheInstaller() throws Exception {
        // resources_apk_version 2 is newer than the app's versionCode 1.
        String info = new String(read(new File(DATA, "update.json")), StandardCharsets.UTF_8);
        // The regex allows whitespace after the colon and flips only the first is_update to true.
        TestServer.get().setData("update.json", info.replaceFirst("\"is_update\":\\s*false", "\"is_update\": true"));
        // The package manager now reports that installs may be requested, so the flow can go on to
        // the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.find("agree_btn").performClick();

        Intent[] started = new Intent[1];
        // The lambda stores each polled intent in the array, so the first started activity is kept
        // for the checks below.
        assertTrue(Screen.waitUntil(() -> (started[0] = shadowOf(controller.get()).getNextStartedActivity()) != null, 10000));
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.companyname.FileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/2_update.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The APK is saved in the external cache as 2_update.apk, named after version 2 from the
        // update info, and its bytes must equal the server's file.
        assertArrayEquals(read(new File(DATA, "apk/update.apk")), read(new File(app.getExternalCacheDir(), "2_update.apk")));
        assertFalse(Screen.shows("注册账号"));
    }

    @Test
    public void serverErrorShowsTheErrorDialogWhoseButtonRetries() throws Exception {
        // Only the next request to that path fails with 500, so the retry from the dialog gets a
        // normal answer and reaches the login.
        TestServer.get().failNext("app/resources/update", 500);
        Screen.startApp();
        Screen.find("agree_btn").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("错误提示"), 10000));
        assertTrue(Screen.shows("服务器状态码:500"));

        Screen.find("ylhd_alert_single").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        assertFalse(Screen.shows("错误提示"));
    }

    /** The progress bar's values, sampled after every main-looper task, until the condition holds. */
    private static List<Integer> progressUntil(BooleanSupplier done) throws Exception {
        // A lookup that throws IllegalStateException before the bar exists counts as not found
        // yet, so polling goes on.
        assertTrue(Screen.waitUntil(() -> {
            try {
                return Screen.find("progressBar") != null;
            } catch (IllegalStateException e) {
                return false;
            }
        }, 5000));
        ProgressBar bar = (ProgressBar) Screen.find("progressBar");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<Integer> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out, progress " + seen, System.currentTimeMillis() < end);
            // When the looper is idle, a real 5 ms sleep lets background network work move on and
            // the fake clock moves 10 ms so delayed tasks come due. Otherwise exactly one task
            // runs, so no progress value set between tasks is missed.
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
            // Only changes are recorded, so repeated samples of the same value collapse into one
            // entry.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != bar.getProgress()) {
                seen.add(bar.getProgress());
            }
        }
        return seen;
    }

    private static String fileMd5(UpdateManager updater, String key) {
        return ReflectionHelpers.callInstanceMethod(updater, "fileMd5", ReflectionHelpers.ClassParameter.from(String.class, key));
    }

    private File cached(String key) {
        return new File(app.getExternalFilesDir("bc_game"), "http/localhost/game/" + key);
    }

    private static File cdn(String key) {
        return new File(DATA, "cdn/" + key);
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        assertNotNull(file.getParentFile());
        // The mkdirs result is ignored; Files.write then fails if the folder could not be made.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }
}
