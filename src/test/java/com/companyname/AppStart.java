/*
 * Drives the real app by hand under Robolectric. start opens MainActivity, optionally denies the
 * permissions, then reads one command per line and hands each to run. run acts on views found
 * through Screen or calls the game, then gives the looper time and calls host. host acts for the
 * system on every intent the app started, and keeps the activities list as a stack whose top
 * receives pause, resume and permission answers. An exit by the app ends the command loop early
 * and skips the closing output; otherwise the run ends by printing the texts on screen and saving
 * a screenshot.
 */
package com.companyname;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real GameApplication and MainActivity under Robolectric against the stub
 * server, playing only the host's part (looper, permissions granted, or denied with
 * -Dpermissions=denied, keys to the window on top, the app's activities, its exit, screen).
 * Commands come from the file named by -Dcommands (one a line):
 * tap ID | type ID TEXT | link ID | wait MS | game INTERFACE JSON | back | key volume_up|volume_down |
 * pause | resume | texts | screenshot FILE
 * Not a test: its name matches no Surefire pattern; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Read once when the class loads; true only for the exact value denied, so any other value, or
     * none, keeps the permissions granted.
     */
    private static final boolean DENIED = "denied".equals(System.getProperty("permissions"));

    @BeforeClass
    public static void startServer() throws Exception {
        // Makes sure the single stub server runs and its address properties are set before the
        // test starts the app.
        TestServer.get();
    }

    /** The app's activities on screen, the bottom one (MainActivity) first. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Those that an opaque activity of the app covers. */
    private final Set<Activity> stopped = new HashSet<>();

    @Test
    public void start() throws Exception {
        // The first entry is the bottom of the stack; host's closing loop stops above index 0, so
        // this one is never removed.
        activities.add(Screen.startApp());
        if (DENIED) {
            // startApp has just granted these permissions, so the denial must come after it to
            // take effect.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Screen.PERMISSIONS);
        }
        String file = System.getProperty("commands", "");
        // Without -Dcommands the list is empty, so the run only waits, prints the texts and takes
        // the screenshot.
        List<String> lines = file.isEmpty() ? new ArrayList<String>()
                : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
        // The app ends its process with System.exit: the host notes the status instead of dying.
        SecurityManager previous = Screen.trapExit();
        try {
            for (String line : lines) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so a command file can hold
                // notes.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(line);
                } catch (SecurityException e) {
                    // Only the exit trapped by Screen.trapExit is absorbed; any other
                    // SecurityException still fails the run, and String.valueOf covers a null
                    // message.
                    if (!String.valueOf(e.getMessage()).startsWith("app exited: ")) {
                        throw e;
                    }
                    System.out.println(e.getMessage());
                    // Once the app has exited there is nothing left to drive, so the remaining
                    // commands, the texts and the screenshot are skipped; the finally block still
                    // restores the security manager.
                    return;
                }
            }
        } finally {
            // Runs on every path, so the exit trap never outlives this run.
            System.setSecurityManager(previous);
        }
        // Lets pending work settle before the final texts and screenshot.
        Screen.waitFor(500);
        Screen.printTexts();
        Screen.screenshot(System.getProperty("screenshot", "target/start.png"));
    }

    private void run(String line) throws Exception {
        // At most three parts, so spaces inside the last argument survive; for example "type name
        // a b" gives [type, name, a b] and a game command keeps its JSON whole.
        String[] parts = line.split(" ", 3);
        switch (parts[0]) {
            case "tap":
                Screen.find(parts[1]).performClick();
                break;
            // With no text argument the field is cleared.
            case "type":
                ((TextView) Screen.find(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "link": {
                TextView view = (TextView) Screen.find(parts[1]);
                Spanned text = (Spanned) view.getText();
                // Requires the view's text to be Spanned with at least one clickable span, and
                // clicks only the first of them.
                text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
                break;
            }
            case "wait":
                // Runs the looper in 100 ms steps and calls host between steps, so activities and
                // permission requests started during a long wait are handled while it lasts.
                for (long end = System.currentTimeMillis() + Long.parseLong(parts[1]); System.currentTimeMillis() < end; ) {
                    Screen.waitFor(100);
                    host();
                }
                // Returns rather than breaks, so the 300 ms settle at the end of run is not added
                // after a wait.
                return;
            case "game":
                // Goes to the latest game instance; with no JSON argument the game receives an
                // empty string.
                EgretNativeAndroid.getLastInstance().callFromGame(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                press(KeyEvent.KEYCODE_BACK);
                break;
            case "key":
                press("volume_up".equals(parts[1]) ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case "pause":
                // Pauses and stops only the top entry of the tracked stack; its place in the list
                // does not change.
                top().pause().stop();
                break;
            case "resume":
                // Expects the top activity to have been stopped by pause, since a restart must
                // come before resume from the stopped state.
                top().restart().resume();
                break;
            case "texts":
                Screen.printTexts();
                break;
            case "screenshot":
                Screen.screenshot(parts[1]);
                break;
            default:
                System.out.println("unknown command: " + line);
        }
        // After every command except wait, the looper runs 300 ms and host handles whatever the
        // command made the app start.
        Screen.waitFor(300);
        host();
    }

    /** A key pressed and let go, as the window on top receives it. */
    private static void press(int code) {
        // Keeps the last root that is shown, so the window added latest wins and hidden windows
        // are passed over.
        List<View> roots = Screen.roots();
        View top = null;
        for (View root : roots) {
            top = root.isShown() ? root : top;
        }
        // Down then up, so a handler that acts on either event sees a complete press.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private ActivityController<? extends Activity> top() {
        // The last controller in the list is the activity on top.
        return activities.get(activities.size() - 1);
    }

    /**
     * The system's part: opens the activities of the app's package that the app started (the one
     * below pauses, and stops unless the new one is translucent), answers permission requests,
     * closes the activities that finished (the one below comes back) and prints every other intent.
     */
    private void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every intent started since the last call, in the order they were started;
        // getNextStartedActivity removes each one, so none is handled twice.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // Permission requests go to the activity on top, and are granted unless
                // -Dpermissions=denied.
                Screen.answerPermissions(top().get(), !DENIED);
                continue;
            }
            // Intents with no component, or aimed at another package, are only printed and never
            // opened.
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                System.out.println("app sent: " + describe(intent));
                continue;
            }
            System.out.println("app opened: " + intent.getComponent().getClassName());
            // The activity below is paused before the new one is built, matching the system's
            // order.
            ActivityController<? extends Activity> below = top().pause();
            // Builds the named class with the app's own intent so it sees its extras; setup takes
            // the activity through create, start and resume.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            activities.add(opened);
            // Reads windowIsTranslucent from the new activity's theme; only an opaque one stops
            // the activity below, and only stopped activities are recorded for a later restart.
            TypedArray theme = opened.get().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            if (!theme.getBoolean(0, false)) {
                stopped.add(below.stop().get());
            }
            // The TypedArray is handed back once the one attribute is read.
            theme.recycle();
        }
        // Walks from the top down to index 1, so the bottom activity is never closed here, and a
        // removal does not shift the entries still to visit.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                System.out.println("activity closed: " + activities.get(i).get().getClass().getName());
                activities.remove(i).pause().stop().destroy();
                // Only when the removed activity was on top does the new top come back, restarted
                // first if it had been stopped; for example, with [Main, A] and A finishing, i is
                // 1 and the size drops to 1, so Main resumes.
                if (i == activities.size()) {
                    (stopped.remove(top().get()) ? top().restart() : top()).resume();
                }
            }
        }
    }

    /** Action, data, type and extras (an intent inside described the same way). */
    private static String describe(Intent intent) {
        // A null action prints as null, while null data or type adds nothing.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        for (String part : new String[]{intent.getDataString(), intent.getType()}) {
            text.append(part == null ? "" : " " + part);
        }
        Bundle extras = intent.getExtras();
        // With no extras nothing more is appended.
        for (String key : extras == null ? new HashSet<String>() : extras.keySet()) {
            Object value = extras.get(key);
            // A nested intent is described recursively in brackets; any other value uses its
            // toString.
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
        }
        return text.toString();
    }
}
