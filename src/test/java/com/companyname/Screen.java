/*
 * Gives the tests and the start the host's view of the app. startApp resets the app's static state
 * through newProcess, grants the permissions and builds MainActivity; agreeAndRegister then clicks
 * through the privacy and registration screens until the game runs. Finding, reading and drawing
 * all work from the window roots held by WindowManagerGlobal, in the order they were added, so
 * later windows count as higher. waitFor and waitUntil advance the main looper while real time
 * passes, and the other helpers depend on that for answers that arrive asynchronously. Messages to
 * the game are read back from the latest game instance's sentMessages.
 */
package com.companyname;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's side of the screen for the start and the tests: looper, windows, views, texts, screenshots. */
public final class Screen {

    /** The runtime permissions the app asks for. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private Screen() {
    }

    /** Starts the app as a user would, with the permissions it asks for granted by the host. */
    public static ActivityController<MainActivity> startApp() throws Exception {
        // The server comes first, so its address properties are set before the app is created.
        TestServer.get();
        // Clears the singletons left by an earlier test in this JVM before the new activity is
        // built.
        newProcess();
        // The grant comes before setup, so the app's first checks already find the permissions
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the activity half a second of looper time for its start-up work.
        waitFor(500);
        return controller;
    }

    /**
     * Forgets the app's singletons as a new process would (Robolectric keeps them between tests and
     * between starts in one test); preferences and files stay. startApp calls it.
     */
    public static void newProcess() throws Exception {
        // Each pair is a class name and the static field to set to null; Class.forName throws for
        // a missing class, so this list must match the app's classes.
        String[][] singletons = {
                {"com.bradalix.sdk.SDKManager", "instance"},
                {"com.garvefen.sdk.GameHelper", "instance"},
                {"com.bradalix.sdk.util.PreferenceUtil", "preferenceUtil"},
                {"com.bradalix.sdk.ui.dialog.AlertDialog2", "currentDialog"},
                {"com.bradalix.sdk.ui.dialog.LoginPageDialog", "current"},
                {"com.bradalix.sdk.ui.dialog.ActivityDialog", "currentDialog"},
                {"com.bradalix.sdk.ui.dialog.FloatWindowModule", "current"},
                {"com.bradalix.sdk.ui.dialog.RealNameModule", "dialog"},
                {"com.bradalix.sdk.ui.dialog.ReportModule", "dialog"},
                {"com.bradalix.sdk.ui.dialog.PayChannelLauncher", "payDialog"},
                {"com.bradalix.sdk.ui.floatview.AssistiveTouchController", "ballView"},
                {"com.bradalix.sdk.wechat.WeChatManager", "instance"},
                {"com.bradalix.sdk.util.ToastUtil", "toast"},
                {"com.bradalix.pay.virtual.BCSDK", "instance"},
                {"com.bradalix.pay.virtual.ComponentFactory", "instance"},
                {"com.bradalix.pay.virtual.components.BCUser", "instance"},
                {"com.bradalix.pay.virtual.components.BCPay", "instance"},
                {"com.garvefen.sdk.dialog.LoadingDialog", "instance"},
                {"com.garvefen.sdk.bridge.AnalyticsTracker", "instance"},
        };
        for (String[] singleton : singletons) {
            // Only the static reference is dropped; nothing is called on the old object.
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        // FileProvider keeps the roots (this test's folders) of the first test that used it.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // The SDK's folder (saved accounts) was fixed by the first test's external storage.
        com.bradalix.sdk.common.Constants.FILE_PATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/bradalix/";
        // Runs the SDK's application start hook again after the reset, with the current
        // application.
        com.bradalix.sdk.SDKHelper.appOnCreate(RuntimeEnvironment.getApplication());
    }

    /** Answers the activity's last permission request as a user would: all granted, or all denied. */
    public static void answerPermissions(Activity activity, boolean granted) {
        // Only the latest request is answered; earlier requests get no reply.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            // With no request there is nothing to answer.
            return;
        }
        // One result per requested permission, all with the same value.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant is also recorded on the application, so later permission checks agree with the
        // result delivered; a denial records nothing.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("permissions " + (granted ? "granted: " : "denied: ") + Arrays.toString(request.requestedPermissions));
        // Calls the activity's callback directly with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** As agreeAndRegister(account, phone) with a phone number of its own for this account (the server binds each once). */
    public static void agreeAndRegister(String account) throws Exception {
        // The phone is 139 plus eight digits taken from the account's hash. Masking with
        // 0x7fffffff makes the hash non-negative, % 100000000 keeps eight digits and %08d pads
        // them, so one account always gets the same phone; for example, a remainder of 42 gives
        // 13900000042.
        agreeAndRegister(account, String.format("139%08d", (account.hashCode() & 0x7fffffff) % 100000000));
    }

    /** Agrees to the privacy terms and registers a new account in the login window; returns once the game runs. */
    public static void agreeAndRegister(String account, String phone) throws Exception {
        // The app starts on the privacy dialog, so the agree button must be on screen.
        find("agree_btn").performClick();
        // Waits up to 10 s for the login window, recognised by a text on screen; on failure it
        // reports every text shown.
        if (!waitUntil(() -> shows("注册账号"), 10000)) {
            throw new AssertionError("no login window: " + texts());
        }
        find("ltsdk_login_to_register").performClick();
        type("ltsdk_register_account", account);
        type("ltsdk_register_password", "abc123456");
        type("ltsdk_register_password_again", "abc123456");
        type("ltsdk_register_phone", phone);
        find("ltsdk_register_btn").performClick();
        // Needs both a game instance and the running-game text, so neither alone is enough to
        // count as started.
        if (!waitUntil(() -> EgretNativeAndroid.getLastInstance() != null
                && shows("游戏运行中"), 10000)) {
            throw new AssertionError("the game did not start: " + texts());
        }
    }

    /**
     * Installs a security manager under which System.exit(status) throws
     * SecurityException("app exited: " + status) instead; returns the one it replaced.
     */
    public static SecurityManager trapExit() {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so only exits are intercepted rather than every
        // checked operation.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Carries the status in the message, and AppStart recognises the exit by this
                // prefix.
                throw new SecurityException("app exited: " + status);
            }
        });
        // The caller must restore this with System.setSecurityManager when it is done.
        return previous;
    }

    /** The text of the last toast shown (the SDK's toasts carry their own view), or null. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast without a custom view keeps its text in the shadow; otherwise the text is
        // gathered from the view.
        if (toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        // Texts from every TextView in the custom view, depth first, joined by spaces.
        List<String> out = new ArrayList<>();
        collectTexts(toast.getView(), out);
        return String.join(" ", out);
    }

    /**
     * Depth first; it stops at a TextView and, unlike texts, neither checks visibility nor skips
     * empty text.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Sets the text directly on the shown view with that id; no key events are sent.
     */
    public static void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    /** The last message the app sent to the game with this state, or null. */
    public static String sentToGame(String state) {
        // Reads only the latest game instance, so messages sent to an earlier one are not seen.
        List<java.util.Map.Entry<String, String>> sent = EgretNativeAndroid.getLastInstance().sentMessages;
        // Searching from the end returns the most recent match, and the closing quote in the
        // pattern keeps wechat_bind from matching wechat_bind_back.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getValue().contains("\"state\":\"" + state + "\"")) {
                return sent.get(i).getValue();
            }
        }
        return null;
    }

    /** Runs the main looper, with real time passing so server answers arrive. */
    public static void waitFor(long ms) throws InterruptedException {
        // The do-while runs at least one step, even for 0 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            // Each step advances the looper clock 50 ms and then sleeps 20 ms of real time so
            // background threads can post; for example, waitFor(100) takes at most about five
            // steps and advances the looper roughly 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each step, so one that already holds returns at once
        // without running the looper.
        while (!condition.getAsBoolean()) {
            // The deadline is in real time, and the last waitFor(50) step may overshoot it.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitFor(50);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        // Reads the platform's private list of window roots, in the order they were added, and
        // copies it, so callers can sort it or iterate while windows come and go.
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** The view with this id name, in the window on top first. */
    public static View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the name against the app's own package only.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        // Searches from the last root added to the first, so a dialog over the activity wins when
        // both hold the id.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            // Hidden matches are passed over, so a view in a hidden window or a gone view is never
            // returned.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view on screen with id " + idName);
    }

    public static void printTexts() {
        System.out.println("--- on screen:");
        for (String text : texts()) {
            System.out.println(text);
        }
        System.out.println("---");
    }

    /** Every text shown, as "[id name] text", windows from the bottom up. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            texts(root, out);
        }
        return out;
    }

    /** True when some text on screen contains the given part. */
    public static boolean shows(String part) {
        for (String text : texts()) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void texts(View v, List<String> out) {
        // isShown is false when any ancestor is hidden, so the whole subtree is skipped.
        if (!v.isShown()) {
            return;
        }
        // Empty TextViews are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Views without a positive id print an empty bracket; getResourceEntryName gives the
            // name without its package.
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            out.add("[" + name + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(String path) throws Exception {
        // The bitmap is the size of the display in pixels, as given by the app's resources.
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas that no window covers stay black.
        canvas.drawColor(Color.BLACK);
        List<View> added = roots();
        // added keeps the original order for the token lookup while roots is sorted. In the sort,
        // false comes before true, so among windows with one token, those covering at least half
        // the screen come first; on 1080x1920, a 1080x600 dialog (648000 < 1036800) gives true and
        // is drawn after the full-size activity.
        List<View> roots = new ArrayList<>(added);
        // Each activity's windows (same token) together, activities in the order they came; within one, the
        // full-screen window (the activity) below the smaller ones (dialogs), whatever order they were added in.
        roots.sort(java.util.Comparator.comparingInt((View root) -> firstWithToken(root, added))
                .thenComparing(root -> root.getWidth() * root.getHeight() < screen.widthPixels * screen.heightPixels / 2));
        // Hidden windows are skipped, though they keep their place in the order.
        for (View root : roots) {
            if (!root.isShown()) {
                continue;
            }
            canvas.save();
            // Windows smaller than the screen (dialogs) are drawn centred, as the window manager places them.
            canvas.translate((screen.widthPixels - root.getWidth()) / 2f, (screen.heightPixels - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // Parent folders are created only when the path has one; a bare file name is written to
        // the working directory.
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Returns the index of the first root whose window shares this root's token, so every window
     * of one activity gets the index of its earliest window. The loop needs no bound, because root
     * itself is in the list and matches at the latest.
     */
    private static int firstWithToken(View root, List<View> roots) {
        for (int i = 0; ; i++) {
            // Tokens are compared by identity.
            if (((android.view.WindowManager.LayoutParams) roots.get(i).getLayoutParams()).token
                    == ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).token) {
                return i;
            }
        }
    }
}
