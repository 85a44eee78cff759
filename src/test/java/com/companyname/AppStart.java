package com.companyname;

import android.view.KeyEvent;
import android.widget.TextView;

import com.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;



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
        controller = Screen.startApp();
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
        Screen.waitFor(500);
        Screen.printTexts();
        Screen.screenshot(System.getProperty("screenshot", "target/start.png"));
    }

    private void run(String line) throws Exception {
        String[] parts = line.split(" ", 3);
        switch (parts[0]) {
            case "tap":
                Screen.find(parts[1]).performClick();
                break;
            case "type":
                ((TextView) Screen.find(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "wait":
                Screen.waitFor(Long.parseLong(parts[1]));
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
                Screen.printTexts();
                break;
            case "screenshot":
                Screen.screenshot(parts[1]);
                break;
            default:
                System.out.println("unknown command: " + line);
        }
        Screen.waitFor(300);
    }

}
