/*
 * Links device sensors, vibration and volume to an Egret JS runtime. One shared listener receives
 * every registered sensor event and passes its values to a send method, which wraps them in a
 * {"state", "data"} map and hands them to sendToJsQuietly for delivery through the inherited
 * nativeAndroid. While orientationAngles is non-null, rotation-angle mode is on: accelerometer and
 * magnetometer events are no longer forwarded raw but fused into pitch, roll and azimuth in
 * degrees. Each start method calls its matching stop first, so the listener is never registered
 * twice for the same sensor field.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class SensorController extends SendJsManager {
    private static final String TAG = "SensorManager";
    private final SensorManager sensorManager;
    private final Vibrator vibrator;
    private final AudioManager audioManager;

    /**
     * Each Sensor field keeps the sensor last registered, so its stop method can unregister
     * exactly that one.
     */
    private Sensor gyroscopeSensor;

    private Sensor magnetometerSensor;

    private Sensor accelerometerSensor;

    private Sensor orientationSensor;

    /**
     * 3×3 rotation matrix in row-major order, reused for every fused event.
     */
    private final float[] rotationMatrix = new float[9];
    /**
     * Latest magnetometer and accelerometer values, used only in rotation-angle mode. Each stays
     * null until its sensor reports after startRotationAngle.
     */
    private float[] magneticValues = null;
    private float[] accelerometerValues = null;

    /**
     * Non-null marks rotation-angle mode. It also serves as the buffer getOrientation fills with
     * radians.
     */
    private float[] orientationAngles = null;
    public SensorController(Activity mainActivity, EgretNativeAndroid egret) {
        super(egret);
        // Only the sensor methods check sensorManager for null; the vibration and volume methods
        // use their services directly.
        sensorManager = (SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void stopGyroscope() {
        if (sensorManager != null && gyroscopeSensor != null) {
            sensorManager.unregisterListener(sensorListener, gyroscopeSensor);
        }
    }

    public void startGyroscope() {
        // Unregistering first means that repeated starts still leave a single registration.
        stopGyroscope();
        if (sensorManager != null) {
            gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            // SENSOR_DELAY_GAME gives a faster rate than the SENSOR_DELAY_NORMAL used by the other
            // sensors.
            sensorManager.registerListener(sensorListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopMagnetometer() {
        if (sensorManager != null && magnetometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, magnetometerSensor);
        }
    }

    public void startMagnetometer() {
        stopMagnetometer();
        if (sensorManager != null) {
            magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(sensorListener, magnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopOrientation() {
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.unregisterListener(sensorListener, orientationSensor);
        }
    }

    public void startOrientation() {
        stopOrientation();
        if (sensorManager != null) {
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Shares magnetometerSensor and accelerometerSensor with the standalone streams, so this also
     * stops a running startMagnetometer or startAccelerometer. Clearing orientationAngles first
     * returns the listener to forwarding raw events; the cached readings go with it.
     */
    public void stopRotationAngle() {
        orientationAngles = null;
        magneticValues = null;
        accelerometerValues = null;
        if (sensorManager != null && magnetometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, magnetometerSensor);
        }
        if (sensorManager != null && accelerometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, accelerometerSensor);
        }
    }

    public void startRotationAngle() {
        stopRotationAngle();
        // Allocated before registering, so the first magnetic and accelerometer events already go
        // to the fusion branch rather than being forwarded raw.
        orientationAngles = new float[3];
        if (sensorManager != null) {
            magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(sensorListener, magnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (sensorManager != null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    public void vibratePattern() {
        // Waits 10 ms, then vibrates for 500 ms.
        long[] pattern= {10, 500};
        //仅执行一次：repeat 为 -1 则不循环
        vibrator.vibrate(pattern, -1);
    }

    public void cancelVibration() {
        vibrator.cancel();
    }

    public void vibrateRepeat() {
        // Pauses 10 ms, vibrates 500 ms, pauses 1000 ms, vibrates 500 ms, pauses 1000 ms; this
        // keeps running until cancelVibration.
        long[] pattern= {10, 500, 1000, 500, 1000};
        //repeat 为 0 则从第一个值开始循环
        vibrator.vibrate(pattern, 0);
    }

    public void stopAccelerometer() {
        if (sensorManager != null && accelerometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, accelerometerSensor);
        }
    }

    public void startAccelerometer() {
        stopAccelerometer();
        if (sensorManager != null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void volumeUp() {
        // FLAG_SHOW_UI shows the system volume panel on each step.
        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }
    public void volumeDown() {
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings marked unreliable are dropped for every sensor type, so nothing reaches JS
            // for them.
            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                return;
            }

            int type = event.sensor.getType();
            // Events take the raw path outside rotation-angle mode. Gyroscope and orientation
            // events take it even during that mode.
            if (orientationAngles == null || (type != Sensor.TYPE_MAGNETIC_FIELD && type != Sensor.TYPE_ACCELEROMETER)) {
                if (type == Sensor.TYPE_GYROSCOPE) {
                    sendGyroscope(event.values);
                } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                    sendMagneticField(event.values);
                } else if (type == Sensor.TYPE_ACCELEROMETER) {
                    sendAccelerometer(event.values);
                } else if (type == Sensor.TYPE_ORIENTATION) {
                    sendOrientation(event.values);
                }
            } else {
                if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticValues = event.values;
                } else if (type == Sensor.TYPE_ACCELEROMETER) {
                    accelerometerValues = event.values;
                }
                // Nothing is sent until both sensors have reported once. After that, each new
                // event from either sensor recomputes using the other sensor's latest stored
                // values.
                if (magneticValues != null && accelerometerValues != null) {
                    // The accelerometer supplies gravity and the magnetometer the geomagnetic
                    // field; the inclination matrix is not needed, so null is passed.
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);
                    // getOrientation writes azimuth, pitch and roll to indices 0, 1 and 2 in
                    // radians; for example, 1.5708 rad becomes about 90.0 degrees.
                    double azimuth = Math.toDegrees(orientationAngles[0]);
                    double pitch = Math.toDegrees(orientationAngles[1]);
                    double roll = Math.toDegrees(orientationAngles[2]);
                    //发送顺序：俯仰角、横滚角、方位角
                    double[] angles = new double[3];
                    angles[0] = pitch;
                    angles[1] = roll;
                    angles[2] = azimuth;
                    sendRotationAngle(angles);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };


    /**
     * The state tag tells the JS side which sensor the data came from; data is the raw event
     * values.
     */
    public void sendOrientation(@NonNull Object msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "sensor_orientation_back");
        map.put("data", msg);
        sendToJsQuietly(map);
    }

    /**
     * Turns msg into JSON with GsonUtil.bean2Json. If nativeAndroid is null, the message is only
     * logged and dropped. Any exception from callExternalInterface is caught and ignored, so
     * callers never see a failed delivery.
     */
    public void sendToJsQuietly(@NonNull Object msg) {
        String json = GsonUtil.bean2Json(msg);
        if (nativeAndroid == null) {
            LOG.d(TAG, "nativeAndroid为空:"+json);
            return;
        }
        LOG.e(TAG, "sendToJS:"+json);
        try {
            nativeAndroid.callExternalInterface("sendToJS", json);
        } catch (Exception e) {
        }
    }

    public void sendAccelerometer(@NonNull Object msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "sensor_accelerometer_back");
        map.put("data", msg);
        sendToJsQuietly(map);
    }

    public void sendGyroscope(@NonNull Object msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "sensor_gyro_back");
        map.put("data", msg);
        sendToJsQuietly(map);
    }

    /**
     * Here msg is the double array ordered pitch, roll, azimuth in degrees.
     */
    public void sendRotationAngle(@NonNull Object msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "sensor_rotation_angle_back");
        map.put("data", msg);
        sendToJsQuietly(map);
    }

    public void sendMagneticField(@NonNull Object msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", "sensor_magnetic_field_back");
        map.put("data", msg);
        sendToJsQuietly(map);
    }

}
