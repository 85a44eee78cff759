package com.companyname;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real GameApplication and MainActivity under Robolectric against the stub
 * server, playing only the host's part (looper, granted permissions, screen). Commands come from
 * the file named by -Dcommands (one a line):
 * tap ID | type ID TEXT | wait MS | game INTERFACE JSON | back | key volume_up|volume_down |
 * pause | resume | texts | screenshot FILE
 * Not a test: its name matches no Surefire pattern; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    private ActivityController<MainActivity> controller;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(1000);
        String file = System.getProperty("commands", "");
        List<String> lines = file.isEmpty() ? new ArrayList<String>()
                : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            run(line);
        }
        waitFor(500);
        printTexts();
        screenshot(System.getProperty("screenshot", "target/start.png"));
    }

    private void run(String line) throws Exception {
        String[] parts = line.split(" ", 3);
        switch (parts[0]) {
            case "tap":
                find(parts[1]).performClick();
                break;
            case "type":
                ((TextView) find(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "wait":
                waitFor(Long.parseLong(parts[1]));
                return;
            case "game":
                EgretNativeAndroid.getLastInstance().callFromGame(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                controller.get().onBackPressed();
                break;
            case "key":
                int code = "volume_up".equals(parts[1]) ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
                controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                break;
            case "pause":
                controller.pause().stop();
                break;
            case "resume":
                controller.restart().resume();
                break;
            case "texts":
                printTexts();
                break;
            case "screenshot":
                screenshot(parts[1]);
                break;
            default:
                System.out.println("unknown command: " + line);
        }
        waitFor(300);
    }

    /** Runs the main looper, with real time passing so server answers arrive. */
    static void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    static List<View> roots() {
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** The view with this id name, in the window on top first. */
    static View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view on screen with id " + idName);
    }

    static void printTexts() {
        System.out.println("--- on screen:");
        for (View root : roots()) {
            if (root.isShown()) {
                texts(root);
            }
        }
        System.out.println("---");
    }

    private static void texts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            System.out.println("[" + name + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i));
            }
        }
    }

    static void screenshot(String path) throws Exception {
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            if (!root.isShown()) {
                continue;
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
