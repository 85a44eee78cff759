/*
 * Decides how an activity window draws under the status bar and display cutout, and answers notch
 * and status-bar-height queries. A static initializer runs once and reads two build properties.
 * Below Android O it tries build.prop first. Otherwise, or when the file has no entry, it uses a
 * reflective SystemProperties.get. Both values are stored lowercased, and the vendor checks
 * compare against those cached strings. setImmersive is the public entry: it skips devices that
 * fail supportsImmersive, and on API 28+ it applies the cutout mode once the decor view is
 * attached. It then picks either translucent-status flags or a layout-fullscreen decor with a
 * drawn status bar background. hasNotch trusts the platform cutout first and falls back to
 * per-manufacturer probes that return false on any reflective failure.
 */
package com.garvefen.sdk.bridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.bradalix.pay.virtual.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * describe: 全面屏的处理
 */
public class ScreenManager {
    private static final String TAG = "ScreenManager";
    private static final String FLYME_MARK = "flyme";
    private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";
    private static final String DISPLAY_ID_PROP = "ro.build.display.id";

    private static final String[] NOTCH_BOARDS = {"m9", "M9", "mx", "MX"};
    private static final String ESSENTIAL_BRAND = "essential";

    /**
     * Computed once at class load from Build.BRAND; isEssential does a substring test on it.
     */
    private static final String BRAND = Build.BRAND.toLowerCase();

    /**
     * Cached lowercased values, or null when neither the properties file nor the reflective lookup
     * produced one; null makes hasMiuiVersion and isFlyme return false.
     */
    private static String miuiVersion;
    private static String displayId;

