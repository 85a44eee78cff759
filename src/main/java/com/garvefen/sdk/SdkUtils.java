/*
 * Static helpers used across the SDK. It holds string constants for message keys, event names and
 * manifest meta-data names, and readers for meta-data, package info, screen size, device
 * identifiers and a per-version agreement flag. GameApplication uses the meta-data readers to
 * decide which ad networks to start. isDebug and isFirstOpenAgreed build on those readers and on
 * PreferenceUtil. The package, meta-data and identifier readers catch their own exceptions and
 * return fallback values, so callers check for 0, "" or null rather than catching errors.
 */
package com.garvefen.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bytedance.hume.readapk.HumeSDK;
import com.bradalix.sdk.SDKHelper;
import com.bradalix.sdk.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;

public class SdkUtils {
    /**
     * Log tag shared with GameApplication's startup logging.
     */
    public static final String logTag = "AdSdk";
    public final static String sendToJs = "sendToJS";
    public final static String callNative = "callNative";
    public final static String key = "key";
    public final static String code = "code";
    public final static String message = "message";
    public final static String data = "data";
    public final static String qqAppIdMetaKey = "QQ_APP_ID";
    public final static String debugMetaKey = "LTSDK_DEBUG";
    public final static String appTtIdKey = "AD_TT_APP_ID";
    public final static String appTopOnIdKey = "AD_TOP_ON_APP_ID";
    public final static String appTopOnKeyKey = "AD_TOP_ON_APP_KEY";
    public final static String appGdtIdKey = "AD_GDT_APP_ID";
    public final static String adNameKey = "AD_NAME";
    public final static String umengAppKeyMetaKey = "UMENG_APPKEY";

    //下载安装相关常量
    public final static String updateInfo = "update_info";
    /**
     * Names ending in _back pair with the request name beside them, e.g. login with login_back.
     */
    public final static String apkDownload = "apk_download";
    public final static String apkDownloadProgressBack = "apk_download_progress_back";
    /**
     * installApk passes these to startActivityForResult: 10011 for the installer and 10012 for the
     * unknown-sources settings screen, so the two results can be told apart.
     */
    public final static int requestCodeInstall = 10011;
    public final static int requestCodeUnknownSources = 10012;

    //JS回调相关常量
    /**
     * 方法 sign 标记
     */
    public final static String sign = "sign";
    public final static String state = "state";
    public final static String stringOne = "1";
    public final static int timeoutMillis = 3000;

    //方法 key标记
    //显示相关
    public final static String hideLogo = "hide_logo";

    //登录相关
    public final static String login = "login";
    public final static String loginBack = "login_back";

    public final static String installed = "installed";

    //微信绑定相关
    public final static String wechatBind = "wechat_bind";
    public final static String wechatBindBack = "wechat_bind_back";

    //游戏账号相关
    public final static String gameAccount = "game_account";

    //签名相关
    public final static String makeSign = "make_sign";
    public final static String makeSignBack = "make_sign_back";

    //复制到剪切板方法
    public final static String copyText = "copy_text";

    //支付相关
    public final static String pay = "pay";
    public final static String payBack = "pay_back";

    //注销方法
    public final static String logout = "logout";
    public final static String logoutBack = "logout_back";

    //震动相关

    public final static String vibrator = "vibrator";

    public final static int codeZero = 0;
    public final static int codeOne = 1;
    public final static int codeTwo = 2;
    public final static int codeThree = 3;
    public final static int codeFour = 4;

    public final static String vibratorStart = "vibrator_start";
    public final static String vibratorEnd = "vibrator_end";




    //广告相关

    //广告事件key
    public final static String adTest = "ad_test";
    public final static String adBanner = "ad_banner";
    public final static String adModule = "ad_module";
    public final static String adNewModule = "ad_new_module";
    public final static String adReward = "ad_reward";
    public final static String adVideo = "ad_video";


    public final static String adShow = "ad_show";
    public final static String adError = "ad_error";
    public final static String adClicked = "ad_clicked";
    public final static String adClose = "ad_close";
    public final static String adSkip = "ad_skip";
    public final static String adBannerClose = "ad_banner_close";
    public final static String adTimeOver = "ad_time_over";
    public final static String adRewardVerify = "ad_reward_verify";

    public final static String downloadActive = "download_active";
    public final static String downloadPaused = "download_paused";
    public final static String downloadFailed = "download_failed";
    public final static String downloadFinished = "download_finished";


