/*
 * Static SDK configuration. It holds the server host, a simulator flag, an external-storage file
 * directory and two manifest meta-data lookups. SDK_HOST takes the bradalix.sdk.host system
 * property once, when the class loads. After that it changes only if the field is reassigned.
 * FILE_PATH is also fixed at class load.
 */
package com.bradalix.sdk.common;

import android.content.Context;
import android.os.Environment;

import com.garvefen.sdk.SdkUtils;

public class Constants {

    public final static String gameIdMetaKey = "LTSDK_GAME_ID";
    public final static String deviceLoginMetaKey = "LTSDK_DEVICE_LOGIN";

    /**
     * SDK 服务器地址，以 '/' 结尾
     */
    public static String SDK_HOST = System.getProperty("bradalix.sdk.host", "https://apiv1.sdk.example/");

    /**
     * 是否为模拟器：1 是，0 否
     */
    public static int IS_SIMULATOR = 0;

    /**
     * SDK 文件目录，以 '/' 结尾
     */
    public static String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/bradalix/";

    /**
     * 游戏id：清单 meta-data LTSDK_GAME_ID（整数）
     */
    public static String getGameId(Context context) {
        // The int meta-value is turned into a decimal string, so 1024 becomes "1024", which
        // commonParams then sends as game_id.
        return String.valueOf(SdkUtils.getMetaInt(context, gameIdMetaKey));
    }

    /**
     * 是否开启设备登录：清单 meta-data LTSDK_DEVICE_LOGIN
     */
    public static boolean getDeviceLogin(Context context) {
        return SdkUtils.getMetaBoolean(context, deviceLoginMetaKey);
    }
}