    static {
        Properties properties = new Properties();

        // From Android O on the file is not read, so properties stays empty and readProperty goes
        // straight to the reflective lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(fileInputStream);
            } catch (Exception e) {
                LOG.e(TAG, "read file error");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // If the reflective class or method cannot be found, both cached fields stay null instead
        // of class loading failing.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            miuiVersion = readProperty(properties, getMethod, MIUI_VERSION_PROP);
            displayId = readProperty(properties, getMethod, DISPLAY_ID_PROP);
        } catch (Exception e) {
            LOG.e(TAG, "read SystemProperties error");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void applyImmersive(Window window) {
        // Devices below Lollipop, and the brand matched by isEssential below O, get no window
        // changes at all.
        if (!supportsImmersive()) {
            return;
        }

        // Runs before the flag changes below; on an unattached decor view it only registers a
        // listener, so the cutout mode may be applied later than the flags.
        if (isApi28OrLater()) {
            applyCutoutWhenAttached(window);
        }

        // The translucent-status fallback takes precedence over the Lollipop branch: when
        // isOldFlyme holds, or a MIUI version is cached and the API is below 23, the window only
        // gets FLAG_TRANSLUCENT_STATUS.
        if (isOldFlyme() || (hasMiuiVersion() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            // Old Flyme, or MIUI below Android 6.0: fall back to a translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content lay out behind the status bar while keeping the insets stable when
            // system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Both branches clear translucency and draw the bar background themselves; they differ
            // only in color, fully transparent on M+ for models not excluded, and the constant 1
            // << 30 otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isNotExcludedModel()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//不是透明
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(1 << 30);
            }
        }
    }

    private static boolean isFlyme() {
        return !TextUtils.isEmpty(displayId) && displayId.contains(FLYME_MARK);
    }

    /**
     * Extracts the first three-part number from displayId and treats a major part below 8 as old,
     * e.g. "abc 7.1.2a" matches "7.1.2", 7 is below 8, so old is true. Without a match old stays
     * false, and the result also requires isMeizuDevice.
     */
    private static boolean isOldFlyme() {
        boolean old = false;
        if (displayId != null && (!displayId.equals(""))) {
            String pattern = "(\\d+\\.){2}\\d";
            Pattern pat = Pattern.compile(pattern);
            Matcher mat = pat.matcher(displayId);
            if (mat.find()) {
                String finalStr = mat.group();
                if (finalStr != null && !finalStr.equals("")) {
                    String splitArry[] = finalStr.split("\\.");
                    if (splitArry.length >= 1) {
                        old = Integer.parseInt(splitArry[0]) < 8;
                    }
                }
            }
        }
        return isMeizuDevice() && old;
    }

    public static void setImmersive(Activity activity) {
        applyImmersive(activity.getWindow());
    }

    private static boolean isMeizuDevice() {
        // True when Build.BOARD equals one of NOTCH_BOARDS or when displayId contains FLYME_MARK.
        return boardMatches(NOTCH_BOARDS) || isFlyme();
    }

    private static boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private static boolean isZteC2016() {
        String model = Build.MODEL;
        return model != null && model.toLowerCase().contains("zte c2016");
    }

    private static boolean isZukZ1() {
        String model = Build.MODEL;
        return model != null && model.toLowerCase().contains("zuk z1");
    }

    /**
     * Models whose lowercased Build.MODEL contains either listed substring get the non-transparent
     * status bar color in applyImmersive.
     */
    private static boolean isNotExcludedModel() {
        return !isZukZ1() && !isZteC2016();
    }

    private static boolean supportsImmersive() {
        // Requires Lollipop or later, and for the brand matched by isEssential additionally
        // Android O or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (!isEssential() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    /**
     * Prefers the build.prop value and only falls back to the reflective call when the file had no
     * entry; a reflective failure leaves null. Either source is lowercased, so callers compare
     * against lowercase marks.
     */
    private static String readProperty(Properties properties, Method method, String prop) {
        String value = properties.getProperty(prop);
        if (value == null) {
            try {
                value = (String) method.invoke(null, prop);
            } catch (Exception e) {
                // Ignored
            }
        }
        return value == null ? null : value.toLowerCase();
    }

    private static boolean hasOppoNotch(Activity activity) {
        // Asks the package manager for a vendor-declared system feature; false when the device
        // does not declare it.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasMiuiVersion() {
        return !TextUtils.isEmpty(miuiVersion);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void applyCutoutWhenAttached(final Window window) {
        View view = window.getDecorView();
        if (view == null) {
            return;
        }
        // Root window insets, and so the cutout, are only available once the decor view is
        // attached, so an unattached view gets a one-shot listener instead.
        if (ViewCompat.isAttachedToWindow(view)) {
            setCutoutMode(window, view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Removed first so the cutout mode is applied on the first attach only.
                    view.removeOnAttachStateChangeListener(this);
                    setCutoutMode(window, view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            });
        }
    }


    private static boolean boardMatches(String[] array) {
        String board = Build.BOARD;
        if (board == null) {
            return false;
        }
        // The comparison is an exact, case-sensitive equals, which is why NOTCH_BOARDS lists both
        // the lower and upper case form of each value.
        for (String value : array) {
            if (board.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasXiaomiNotch(Activity activity) {
        // Only the property value 1 counts; a missing property or a reflective failure yields the
        // default 0 and so false.
        return getSystemPropertyInt("ro.miui.notch", activity) == 1;
    }

    @SuppressLint("PrivateApi")
    public static int getStatusBarHeight(Context context) {
        String manufacture = Build.MANUFACTURER;
        // This manufacturer uses the public identifier lookup for status_bar_height, while all
        // others reflect on the internal dimen class for the same resource id. Both paths return 0
        // when no positive id is found, and the reflective path also returns 0 when it throws.
        if (manufacture.toLowerCase().equals("xiaomi")) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                // The field holds a resource id, not a size, so it is still resolved to pixels
                // through getDimensionPixelSize.
                int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                if (height > 0) {
                    return context.getResources().getDimensionPixelSize(height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    @TargetApi(Build.VERSION_CODES.P)
    private static void setCutoutMode(Window window, View view) {
        // Short-edges mode is only set when the attached view reports an actual cutout, leaving
        // other windows in their default mode.
        if (view.getRootWindowInsets() != null && view.getRootWindowInsets().getDisplayCutout() != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    private static boolean isEssential() {
        return BRAND.contains(ESSENTIAL_BRAND);
    }

    @SuppressLint("PrivateApi")
    private static boolean hasVivoNotch() {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // Returns whatever the vendor feature query reports for the given flag; any reflective
            // failure falls through to false.
            return (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasNotch(Activity activity) {
        // A non-empty list of cutout rectangles on API 28+ settles the answer. With no insets yet
        // (view not attached) or no cutout, the code still falls through to the manufacturer
        // checks below.
        if (isApi28OrLater()) {
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> list = displayCutout.getBoundingRects();
                    if (list != null && list.size() > 0) {
                        return true;
                    }
                }
            }
        }
        //手动排查刘海屏手机
        String manufacturer = Build.MANUFACTURER;
        // Manufacturer names are compared ignoring case; an empty or unmatched name means no
        // notch.
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasHuaweiNotch(activity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasXiaomiNotch(activity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasOppoNotch(activity);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasVivoNotch();
        }
        return false;
    }

    @SuppressLint("PrivateApi")
    private static int getSystemPropertyInt(String key, Activity activity) {
        int ret = 0;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("unchecked")
            Class[] paramTypes = {String.class, int.class};
            Method getInt = systemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = {key, 0};
            ret = (int) getInt.invoke(systemProperties, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasHuaweiNotch(Activity activity) {
        // Any failure, including the class being absent on other devices, reports no notch.
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(notchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }
}