    //广告源
    public final static String ttSourceName = "穿山甲";
    public final static String gdtSourceName = "优量汇";
    public final static String topOnSourceName = "topOn";

    //音量增减相关
    public final static String audioAdd = "audio_add";
    public final static String audioSub = "audio_sub";

    public final static String keyVolumeDownBack = "key_volume_down_back";
    public final static String keyVolumeUpBack = "key_volume_up_back";

    //分享相关
    public final static String systemSend = "system_send";
    public final static String wechatShare = "wechat_share";
    public final static String wechatShareBack = "wechat_share_back";
    public final static String qqShare = "qq_share";
    public final static String qqShareBack = "qq_share_back";


    //app运行第一次同意协议相关
    public final static String firstOpenAgree = "first_open_agree";

    //陀螺仪相关
    public final static String sensorGyroStart = "sensor_gyro_start";
    public final static String sensorGyroEnd = "sensor_gyro_end";
    public final static String sensorGyroBack = "sensor_gyro_back";
    //磁场仪相关
    public final static String sensorMagneticFieldStart = "sensor_magnetic_field_start";
    public final static String sensorMagneticFieldEnd = "sensor_magnetic_field_end";
    public final static String sensorMagneticFieldBack = "sensor_magnetic_field_back";
    //加速仪相关
    public final static String sensorAccelerometerStart = "sensor_accelerometer_start";
    public final static String sensorAccelerometerEnd = "sensor_accelerometer_end";
    public final static String sensorAccelerometerBack = "sensor_accelerometer_back";
    //方向仪相关
    public final static String sensorOrientationStart = "sensor_orientation_start";
    public final static String sensorOrientationEnd = "sensor_orientation_end";
    public final static String sensorOrientationBack = "sensor_orientation_back";
    //旋转角度仪相关
    public final static String sensorRotationAngleStart = "sensor_rotation_angle_start";
    public final static String sensorRotationAngleEnd = "sensor_rotation_angle_end";
    public final static String sensorRotationAngleBack = "sensor_rotation_angle_back";

    /**
     * Read once when the class loads, from system resources rather than an app context, so dpToPx
     * and pxToDp keep this density even if it later changes.
     */
    private final static float density = Resources.getSystem().getDisplayMetrics().density;


    /**
     * 读取Assets文件内容
     *
     * @param fileName assets下面的配置文件名称
     * @return 文件内容
     */
    public static String readAsset(Context context, String fileName) {

        // Lines are appended without their line breaks, so a multi-line file comes back joined
        // into one string. On a read error the text gathered so far is returned, and a missing
        // file yields "".
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = null;
        BufferedReader br = null;
        String line;

        try {
            isr = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // 读取失败时返回已读取的内容
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }



    /**
     * 获取当前App的名称
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        // Falls back to the text "null", not a null reference. A label given as a literal rather
        // than a resource has labelRes 0, so getString throws and this fallback is also returned.
        String appName = "null";
        try {
            int resourceId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }



    /**
     * 获取当前版本号
     *
     * @param context
     * @return
     */
    public static synchronized int getVersionCode(Context context) {
        // Returns 1 if the package info can't be read.
        int version = 1;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取版本信息
     *
     * @param context
     * @return
     */
    public static synchronized String getVersionName(Context context) {
        // The version name is part of the agreement key in isFirstOpenAgreed, so a new name resets
        // that flag. "1.0" is used if the lookup fails.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static final String channelDefault = "jl";

    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // A null or empty channel from HumeSDK becomes "jl", so callers never get an empty value.
        String channel = HumeSDK.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = channelDefault;
        }
        return channel;
    }


    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        // Below Android 6.0 the id is read directly. From 6.0 through 9 it is read only when
        // READ_PHONE_STATE has been granted at runtime. On 10 and later nothing is read and "" is
        // returned. Exceptions also give "", while a null from getDeviceId is passed through.
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (tm != null) {
                    int phoneStatePermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                    if (phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                        deviceId = tm.getDeviceId();
                    }

                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // 无法获取时返回空字符串
        }
        return deviceId;
    }

    /**
     * 获取屏幕高
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(@NonNull final Context context) {
        // Without a window service the fresh DisplayMetrics stays unfilled, so the result is 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(@NonNull final Context context) {
        // Same as getScreenHeight: 0 when the window service is missing.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return
     */
    public static Map<String, Object> getDeviceInfo(@NonNull final Context context) {
        // The map always holds these four keys. An identifier that can't be read appears as "" or
        // null, not as a missing entry.
        Map<String, Object> deviceInfo = new HashMap<String, Object>();
        deviceInfo.put("oaid", SDKHelper.getOaid());
        deviceInfo.put("androidid", getAndroidId(context));
        deviceInfo.put("imei", getDeviceId(context));
        deviceInfo.put("mac", getMacAddress());
        return deviceInfo;
    }

