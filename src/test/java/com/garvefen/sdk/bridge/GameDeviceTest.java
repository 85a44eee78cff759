/*
 * Tests the device services the game reaches through callNative after a normal start and
 * registration. The first test covers the clipboard, the logo, the vibration patterns, the volume
 * keys and each sensor stream, ending every stream and checking that later events are not
 * forwarded, and then the rotation angles derived from accelerometer and magnetometer readings
 * together. The second serves an APK and checks the MD5 rejection, one download for repeated
 * requests, the installer intent and its single reopen, and launching an app that is already
 * installed. Replies are read from the game instance's sentMessages through count and
 * Screen.sentToGame.
 */
package com.garvefen.sdk.bridge;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.MainActivity;
import com.companyname.Screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game asks of the device through callNative: clipboard, logo, vibration, sensors, keys, APK download. */
@RunWith(RobolectricTestRunner.class)
public class GameDeviceTest {

    @Test
    public void copyHideLogoVibrationVolumeKeysAndSensors() throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.agreeAndRegister("brgdev01");
        MainActivity activity = controller.get();

        // Here the data field is plain text, not an object.
        game("{\"state\":\"copy_text\",\"data\":\"邀请码 A1B2\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The app confirms with a toast, and lastToast reads the text of its custom view.
        assertEquals("复制成功", Screen.lastToast());

        // The loading text stays on screen while the game runs, until hide_logo removes it.
        assertTrue(Screen.shows("游戏加载中"));
        game("{\"state\":\"hide_logo\"}");
        assertFalse(Screen.shows("游戏加载中"));

        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // A single buzz: a 10 ms delay, then 500 ms on, with repeat -1 meaning it does not repeat.
        game("{\"state\":\"vibrator\"}");
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[]{10, 500}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        game("{\"state\":\"vibrator_start\"}");
        // This pattern repeats from index 0, so it runs until vibrator_end cancels it.
        assertArrayEquals(new long[]{10, 500, 1000, 500, 1000}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        game("{\"state\":\"vibrator_end\"}");
        assertTrue(vibrator.isCancelled());

        // One answer per press of a volume key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // One reply each: the down and up events of volume up count once, and volume down is
        // answered on its down event alone.
        assertEquals(1, count("key_volume_up_back"));
        assertEquals(1, count("key_volume_down_back"));

        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The sensor manager offers only the sensors added to it, so each one the game asks for is
        // added before its stream starts.
        ShadowSensorManager sensors = shadowOf(sensorManager);
        // Each row pairs the name used in the sensor_<name>_start, _back and _end states with its
        // sensor type.
        Object[][] streams = {{"gyro", Sensor.TYPE_GYROSCOPE}, {"magnetic_field", Sensor.TYPE_MAGNETIC_FIELD},
                {"accelerometer", Sensor.TYPE_ACCELEROMETER}, {"orientation", Sensor.TYPE_ORIENTATION}};
        for (Object[] stream : streams) {
            sensors.addSensor(ShadowSensor.newInstance((Integer) stream[1]));
        }
        for (Object[] stream : streams) {
            String name = (String) stream[0];
            Sensor sensor = sensorManager.getDefaultSensor((Integer) stream[1]);
            game("{\"state\":\"sensor_" + name + "_start\"}");
            // The reply must carry the three values as a JSON array of floats.
            sensorEvent(sensors, sensor, 1f, 2f, 3f);
            String back = Screen.sentToGame("sensor_" + name + "_back");
            assertNotNull(name + " sent nothing", back);
            assertTrue(back, back.contains("[1.0,2.0,3.0]"));
            game("{\"state\":\"sensor_" + name + "_end\"}");
            // The count is taken after the end, so the next event can be shown to add no reply.
            int sent = count("sensor_" + name + "_back");
            sensorEvent(sensors, sensor, 4f, 5f, 6f);
            assertEquals(name + " went on after its end", sent, count("sensor_" + name + "_back"));
        }
        // Rotation angles come from the accelerometer and magnetometer together: lying flat, top to the east.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        game("{\"state\":\"sensor_rotation_angle_start\"}");
        // Gravity only along +z means the device lies flat, face up; one reading is not enough, so
        // no angles are sent yet.
        sensorEvent(sensors, accelerometer, 0f, 0f, 9.8f);
        assertNull(Screen.sentToGame("sensor_rotation_angle_back"));
        // A field of x -30 and z -40 µT has its horizontal part toward -x, so north is to the
        // device's left and its top (+y) faces east.
        sensorEvent(sensors, magnetometer, -30f, 0f, -40f);
        // data holds the three angles in degrees.
        JsonArray angles = JsonParser.parseString(Screen.sentToGame("sensor_rotation_angle_back"))
                .getAsJsonObject().getAsJsonArray("data");
        // pitch, roll, azimuth
        assertEquals(0, angles.get(0).getAsDouble(), 1e-3);
        assertEquals(0, angles.get(1).getAsDouble(), 1e-3);
        // An azimuth of 90 degrees means the top faces east, as the two readings set up; the
        // tolerance is 1e-3.
        assertEquals(90, angles.get(2).getAsDouble(), 1e-3);
        // The gyroscope goes on reporting beside the angles.
        game("{\"state\":\"sensor_gyro_start\"}");
        sensorEvent(sensors, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 7f, 8f, 9f);
        assertTrue(Screen.sentToGame("sensor_gyro_back").contains("[7.0,8.0,9.0]"));
        game("{\"state\":\"sensor_gyro_end\"}");
        // Both streams are stopped, and a new magnetometer reading must add no angle reply.
        game("{\"state\":\"sensor_rotation_angle_end\"}");
        int sent = count("sensor_rotation_angle_back");
        sensorEvent(sensors, magnetometer, -30f, 0f, -40f);
        assertEquals(sent, count("sensor_rotation_angle_back"));
    }

    @Test
    public void apkDownloadChecksTheMd5AndInstallsOrOpensTheInstalledApp() throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.agreeAndRegister("brgdev02");
        MainActivity activity = controller.get();
        // Lets the app install packages without first sending the user to the unknown-sources
        // setting.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        String url = com.companyname.TestServer.get().baseUrl() + "apk/update.apk";
        // The expected MD5 is computed from the local copy under the stub server's data folder, as
        // 32 lowercase hex digits; %032x restores leading zeros that BigInteger drops.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(Files.readAllBytes(new File("stubs/server/data/apk/update.apk").toPath()))));
        // Where the download is expected to land; its presence is checked in each case.
        File apk = new File(activity.getExternalCacheDir(), "update.apk");

        // A download whose MD5 does not match is dropped, not installed.
        game("{\"state\":\"apk_download\",\"data\":{\"url\":\"" + url + "\",\"package_code\":\"com.example.other\","
                + "\"file_md5\":\"00000000000000000000000000000000\"}}");
        // The wait ends once progress has been reported and no file remains.
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("apk_download_progress_back") != null && !apk.exists(), 5000));
        // No installer was started for the rejected file.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Asked twice while the first download runs: one download, one installer.
        for (int i = 0; i < 2; i++) {
            game("{\"state\":\"apk_download\",\"data\":{\"url\":\"" + url + "\",\"package_code\":\"com.example.other\","
                    + "\"file_md5\":\"" + md5 + "\"}}");
        }
        ShadowActivity.IntentForResult[] install = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition both waits for the first installer start and keeps
        // it.
        assertTrue(Screen.waitUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 5000));
        // One more second gives a second download time to start another installer; none may
        // appear.
        Screen.waitFor(1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The latest progress reply carries data 1.
        assertTrue(Screen.sentToGame("apk_download_progress_back").contains("\"data\":1"));
        // Started for a result in this task, so the result waits for the installer.
        assertEquals(0, install[0].intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(Intent.ACTION_VIEW, install[0].intent.getAction());
        assertEquals("application/vnd.android.package-archive", install[0].intent.getType());
        Uri uri = install[0].intent.getData();
        // The APK is shared through the app's FileProvider authority, the package name plus
        // .FileProvider, not through a file URI.
        assertEquals("content://" + activity.getPackageName() + ".FileProvider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(apk.exists());
        // Back from allowing installs from this app: the installer opens once, not every 1.5 s.
        com.garvefen.sdk.GameHelper.getInstance().onActivityResult(com.garvefen.sdk.SdkUtils.requestCodeUnknownSources, 0, null);
        // Five looper seconds span several 1.5 s intervals, and the next two checks allow exactly
        // one installer start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Where the app is installed, it is opened instead.
        PackageInfo other = new PackageInfo();
        // Registers an installed package with a launcher activity, so its launch intent resolves.
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        game("{\"state\":\"apk_download\",\"data\":{\"url\":\"" + url + "\",\"package_code\":\"com.example.other\","
                + "\"file_md5\":\"" + md5 + "\"}}");
        // The app must start the other app's launcher activity instead of downloading.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * Builds one event with high accuracy and a fixed timestamp, and delivers it to every listener
     * registered on the shadow manager.
     */
    private static void sensorEvent(ShadowSensorManager sensors, Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
    }

    /**
     * Every request goes to callNative on the latest game instance.
     */
    private static void game(String json) {
        EgretNativeAndroid.getLastInstance().callFromGame("callNative", json);
    }

    /**
     * Counts every message with this state since the game started, so the tests compare counts
     * taken before and after an action rather than absolute values.
     */
    private static int count(String state) {
        int n = 0;
        for (Map.Entry<String, String> sent : EgretNativeAndroid.getLastInstance().sentMessages) {
            if (sent.getValue().contains("\"state\":\"" + state + "\"")) {
                n++;
            }
        }
        return n;
    }
}
