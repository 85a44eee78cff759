/*
 * Guesses whether the app runs in an emulator from Build fields alone.
 */
package com.bradalix.sdk.util;

import android.content.Context;
import android.os.Build;

public class EmulatorUtil {

    /**
     * 根据 Build 信息判断是否为模拟器
     */
    public static boolean isEmulator(Context context) {
        // A single matching test is enough. The tests are case-sensitive, so a MODEL of "my
        // emulator" fails the MODEL "Emulator" test.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