    /**
     * 获取友盟AppKey
     *
     * @param context
     * @return
     */
    public static String getUmengAppKey(@NonNull final Context context) {
        return getMetaString(context, SdkUtils.umengAppKeyMetaKey);
    }

    /**
     * 获取屏幕宽高中较小的值
     *
     * @param context
     * @return
     */
    public static int getMinScreenSize(final Context context) {
        // E.g. 1080 by 2340 gives 1080. If either side reads 0, the result is 0.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /**
     * 判断第一次打开是否已经同意协议
     * 每一个版本都会弹出一次
     *
     * @param context
     * @return
     */
    public static boolean isFirstOpenAgreed(@NonNull Context context) {
        // The key is the constant plus the version name, e.g. "first_open_agree1.2.0", so each new
        // version name asks again. With nothing saved, the default is the debug flag, so debug
        // builds count as already agreed.
        return PreferenceUtil.getInstance().getBoolean(firstOpenAgree + getVersionName(context), isDebug(context));
    }

    /**
     * 判断是否是debug模式
     *
     * @param context
     * @return
     */
    public static boolean isDebug(@NonNull final Context context) {
        // Missing or unreadable LTSDK_DEBUG meta-data means false.
        return getMetaBoolean(context, SdkUtils.debugMetaKey);
    }

    /**
     * 标记第一次打开已经同意协议
     *
     * @param context
     */
    public static void setFirstOpenAgreed(@NonNull Context context) {
        // Writes true under the same version-specific key that isFirstOpenAgreed reads. Both
        // depend on getVersionName returning the same text.
        PreferenceUtil.getInstance().saveBoolean(firstOpenAgree + getVersionName(context), true);
    }

    public static boolean getMetaBoolean(@NonNull final Context context, @NonNull final String key) {
        // No meta-data at all makes metaData null; the exception is caught and the result is
        // false. A missing key also gives false.
        boolean result = false;
        try {
            result = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getMetaInt(@NonNull final Context context, @NonNull final String key) {
        // Bundle.getInt gives 0 for a missing key or a value of another type, and no meta-data
        // also gives 0. GameApplication therefore treats "0" as absent.
        int result = 0;
        try {
            result = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMetaString(@NonNull final Context context, @NonNull final String key) {
        // Despite the "" start value, a missing key makes Bundle.getString return null. A numeric
        // manifest value is stored as an int and also reads as null here, so callers must handle
        // both null and "".
        String result = "";
        try {
            result = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void installApk(@NonNull final Activity activity, @NonNull final File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On 8.0 and later, without permission to install unknown apps, the settings
                // screen opens instead. The method returns without starting the installer, so the
                // install has to be requested again after result 10012 comes back.
                boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    activity.startActivityForResult(intent, SdkUtils.requestCodeUnknownSources);
                    return;
                }
            }
        } else {
            // Before 7.0 a plain file URI is enough.
            apkUri = Uri.fromFile(file);
        }
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        activity.startActivityForResult(install, SdkUtils.requestCodeInstall);
    }

    /**
     * dp 转 px
     *
     * @param dpValue
     * @return
     */
    public static int dpToPx(int dpValue) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel. E.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * px 转 dp
     *
     * @param pxValue
     * @return
     */
    public static int pxToDp(float pxValue) {
        // E.g. 28 px at density 2.75 gives about 10.18 + 0.5, truncated to 10 dp.
        return (int) (pxValue / density + 0.5f);
    }

    private static String getMacAddress() {
        try {
            StringBuilder sb = new StringBuilder();
            // eth1 is tried first, then wlan0. If neither interface exists, "" is returned.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            // Each byte is written as two uppercase hex digits and a colon, and the last colon is
            // then removed. If the interface reports no hardware address, the loop throws; that
            // and any other exception lead to the fallback string at the end.
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00:00:00:00:00";
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one specific value is discarded and replaced with "", the same result as an
            // unreadable id.
            if (!TextUtils.isEmpty(androidId)) {
                if ("9774d56d682e549c".equals(androidId)) {
                    androidId = "";
                }
            }
        } catch (Exception e) {
            // 无法获取时返回空字符串
        }
        return androidId;
    }
}
